package com.quanelin.android.health.sinocare.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.quanelin.android.health.sinocare.callback.ScanCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙4.0设备搜索，每次搜索中同一设备只回调一次（按名称筛选由调用方完成）
 */
@SuppressLint("NewApi")
public class BluetoothScaleService {

    private BluetoothAdapter adapter;
    private ScanCallback callback;
    /**
     * Addresses already seen in the current scan. The list is cleared by each startScan, so a
     * device is reported once per scan.
     */
    private List<String> scannedAddresses = new ArrayList<String>();

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices are keyed by address, so a device that keeps advertising is reported only
            // for its first packet.
            if (device != null && !scannedAddresses.contains(device.getAddress())) {
                scannedAddresses.add(device.getAddress());
                if (callback != null) {
                    callback.onLeScan(device, rssi, scanRecord);
                }
            }
        }
    };

    public BluetoothScaleService(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
    }

    public void startScan(ScanCallback callback) {
        this.callback = callback;
        scannedAddresses.clear();
        adapter.startLeScan(leScanCallback);
    }

    public void stopScan() {
        // The callback is cleared first, so results that still arrive after stopping are not
        // passed on.
        this.callback = null;
        adapter.stopLeScan(leScanCallback);
    }
}
