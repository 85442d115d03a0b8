/*
 * Runs a Bluetooth LE scan through the system adapter and reports to a ScanListener each device
 * whose name matches one of two accepted names, once per address per scan. startScan stores the
 * listener, starts the scan and empties the address set, and stopScan drops the listener and stops
 * the scan. The shared leScanCallback does the filtering and keeps foundAddresses between
 * callbacks.
 */
package com.quanelin.android.health.ryfit;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.quanelin.android.health.ryfit.listener.ScanListener;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScanner {

    /**
     * Addresses already reported since the last startScan; it is a List, so each lookup is linear
     * in the number of matches.
     */
    private List<String> foundAddresses = new ArrayList<String>();

    public static final String DEVICE_NAME_RALDENEX = "raldenex";

    public static final String DEVICE_NAME_RYFIT = "ryfit";

    private ScanListener listener;

    private BluetoothAdapter bluetoothAdapter;

    @SuppressLint("NewApi")
    public BluetoothScanner(Context context) {
        this.bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    }

    public void startScan(ScanListener listener) {
        this.listener = listener;
        setScanEnabled(true);
        foundAddresses.clear();
    }

    public void stopScan() {
        // The listener is cleared here, so results still delivered after the stop are recorded in
        // foundAddresses but not reported.
        this.listener = null;
        setScanEnabled(false);
    }

    @SuppressLint("NewApi")
    private void setScanEnabled(boolean enable) {

        if (enable) {
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    @SuppressLint("NewApi")
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

            if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
                // Names are lowercased and trimmed before comparing, so a name such as "RyFit "
                // with a trailing space matches DEVICE_NAME_RYFIT.
                if (bluetoothDevice.getName().toLowerCase().trim().equals(DEVICE_NAME_RALDENEX) || bluetoothDevice.getName().toLowerCase().trim().equals(DEVICE_NAME_RYFIT)) {
                    if (!foundAddresses.contains(bluetoothDevice.getAddress())) {
                        if (listener != null) {
                            listener.onDeviceFound(bluetoothDevice, rssi, scanRecord);
                        }
                        foundAddresses.add(bluetoothDevice.getAddress());
                    }
                }
            }

        }

    };

}
