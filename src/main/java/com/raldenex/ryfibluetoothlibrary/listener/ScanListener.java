package com.raldenex.ryfibluetoothlibrary.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到设备
 */
public interface ScanListener {
    /**
     * Arguments match BluetoothAdapter.LeScanCallback.onLeScan, so scan results can be forwarded
     * unchanged.
     */
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
