package com.quanelin.android.health.mimc.user;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.easemob.util.EMLog;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.chatuidemo.ChatHelper;
import com.quanelin.android.health.chatuidemo.ChatSettings;
import com.quanelin.android.health.mimc.db.MIMCContactsDao;
import com.quanelin.android.health.utils.DebugLog;
import com.xiaomi.mimc.MIMCMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Posts chat notifications, plays sound and vibration, and counts unread messages and distinct
 * senders for the summary text.
 */
public class MimcSessionManager {

    private static final String LOG_TAG = "notify";
    private static MimcSessionManager instance = null;
    protected static final String[] EN_MESSAGE_TEMPLATES = {"sent a message" ,"sent a picture","sent a voice", "sent location message","sent a video","sent a file", "%1 contacts sent %2 messages"};
    protected static final String[] ZH_MESSAGE_TEMPLATES = {"发来一条消息" ,"发来一张图片","发来一段语音", "发来位置信息","发来一个视频","发来一个文件", "%1个联系人发来%2条消息"};
    /**
     * CHAT_NOTIFY_ID is also the PendingIntent request code. Each live message replaces the single
     * chat notification.
     */
    protected static int CHAT_NOTIFY_ID = 0x155;
    protected static int SUMMARY_NOTIFY_ID = 0x16D;

    protected Context context;

    protected String[] templates;
    protected String packageName;

    protected long lastAlertTime;

    protected AudioManager audioManager;
    protected Vibrator vibrator;
    Ringtone ringtone = null;
    protected NotificationManager notificationManager = null;
    protected HashSet<String> senderAccounts = new HashSet<String>();
    protected int messageCount = 0;

    protected NotificationProvider provider;

    private String msgChannelId = "CHANNEL_MSG_ID";
    private String msgGroupId = "GROUP_MSG_ID";

    public MimcSessionManager() {
        instance = this;
        init(KYunHealthApplication.getInstance());
    }

    public static MimcSessionManager getInstance() {
        DebugLog.logVerbose(LOG_TAG, "初始化");
        // The constructor stores itself in instance, so later calls reuse the first object
        // created.
        return instance == null ? new MimcSessionManager() : instance;
    }

    public MimcSessionManager init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only on API 26 and later. The builder posts to msgChannelId,
        // so the channel must be created before any notification is shown.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(msgGroupId, "Notification Group Msg"));
            NotificationChannel channel = new NotificationChannel(msgChannelId, "Notification Channel Msg", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.getAudioAttributes();
            channel.setBypassDnd(true);
            // The later call wins, so the badge is shown.
            channel.setShowBadge(true);
            channel.setGroup(msgGroupId);
            // 将频道添加到notificationManager中
            notificationManager.createNotificationChannel(channel);
            DebugLog.logInfoWithTag(LOG_TAG, "setChannelId");
        }

