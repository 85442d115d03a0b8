package com.quanelin.android.health.fitband.callback;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到手环
 */
public interface ScanCallback {
    /**
     * rssi is the signal strength in dBm, and scanRecord holds the raw advertisement bytes from
     * the scan.
     */
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
