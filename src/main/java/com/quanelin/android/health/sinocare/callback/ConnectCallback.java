package com.quanelin.android.health.sinocare.callback;

import android.content.Context;
import android.content.Intent;

/**
 * 血糖/尿酸仪的连接与测量回调
 */
public interface ConnectCallback {
    void onConnectSuccess(Context context, Intent intent);

    void onDisconnected(Context context, Intent intent);

    /** 错误码：01 电量不足，02 温度异常，03 未插试条，11 浓度过高，12 浓度过低 */
    void onErrorCode(String errorCode);

    void onTestConnected(int state);

    /** 已插入试条，请滴血 */
    void onPureGuestMode(int state);

    /** 测量结果 */
    void onQuitPureGuestMode(double result);

    /** 仪器已关机 */
    void onResetScaleParam(int state);

    /** 已吸入血样，正在测量 */
    void onMakingResult(int state);

    /**
     * The empty default bodies make the management-data callbacks optional for implementers.
     */
    default void onDeviceState(int state) {
    }

    default void onBatteryLevel(int level) {
    }

    default void onSelection(int selection) {
    }

    default void onLabel(String label) {
    }

    default void onVersion(int version) {
    }
}
