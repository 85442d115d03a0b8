/*
 * Handles the result of the device UID request. On success it stores the UID read from the
 * returned bytes and broadcasts a history-data request with parameter byte 1. A short payload, a
 * failure or a timeout instead sends the shared history-failed broadcast through
 * HistorySyncNotifier.
 */
package com.quanelin.android.health.pillow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.pillow.util.HistorySyncNotifier;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DebugLog;

/**
 * 初始化UID
 */

public class InitProductUIDReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)){
            return;
        }
        switch (action){
            //获取UID成功
            case "action_product_uid_success":
                byte[] result = intent.getByteArrayExtra("device_back_data_result");
                // At least 18 bytes are needed because saveProductUid reads indexes 6 through 17;
                // a missing or shorter array is treated as a failed UID read.
                if (result == null || result.length < 18) {
                    DebugLog.logDebug("获取UID失败");
                    HistorySyncNotifier.getInstance().sendHistoryFailedBroadcast(context);
                    break;
                }
                DebugLog.logDebug("获取UID成功");
                // 保存product UID
                saveProductUid(context, result);
                DebugLog.logDebug("开始获取历史数据");
                // 准备同步枕头数据
                sendHistoryDataRequest(context);
                break;
            //获取UID失败
            case "action_product_uid_failed":
                DebugLog.logDebug("获取UID失败");
                HistorySyncNotifier.getInstance().sendHistoryFailedBroadcast(context);
                break;
            //UID获取超时
            case "action_product_uid_time_out":
                DebugLog.logDebug("获取UID超时");
                HistorySyncNotifier.getInstance().sendHistoryFailedBroadcast(context);
                break;
            default:
                break;
        }
    }

    /**
     * 保存UID
     */
    private void saveProductUid(Context context, byte[] result){
        StringBuilder sb = new StringBuilder();
        // 倒序读取返回数据中的UID字节
        for (int i = 12; i > 0; --i) {
            sb.append(result[i + 5] & 0xFF);
        }
        DebugLog.logDebug("止鼾枕UUID:" + sb.toString());
        KYunHealthApplication.getInstance().setStringData(AppConstants.PILLOW_PRODUCT_UID, sb.toString());
    }

    /**
     * 准备同步历史数据
     */
    private void sendHistoryDataRequest(Context context){
        Intent intent = new Intent();
        intent.setAction("action_history_data");
        //同步历史数据
        intent.putExtra("history_data_param", (byte)1);
        context.sendBroadcast(intent);
    }

}
