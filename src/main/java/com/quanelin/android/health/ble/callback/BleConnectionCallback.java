package com.quanelin.android.health.ble.callback;

import android.content.Context;
import android.content.Intent;

/**
 * 血压计 BLE 连接与数据回调（在蓝牙线程上调用）
 */
public interface BleConnectionCallback {
    /**
     * Both are called from the GATT callback with a new Intent holding only the action,
     * ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
     */
    void onConnected(Context context, Intent intent);

    void onDisconnected(Context context, Intent intent);

    /** 参数为血压计服务的 UUID */
    void onServicesDiscovered(String serviceUuid);

    /** 实时袖带压力（十进制） */
    void onRealTimeData(String pressure);

    /** 测量结果 "高压,低压,脉搏" */
    void onMeasureResult(String result);

    /** 测量异常码（两位十六进制） */
    void onErrorCode(String errorCode);

    /** 血压计有数据回应 */
    void onCommandReceived();
}
