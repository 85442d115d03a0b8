/*
 * Listens for the action_ble_init_finish broadcast and answers it by logging and broadcasting
 * action_firmware_version, which starts the firmware version query. Any other action, or an empty
 * one, is ignored. The history request helper builds an action_history_data broadcast carrying a
 * one-byte parameter.
 */
package com.quanelin.android.health.pillow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanelin.android.health.utils.DebugLog;

/**
 * @功能描述 蓝牙初始化成功，发送获取蓝牙固件版本号
 * @文件名 {@link BleInitFinisReceive}
 */
public class BleInitFinisReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "action_ble_init_finish":
                DebugLog.logDebug("蓝牙初始化成功,开始获取固件版本号");
                sendFirmwareVersionRequest(context);
                break;
        }
    }

    /**
     * 发送获取固件版本号的请求
     */
    private void sendFirmwareVersionRequest(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_firmware_version");
        context.sendBroadcast(intent);
    }


    /**
     * 发送历史数据同步广播
     *
     * @param context 上下文
     */
    private void sendHistoryDataRequest(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_history_data");
        // The extra is stored as a byte, so the receiver must read it with getByteExtra;
        // getIntExtra would return its default instead.
        intent.putExtra("history_data_param", (byte) 0x01);
        context.sendBroadcast(intent);
    }
}
