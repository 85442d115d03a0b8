package com.quanelin.android.health.cardiocheck.callback;

import android.bluetooth.BluetoothDevice;

/** A lipid meter's advertisement seen while scanning. */
public interface ScanCallback {
    /**
     * BluetoothScanner calls this for every advertisement, unfiltered and with repeats.
     */
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
