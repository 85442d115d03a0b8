/*
 * Handles JPush broadcasts for the app. Registration IDs, rich-push callbacks and connection
 * changes are only logged. Custom messages for a logged-in user are stored as unread rows and
 * announced locally. Incoming notifications are rebuilt and posted by the app itself, and opened
 * notifications are routed to a screen chosen from their JSON extras. showNotification points each
 * posted notification's tap back at this receiver with ACTION_NOTIFICATION_OPENED and the original
 * extras, so the open branch reads the same "url" and "module" keys that the message branch
 * stores. sendRegistrationId posts a registration ID bound to the current login ID to the server.
 */
package com.quanelin.android.health.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.BeOpenedHealthConsultantActivity;
import com.quanelin.android.health.activity.CHQActivity;
import com.quanelin.android.health.activity.GroupRankingActivity;
import com.quanelin.android.health.activity.HealthPlanDetail4JPushActivity;
import com.quanelin.android.health.activity.MainActivity;
import com.quanelin.android.health.activity.MyGroupActivity;
import com.quanelin.android.health.activity.MyPointActivity;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.NotiMessageTableItem;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.LoginInterceptor;
import com.quanelin.android.health.utils.NumberUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Tag shared by every debug log line in this receiver.
     */
    private static final String TAG = "JPush";
    /**
     * Assigned on each showNotification call rather than at construction, so it is only set after
     * a notification has been shown.
     */
    private NotificationManager notificationManager;
    /**
     * The same id is used to create the channel and to build notifications on Android O and later;
     * the two must stay equal or posted notifications have no channel.
     */
    private String channelId = "CHANNEL_MSG_ID";
    /**
     * Group the channel is attached to on Android O and later.
     */
    private String groupId = "GROUP_MSG_ID";

    /**
     * Logs the title, alert text and raw JSON extras of a notification bundle; showNotification
     * logs the same three values inline.
     */
    private void printNotificationInfo(Context context, Bundle bundle){
        DebugLog.logDebugWithTag(TAG, " title : " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        DebugLog.logDebugWithTag(TAG, "message : " + bundle.getString(JPushInterface.EXTRA_ALERT));
        DebugLog.logDebugWithTag(TAG, "extras : " + bundle.getString(JPushInterface.EXTRA_EXTRA));
    }
    @Override
	public void onReceive(Context context, Intent intent) {
		// Intents that carry no extras fall through every branch and are ignored without logging.
		Bundle bundle = intent.getExtras();
        if(bundle != null){
            // bundleToString expands the JSON extras key by key for this log line.
            DebugLog.logDebugWithTag(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
            // The registration ID is only logged here; nothing in this branch sends it to the
            // server.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                DebugLog.logDebugWithTag(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Custom messages are dropped when no login ID is set, so every stored row has a
                // user ID.
                if(!TextUtils.isEmpty(KYunHealthApplication.getInstance().getLoginId())) {
                    DebugLog.logDebugWithTag(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                    DataBaseManager dataBaseManager = DataBaseManager.getInstance();

                    NotiMessageTableItem tableItem = new NotiMessageTableItem();
                    try {
                        // If the extras are not valid JSON, the JSONException skips the insert and
                        // NumberUtils.update, but the local broadcast below still goes out.
                        JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                        // "url" wins over "module". A payload such as
                        // {"url":"...","module":"point"} stores only the url, with no module,
                        // group or date.
                        if(jsonObject.has("url")){
                            tableItem.setUrl(jsonObject.getString("url"));
                        }else if(jsonObject.has("module")){
                            tableItem.setModule(jsonObject.getString("module"));
                            if(jsonObject.has("groupId")){
                                tableItem.setGroupId(jsonObject.getString("groupId"));
                            }
                            if(jsonObject.has("date")){
                                tableItem.setPostionDate(jsonObject.getString("date"));
                            }
                        }
                        // Set for every parsed payload, including one with neither "url" nor
                        // "module".
                        tableItem.setUserId(KYunHealthApplication.getInstance().getLoginId());
                        tableItem.setContent(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                        tableItem.setUnread(true);
                        tableItem.setDate(System.currentTimeMillis());
                        dataBaseManager.InsertNotiMessageDataItem(tableItem);
                        // Runs only after the insert in the same try block, so a parse failure
                        // skips it.
                        NumberUtils.update(context);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // Sent whether or not parsing succeeded, so listeners always get a chance to
                    // refresh the unread count.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.quanelin.android.health.unreadCount"));
                }
            }  else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                DebugLog.logDebugWithTag(TAG, "[MyReceiver] 接收到推送下来的通知");
                // This id is later both the notify id and the PendingIntent request code.
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                DebugLog.logDebugWithTag(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                // The app posts its own notification built from the pushed title, alert and
                // extras.
                showNotification(context,notifactionId,bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                DebugLog.logDebugWithTag(TAG, "[MyReceiver] 用户点击打开了通知");
                // This action arrives both from the push SDK and from the PendingIntent built in
                // showNotification, which carries the original bundle.
                String pushExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject(pushExtra);
                    Bundle reBundle = new Bundle();
                    // Same precedence as when storing: a url opens the web view, and module is
                    // then not consulted.
                    if(jsonObject.has("url")){
                        reBundle.putString("url",jsonObject.getString("url"));
                        LoginInterceptor.navigate(context, WebViewActivity.class.getName(),reBundle);
                    }else if(jsonObject.has("module")){
                        // Each module value maps to one screen through LoginInterceptor.navigate
                        // with the class name and an optional bundle. An unknown module does
                        // nothing. "everyday" opens MainActivity with position 2, and "plan" opens
                        // it with position 1.
                        if("everyday".equals(jsonObject.getString("module"))){
                            reBundle.putInt("position",2);
                            LoginInterceptor.navigate(context, MainActivity.class.getName(), reBundle);
                        }else if("survey".equals(jsonObject.getString("module"))){
                            LoginInterceptor.navigate(context, CHQActivity.class.getName(), null);
                        }else if("point".equals(jsonObject.getString("module"))){
                            LoginInterceptor.navigate(context, MyPointActivity.class.getName(), null);
                        }else if("vip".equals(jsonObject.getString("module"))){
                            LoginInterceptor.navigate(context, BeOpenedHealthConsultantActivity.class.getName(), null);
                        }else if("group".equals(jsonObject.getString("module"))){
                            LoginInterceptor.navigate(context, MyGroupActivity.class.getName(), null);
                        }else if("groupHealthRank".equals(jsonObject.getString("module"))){
                            // getString throws JSONException when "groupId" is absent; the catch
                            // below swallows it and no screen opens.
                            reBundle.putString("groupId",jsonObject.getString("groupId"));
                            LoginInterceptor.navigate(context, GroupRankingActivity.class.getName(), reBundle);
                        }else if("groupSportDayRank".equals(jsonObject.getString("module"))){
                            reBundle.putString("groupId",jsonObject.getString("groupId"));
                            reBundle.putString("positionDate",jsonObject.getString("date"));
                            reBundle.putInt("position",1);
                            LoginInterceptor.navigate(context, GroupRankingActivity.class.getName(), reBundle);
                        }else if("groupSportWeekRank".equals(jsonObject.getString("module"))){
                            reBundle.putString("groupId",jsonObject.getString("groupId"));
                            reBundle.putString("positionDate",jsonObject.getString("date"));
                            reBundle.putInt("position",2);
                            LoginInterceptor.navigate(context, GroupRankingActivity.class.getName(), reBundle);
                        }else if("groupSportMonthRank".equals(jsonObject.getString("module"))){
                            reBundle.putString("groupId",jsonObject.getString("groupId"));
                            reBundle.putString("positionDate",jsonObject.getString("date"));
                            reBundle.putInt("position",3);
                            LoginInterceptor.navigate(context, GroupRankingActivity.class.getName(), reBundle);
                        }else if("plan".equals(jsonObject.getString("module"))){
                            reBundle.putInt("position",1);
                            LoginInterceptor.navigate(context, MainActivity.class.getName(), reBundle);
                        }else if("planDetail".equals(jsonObject.getString("module"))){
                            // A missing "planId" throws JSONException here, so the plan detail
                            // screen does not open.
                            reBundle.putString("planId",jsonObject.getString("planId"));
                            LoginInterceptor.navigate(context, HealthPlanDetail4JPushActivity.class.getName(), reBundle);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                DebugLog.logDebugWithTag(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Read from the intent itself; it defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                DebugLog.logDebugWithTag(TAG,"[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                DebugLog.logDebugWithTag(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }
	}

    /**
     * Binds the registration ID to the logged-in user on the server.
     */
    private void sendRegistrationId(String regId) {
        DebugLog.logInfo("sendRegistrantion userId:" + KYunHealthApplication.getInstance().getLoginId() + " regId:" + regId);
        // Nothing is sent when either the registration ID or the login ID is empty.
        if (!TextUtils.isEmpty(regId) && !TextUtils.isEmpty(KYunHealthApplication.getInstance().getLoginId())) {
            HttpUtils.post("/user/pushbind")
                    .addParams("userId",KYunHealthApplication.getInstance().getLoginId())
                    .addParams("registrationId", regId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            //解析数据
                            BaseEntity baseEntity = HttpUtils.parse(response, new TypeToken<BaseEntity>(){}.getType());
                            // Success needs both a parsable body and the code string "200"; any
                            // other response is only logged as a failure.
                            if(baseEntity != null && "200".equals(baseEntity.getCode())){
                                DebugLog.logInfo("sendRegistrantion success！");
                            }else {
                                DebugLog.logInfo("sendRegistrantion failed！");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network errors are logged and not retried.
                            e.printStackTrace();
                            DebugLog.logInfo("sendRegistrantion error!");
                        }
                    });
        }
    }

    /**
     * Builds a multi-line log string, one line per key. The notification id and connection flag
     * are read with typed getters because they are not stored as strings.
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // Empty extras get their own info log and add no line to the result.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    DebugLog.logInfoWithTag(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON key gets its own line under the extras key. For example,
                    // {"module":"point"} yields a line ending in "value: [module - point]".
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // malformed extras are left out of the log
                }

            } else {
                // Every other key is read as a string, so a non-string value logs as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void showNotification(Context context, int notifiId, Bundle bundle) {
        // Looked up again on every call and kept in the field.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels and groups exist only from Android O. They are created on every call with the
        // same ids, so no duplicates appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(groupId, "Notification Group Msg");
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
            NotificationChannel channel = new NotificationChannel(channelId, "Notification Channel Msg", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.getAudioAttributes();
            channel.setBypassDnd(true);
            channel.setShowBadge(true);
            channel.setGroup(groupId);
            notificationManager.createNotificationChannel(channel);
        }

        // The tap returns to this receiver as ACTION_NOTIFICATION_OPENED with the full original
        // bundle, so onReceive's open branch does the routing.
        Intent intent = new Intent(context,MyReceiver.class);
        intent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
        intent.putExtras(bundle);
        // Using notifiId as the request code keeps one PendingIntent per notification id.
        // FLAG_UPDATE_CURRENT replaces its extras with the latest bundle for that id, while
        // different ids keep separate extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notifiId,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        DebugLog.logDebugWithTag(TAG, " title : " + title);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        DebugLog.logDebugWithTag(TAG, "message : " +content);
        DebugLog.logDebugWithTag(TAG, "extras : " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        // The channel-aware constructor is used only on Android O and later; older versions use
        // the constructor without a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context,channelId)
                : new Notification.Builder(context);
        Notification notification = builder
                .setSmallIcon(R.drawable.jpush_notification_icon)
                .setColor(Color.WHITE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setLights(ContextCompat.getColor(context,R.color.login_btn_color_normal),3000,3000)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setTicker(content)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .build();

        // Posting again with the same id replaces the earlier notification with that id.
        notificationManager.notify(notifiId,notification);
    }
}