        packageName = this.context.getApplicationInfo().packageName;
        // The language is fixed at init. Template 0 is for text, 1 for pictures, and 6 is the
        // summary with %1 for senders and %2 for messages.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            templates = ZH_MESSAGE_TEMPLATES;
        } else {
            templates = EN_MESSAGE_TEMPLATES;
        }

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        return this;
    }

    /**
     * Cancels only the CHAT_NOTIFY_ID notification. A summary posted under SUMMARY_NOTIFY_ID
     * stays.
     */
    public void clearAll() {
        resetCounter();
        cancelNotification();
    }

    void resetCounter() {
        messageCount = 0;
        senderAccounts.clear();
        DebugLog.logVerbose("MIMCNotifier", +messageCount
                + "-----" + senderAccounts.size());
    }

    void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(CHAT_NOTIFY_ID);
        }
    }

    public synchronized void notifyMessage(MIMCMessage message, boolean aggregationNotify) {

        postNotification(message, aggregationNotify);
        playAlert(message);
    }

    /**
     * 汇总一波消息之后再通知
     *
     * @param messages
     * @param aggerationNotify
     */
    public synchronized void notifyMessages(List<MIMCMessage> messages, boolean aggerationNotify) {

        postNotifications(messages, aggerationNotify);
        playAlert(messages.get(messages.size() - 1));
    }

    protected void postNotifications(List<MIMCMessage> messages, boolean isOfflineMessage) {

        // Offline batches change neither the counters nor the contacts' unread counts.
        for (MIMCMessage message : messages) {  //声音通知只播报一条语音，但是统计多个未读
            if (!isOfflineMessage) {
                messageCount++;
                senderAccounts.add(message.getFromAccount());
                //更新朋友表的未读数
                new MIMCContactsDao(context).updateUnreadCount(message.getFromAccount(), false);
            }
        }

        // Passes false because the loop above already counted these messages.
        showNotification(messages.get(messages.size() - 1), isOfflineMessage, false);
    }

    protected void postNotification(MIMCMessage message, boolean isOfflineMessage) {

        showNotification(message, isOfflineMessage, true);
    }

    /**
     * When stati is true, this message is added to the counters. Any exception is printed and
     * nothing is posted.
     */
    protected void showNotification(MIMCMessage message, boolean isOfflineMessage, boolean stati) {

        String username = message.getFromAccount();
        try {
            String notifyText = username + " ";
            try {
                notifyText = KYunHealthApplication.getInstance().getDoctorName()+" ";
            }catch (Exception e){
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(notifyText)){
                notifyText = "我的医生 ";
            }

            // An unknown bizType leaves only the name in the text.
            switch (message.getBizType()) {
                case MessageTypes.TYPE_TEXT:
                    notifyText += templates[0];
                    break;
                case MessageTypes.TYPE_PIC_FILE:
                    notifyText += templates[1];
                    break;
                default:
                    break;
            }

            String contentTitle = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());

            // Non-null provider values replace the ticker and the title.
            if (this.provider != null) {
                String ticker = this.provider.getTicker(message);
                String title = this.provider.getTitle(message);

                if (ticker != null)
                    notifyText = ticker;

                if (title != null)
                    contentTitle = title;
            }
            Notification.Builder mBuilder = (Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, msgChannelId)
                    : new Notification.Builder(context))
                    .setSmallIcon(context.getApplicationInfo().icon)//设置顶部状态栏的小图标
                    .setColor(-1)
                    .setPriority(1)
                    .setWhen(System.currentTimeMillis())//设置时间
                    .setLights(ContextCompat.getColor(context, R.color.login_btn_color_normal), 3000, 3000)
                    .setAutoCancel(true);

            Intent mainActivityIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            Intent clickIntent = mainActivityIntent;

            if (this.provider != null)
                clickIntent = this.provider.getClickIntent(message);

            // The fixed request code makes every click reuse one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    CHAT_NOTIFY_ID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //FLAG_UPDATE_CURRENT: 如果PendingIntent已经存在，保留它并且只替换它的extra数据。


            if (stati) {
                messageCount++;
                senderAccounts.add(message.getFromAccount());
            }

            int senderCnt = senderAccounts.size();

            // For example, 2 senders and 5 messages in English give "2 contacts sent 5 messages".
            String contentText = templates[6].replaceFirst("%1", Integer.toString(senderCnt))
                    .replaceFirst("%2", Integer.toString(messageCount));

            if (this.provider != null) {
                contentText = this.provider.getContentText(message, senderCnt, messageCount);

                // A null from the provider falls back to the template text.
                if (contentText == null) {
                    contentText = templates[6].replaceFirst("%1", Integer.toString(senderCnt))
                            .replaceFirst("%2", Integer.toString(messageCount));
                }

                int color = this.provider.getColor(message);
                // A color of 0 means keep the default.
                if (color != 0)
                    mBuilder.setColor(color);
            }

            mBuilder.setContentTitle(contentTitle);
            mBuilder.setTicker(notifyText);
            mBuilder.setContentText(contentText);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setNumber(messageCount);

            Notification notification = mBuilder.build();
            // Below API 24, setMessageCount is invoked reflectively on an extraNotification field
            // when the class has one. Any failure is printed and posting continues.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                try {
                    Field field = notification.getClass().getDeclaredField("extraNotification");
                    Object extraNotification = field.get(notification);
                    Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                    method.invoke(extraNotification, messageCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (this.provider != null) {
                int smallIcon = this.provider.getSmallIcon(message);
                // An icon of 0 keeps the application icon.
                if (smallIcon != 0) {
                    notification.icon = smallIcon;
                }
            }
            // Offline summaries use their own id, so they do not replace the live chat
            // notification.
            if (isOfflineMessage) {
                notificationManager.notify(SUMMARY_NOTIFY_ID, notification);
            } else {
                notificationManager.notify(CHAT_NOTIFY_ID, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alerts follow the user's notification settings. Calls within 1000 ms of the previous alert
     * are dropped, e.g. calls at t and t+800 ms alert once.
     */
    public void playAlert(MIMCMessage message) {

        ChatSettings notificationSettings = ChatHelper.ChatHelperHolder.getInstance().getChatSettings();

        if (!notificationSettings.isNotificationEnabled()) {
            return;
        }

        // 播放声音和打开震动是两个单独的设置

        long currenttime = System.currentTimeMillis();
        if (currenttime - lastAlertTime < 1000) {
            return;
        }
        try {
            // The timestamp is updated before the silent check, so a call made in silent mode also
            // starts the 1000 ms window.
            lastAlertTime = System.currentTimeMillis();
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                // 静音模式
                EMLog.e(LOG_TAG, "in slient mode now");
                return;
            }

            //震动
            if (notificationSettings.isVibrateEnabled()) {
                // Waits 0 ms, vibrates 180 ms, pauses 80 ms, then vibrates 120 ms. The -1 means no
                // repeat.
                long[] pattern = new long[]{0, 180, 80, 120};
                vibrator.vibrate(pattern, -1);
            }
            //声音
            if (notificationSettings.isSoundEnabled()) {
                // The ringtone is cached. If the lookup fails, nothing is cached and the next call
                // tries again.
                if (ringtone == null) {
                    //获取默认的收到消息的声音
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(context, uri);
                    if (ringtone == null) {
                        EMLog.d(LOG_TAG, "cant find ringtone at:" + uri.getPath());
                        return;
                    }
                }

                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;

                    ringtone.play();
                    //三秒后停止播放
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        Thread ctlThread = new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        ctlThread.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MimcSessionManager setCallback(NotificationProvider callback) {

        this.provider = callback;
        // Returns the stored instance, which is the most recently constructed object.
        return instance;
    }

    /**
     * Null or 0 from a provider method keeps the default, except getClickIntent, whose result
     * always replaces the launch intent.
     */
    public interface NotificationProvider {
        String getTicker(MIMCMessage emMessage);

        String getContentText(MIMCMessage emMessage, int senderCnt, int messageCnt);

        String getTitle(MIMCMessage emMessage);

        int getSmallIcon(MIMCMessage emMessage);

        int getColor(MIMCMessage emMessage);

        Intent getClickIntent(MIMCMessage emMessage);
    }
}
