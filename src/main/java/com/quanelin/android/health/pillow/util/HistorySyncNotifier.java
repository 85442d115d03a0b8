/*
 * Lazily created singleton that sends the pillow_receive_history_data_failed broadcast with a
 * fixed msg text. FirmwareVersionReceive calls it when the firmware version lookup fails or times
 * out.
 */
package com.quanelin.android.health.pillow.util;

import android.content.Context;
import android.content.Intent;

/**
 * @功能描述 历史数据同步通知类，如果同步过程中失败，那么就会调用这个类中的方法发送指定的广播
 * @文件名 {@link HistorySyncNotifier}
 */
public class HistorySyncNotifier {

    private static HistorySyncNotifier instance;

    private HistorySyncNotifier() {
    }

    public static HistorySyncNotifier getInstance() {
        // Not synchronized, but the object holds no state, so creating it twice would only change
        // which instance is returned.
        if (instance == null) {
            instance = new HistorySyncNotifier();
        }
        return instance;
    }

    /**
     * 用来发送同步失败的广播
     *
     * @param context 上下文
     */
    public void sendHistoryFailedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("pillow_receive_history_data_failed");
        // Receivers read the message text from the "msg" string extra.
        intent.putExtra("msg", "历史数据同步失败");
        context.sendBroadcast(intent);
    }
}
