package com.quanelin.android.health.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.activity.LoginActivity;
import com.quanelin.android.health.activity.MainActivity;
import com.quanelin.android.health.activity.MyPointActivity;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.utils.LoginCarrier;
import com.quanelin.android.health.utils.LoginInterceptor;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.NotiMessageTableItem;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A pushed custom message reaches the manifest's receiver, is stored for the logged-in user and raises the unread count; a tapped notification opens its screen. */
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

    /** JPush shows a pushed notification; the user taps it. */
    private static Intent tapNotification(KYunHealthApplication app, String extra) throws Exception {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "健康提醒");
        push.putExtra(JPushInterface.EXTRA_ALERT, "今天记得量血压");
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("今天记得量血压", shadowOf(shown).getContentText());
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationGoesToItsPageOrModule() throws Exception {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        app.setLoginId("u7");
        Intent page = tapNotification(app, "{\"url\":\"http://127.0.0.1/news/1.html\"}");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/1.html", page.getStringExtra("url"));

        Intent tab = tapNotification(app, "{\"module\":\"everyday\"}");
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(2, tab.getIntExtra("position", -1));
    }

    @Test
    public void anOpenedNotificationAsksALoggedOutUserToLogInFirst() throws Exception {
        Intent login = tapNotification(KYunHealthApplication.getInstance(), "{\"module\":\"point\"}");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginCarrier carrier = login.getParcelableExtra(LoginInterceptor.interceptorInvokerKey);
        assertEquals(MyPointActivity.class.getName(), carrier.activityClassName);
    }
}
