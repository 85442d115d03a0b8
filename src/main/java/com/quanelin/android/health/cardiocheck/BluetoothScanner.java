package com.quanelin.android.health.cardiocheck;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.quanelin.android.health.cardiocheck.callback.ScanCallback;

/** Scans for BLE advertisements through the phone's adapter and hands each to the callback. */
public class BluetoothScanner {
    /**
     * Null on a device without Bluetooth; then startScan does nothing.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothAdapter.LeScanCallback leCallback;

    public BluetoothScanner(Context context) {
    }

    public void startScan(final ScanCallback callback) {
        if (adapter == null) {
            return;
        }
        // Every advertisement is passed on unfiltered, repeats included. A new wrapper is made on
        // each start, and stopScan stops the latest one.
        leCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                callback.onLeScan(device, rssi, scanRecord);
            }
        };
        adapter.startLeScan(leCallback);
    }

    public void stopScan() {
        if (adapter != null && leCallback != null) {
            adapter.stopLeScan(leCallback);
        }
    }
}
