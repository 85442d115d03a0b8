// Stand-in for the easemob SDK's EMChatOptions (not served): the chat alert settings.
package com.easemob.chat;

public class EMChatOptions {
    private boolean notificationEnable = true, noticeBySound = true, noticedByVibrate = true, useSpeaker = true;

    public void setNotificationEnable(boolean enable) {
        notificationEnable = enable;
    }

    public void setNoticeBySound(boolean sound) {
        noticeBySound = sound;
    }

    public void setNoticedByVibrate(boolean vibrate) {
        noticedByVibrate = vibrate;
    }

    public void setUseSpeaker(boolean speaker) {
        useSpeaker = speaker;
    }
}
