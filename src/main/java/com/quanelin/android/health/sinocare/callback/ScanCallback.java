package com.quanelin.android.health.sinocare.callback;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到蓝牙设备的回调
 */
public interface ScanCallback {
    /**
     * BluetoothScaleService calls this at most once per device address in each scan.
     */
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
