package com.quanelin.android.health.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.quanelin.android.health.ble.callback.BleScanCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索血压计（名称以 "Bluetooth BP" 开头），每次搜索中同一设备只回调一次
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BleScanner {

    // Lower case because names are trimmed and lower-cased before comparing, so "Bluetooth BP-01"
    // matches.
    public static final String NAME_PREFIX = "bluetooth bp";

    private BluetoothAdapter adapter;
    private BleScanCallback callback;
    private List<String> scannedAddresses = new ArrayList<String>();

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Unnamed devices are skipped; an address already seen in this scan is not reported
            // again.
            if (device != null && device.getName() != null
                    && device.getName().trim().toLowerCase().startsWith(NAME_PREFIX)
                    && !scannedAddresses.contains(device.getAddress())) {
                scannedAddresses.add(device.getAddress());
                if (callback != null) {
                    callback.onDeviceFound(device, rssi, scanRecord);
                }
            }
        }
    };

    public BleScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
    }

    public void startScan(BleScanCallback callback) {
        this.callback = callback;
        // Cleared on each start, so a device is reported again in the next scan.
        scannedAddresses.clear();
        adapter.startLeScan(leScanCallback);
    }

    public void stopScan() {
        // The callback is cleared first, so results arriving after the stop are not delivered.
        this.callback = null;
        adapter.stopLeScan(leScanCallback);
    }
}
