package com.quanelin.android.health.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.NotiMessageTableItem;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A pushed custom message reaches the manifest's receiver, is stored for the logged-in user and raises the unread count. */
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
}
