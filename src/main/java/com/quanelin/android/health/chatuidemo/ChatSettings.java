package com.quanelin.android.health.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天的新消息提醒设置：通知、声音、振动、扬声器，默认都打开
 */
public class ChatSettings {

    /**
     * Renaming this file starts every user back at the defaults, because the saved values stay in
     * the old file.
     */
    private static final String PREFS = "chat_settings";

    private final SharedPreferences preferences;

    ChatSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isNotificationEnabled() {
        // The keys are plain literals with no shared constant, so each getter and setter must
        // spell them alike. A key that was never written reads as true.
        return preferences.getBoolean("notification", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        // apply() writes to disk in the background, but a read through this object sees the new
        // value at once.
        preferences.edit().putBoolean("notification", enabled).apply();
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        preferences.edit().putBoolean("sound", enabled).apply();
    }

    public boolean isVibrateEnabled() {
        return preferences.getBoolean("vibrate", true);
    }

    public void setVibrateEnabled(boolean enabled) {
        preferences.edit().putBoolean("vibrate", enabled).apply();
    }

    public boolean isSpeakerEnabled() {
        return preferences.getBoolean("speaker", true);
    }

    public void setSpeakerEnabled(boolean enabled) {
        preferences.edit().putBoolean("speaker", enabled).apply();
    }
}
