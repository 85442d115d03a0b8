/*
 * Reacts to the result of setting the device time. Success broadcasts action_product_uid to
 * request the device UID next, while failure and timeout send the shared history-failed broadcast
 * through HistorySyncNotifier.
 */
package com.quanelin.android.health.pillow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanelin.android.health.pillow.util.HistorySyncNotifier;
import com.quanelin.android.health.utils.DebugLog;

/**
 * 与设备同步时间的广播接收器
 */

public class SyncDeviceTimeReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)){
            return;
        }
        // Any action other than the three handled here does nothing, and an empty one has already
        // returned above.
        switch (action){
            //设置时间成功
            case "action_update_time_success":
                DebugLog.logDebug("设备同步时间成功");
                //与设备同步时间成功,准备获取设备端UID
                sendProductUidRequest(context);
                break;
            //设置时间失败
            case "action_update_time_failed":
                DebugLog.logDebug("同步设备时间失败");
                HistorySyncNotifier.getInstance().sendHistoryFailedBroadcast(context);
                break;
            //设置时间超时
            case "action_update_time_time_out":
                DebugLog.logDebug("同步设备时间超时");
                HistorySyncNotifier.getInstance().sendHistoryFailedBroadcast(context);
                break;
            default:
                break;
        }
    }

    /**
     * 准备获取设备端UID
     */
    private void sendProductUidRequest(Context context){
        // A fresh intent is built, so nothing from the incoming time-sync intent is forwarded; the
        // request carries only its action.
        Intent intent = new Intent();
        intent.setAction("action_product_uid");
        context.sendBroadcast(intent);
    }
}
