package com.quanelin.android.health.ble.callback;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到血压计的回调
 */
public interface BleScanCallback {
    /**
     * Called at most once per device address within one scan started by BleScanner.
     */
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
