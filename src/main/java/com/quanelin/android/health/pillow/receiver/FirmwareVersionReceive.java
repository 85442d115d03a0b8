/*
 * Handles the three outcomes of the firmware version request. On success it turns three reply
 * bytes into a dotted version string, stores it, and compares it with the stored latest version. A
 * mismatch opens a dialog that offers a download; a match broadcasts action_update_time, which
 * moves on to syncing the device time. Failure and timeout both end in the history-sync-failed
 * broadcast. Declining the dialog or refusing storage permission also continues with the time
 * sync, while a granted download does not send that broadcast from here.
 */
package com.quanelin.android.health.pillow.receiver;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.pillow.util.HistorySyncNotifier;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.AppUpdateUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import io.reactivex.functions.Consumer;

/**
 * @功能描述 处理固件版本号的广播，如果版本号有变化，那么需要做出提示，并进行更新
 * @文件名 {@link FirmwareVersionReceive}
 */
public class FirmwareVersionReceive extends BroadcastReceiver {

    /**
     * Instance fields carry values from onReceive into showUpdateDialog; deviceVersion must be set
     * before showUpdateDialog compares it.
     */
    private String savedVersion;
    private String deviceVersion;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            // 发送固件版本号收到回复成功的回调
            case "action_firmware_version_success":
                byte[] data = intent.getByteArrayExtra("device_back_data_result");
                if (null != data) {
                    // The reply must be at least 9 bytes long; only indexes 6, 7 and 8 are read as
                    // the three version parts.
                    byte[] versions = {data[6], data[7], data[8]};
                    // Bytes are signed, so each part prints as -128 to 127. Example: bytes 1, 0, 3
                    // give "1.0.3", and 0x81 would print as -127.
                    deviceVersion = versions[0] + "." + versions[1] + "." + versions[2];
                    KYunHealthApplication.getInstance().setStringData(AppConstants.PILLOW_FIRMWARE_LOCAL, deviceVersion);
                    DebugLog.logDebug("智能枕固件版本号:" + deviceVersion);
                    showUpdateDialog(context);
                }
                break;
            // 获取固件版本号失败的回调
            case "actrion_firmware_version_failed":
                DebugLog.logDebug("获取固件版本号失败");
                // 通知历史数据同步失败
                HistorySyncNotifier.getInstance().sendHistoryFailedBroadcast(context);
                break;
            case "action_firmware_version_time_out":
                DebugLog.logDebug("获取固件版本号超时");
                // 通知历史数据同步失败
                HistorySyncNotifier.getInstance().sendHistoryFailedBroadcast(context);
                break;
        }
    }

    /**
     * 发送更新时间的广播
     *
     * @param context 上下文
     */
    private void sendUpdateTimeBroadcast(Context context) {
        //  同步设备时间
        Intent intent = new Intent();
        intent.setAction("action_update_time");
        context.sendBroadcast(intent);
    }

    /**
     * Splits a dotted version into three bytes, e.g. "1.0.3" gives {1, 0, 3}. A null or empty
     * string returns null. Fewer than three parts throws ArrayIndexOutOfBoundsException, a
     * non-numeric part throws NumberFormatException, and parts above 127 wrap through the byte
     * cast, e.g. 300 becomes 44.
     */
    private byte[] parseVersionBytes(String version) {
        byte[] versions = null;
        if (!TextUtils.isEmpty(version)) {
            versions = new byte[3];
            String[] numers = version.split("\\.");
            versions[0] = (byte) Integer.parseInt(numers[0]);
            versions[1] = (byte) Integer.parseInt(numers[1]);
            versions[2] = (byte) Integer.parseInt(numers[2]);
        }
        return versions;
    }

    /**
     * 如果设备固件版本号与最新版本号不一致，那么就需要弹出更新的dialog
     *
     * @param context 上下文
     */
    private void showUpdateDialog(Context context) {
        // Falls back to "0.0.0" when no latest version has been stored, so any other device
        // version then opens the dialog.
        savedVersion = KYunHealthApplication.getInstance().getStringData(AppConstants.PILLOW_FIRMWARE_LATEST, "0.0.0");
        // Plain string inequality: any difference opens the dialog, whether the device version is
        // older or newer than the stored one.
        if (!savedVersion.equals(deviceVersion)) {
            // 弹窗提示是否更新当前的版本号
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitleText("提示");
            dialog.setMessage("有新的固件版本，您确定更新吗？");
            dialog.setCancelText(context.getString(R.string.ky_str_dialog_cancle));
            dialog.setConfirmText("确定");
            dialog.setCancelButtonVisible(true);
            // 取消执行同步时间的广播
            dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(ConfirmDialog confirmDialog) {
                    dialog.dismiss();
                    sendUpdateTimeBroadcast(context);
                }
            });

            // 确定则需要去下个最新版本的固件
            dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(ConfirmDialog confirmDialog) {
                    dialog.dismiss();
                    // The cast requires the broadcast to reach this receiver with an Activity
                    // context; any other Context type throws ClassCastException here.
                    new RxPermissions((Activity) context)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {

                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    // RxPermissions emits true only when both storage permissions
                                    // are granted.
                                    if (granted) {
                                        // The file name is the latest version plus ".bin", with
                                        // "1.0.1" if none is stored; the server base comes from
                                        // the health.server system property, with a fixed fallback
                                        // address.
                                        AppUpdateUtils.downloadFirmware(context, KYunHealthApplication.getInstance().getStringData(AppConstants.PILLOW_FIRMWARE_LATEST, "1.0.1") + ".bin", System.getProperty("health.server", "http://203.0.113.10:42003") + "/alcohol/data/downloadother");
                                    } else {
                                        ToastUtil.showToast(context, "下载最新固件版本需要使用存储权限!");
                                        sendUpdateTimeBroadcast(context);
                                    }
                                }
                            });

                }
            });
            dialog.show();

        } else {
            // 继续下一步骤，同步设备时间
            DebugLog.logDebug("获取固件版本号成功,开始同步设备时间");
            sendUpdateTimeBroadcast(context);
        }
    }
}
