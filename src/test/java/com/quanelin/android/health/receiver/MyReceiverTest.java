package com.quanelin.android.health.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.activity.HealthPlanDetail4JPushActivity;
import com.quanelin.android.health.activity.LoginActivity;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.NotiMessageTableItem;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Pushes reach the manifest's receiver: a custom message is stored as unread for the logged-in user; a tapped notification opens its screen, after the login if needed. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Test
    public void customMessageIsStoredAsUnreadForTheLoggedInUser() {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        app.setLoginId("u7");
        final AtomicInteger unreadBroadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unreadBroadcasts.incrementAndGet();
            }
        }, new IntentFilter("com.quanelin.android.health.unreadCount"));

        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "今日计划已更新");
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"module\":\"planDetail\",\"date\":\"2026-12-12\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        List<NotiMessageTableItem> messages = DataBaseManager.getInstance().getNotiMessageListData("u7");
        assertEquals(1, messages.size());
        assertEquals("今日计划已更新", messages.get(0).getContent());
        assertEquals("planDetail", messages.get(0).getModule());
        assertEquals(1, app.getNewNotiMessageCount());
        assertEquals(1, unreadBroadcasts.get());
    }

    @Test
    public void aPushedNotificationIsShownAndTappingItOpensItsScreenAfterTheLogin() throws Exception {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9);
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "健康计划");
        push.putExtra(JPushInterface.EXTRA_ALERT, "新计划已生成");
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"module\":\"planDetail\",\"planId\":\"7\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        assertEquals("新计划已生成", shadowOf(shown).getContentText());
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());

        app.setLoginId("u7");
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HealthPlanDetail4JPushActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("planId"));
    }
}
