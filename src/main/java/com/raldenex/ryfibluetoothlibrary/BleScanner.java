/*
 * Finds nearby Bluetooth LE devices whose advertised name, trimmed and lower-cased, equals
 * RYFIT_NAME or RALDENEX_NAME, and reports each one once per scan to a ScanListener. The
 * constructor takes the adapter from the system Bluetooth service. startScan stores the listener,
 * starts the legacy LE scan with scanCallback and resets the address list. stopScan drops the
 * listener and stops that same callback's scan.
 */
package com.raldenex.ryfibluetoothlibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.raldenex.ryfibluetoothlibrary.listener.ScanListener;

import java.util.ArrayList;
import java.util.List;

public class BleScanner {
    public static final String RYFIT_NAME = "ryfit";
    public static final String RALDENEX_NAME = "raldenex";

    private BluetoothAdapter adapter;
    /**
     * Addresses already reported in the current scan; a device seen again with the same address is
     * ignored until startScan clears the list.
     */
    private List<String> scannedAddresses = new ArrayList<>();
    private ScanListener listener;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null || device.getName() == null) {
                return;
            }
            if (!(device.getName().toLowerCase().trim().equals(RALDENEX_NAME) || device.getName().toLowerCase().trim().equals(RYFIT_NAME))) {
                return;
            }

            if (scannedAddresses.contains(device.getAddress())) {
                return;
            }

            if (listener != null) {
                listener.onDeviceFound(device, rssi, scanRecord);
            }

            // Recorded even when no listener is set, so a device found while listener is null is
            // not reported later in the same scan.
            scannedAddresses.add(device.getAddress());

        }
    };

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public BleScanner(Context context) {
        BluetoothManager blueManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = blueManager.getAdapter();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void startScan(ScanListener listener) {
        this.listener = listener;

        this.setScanning(true);

        scannedAddresses.clear();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void stopScan() {
        listener = null;
        this.setScanning(false);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setScanning(boolean enabled) {
        if (enabled) {
            adapter.startLeScan(scanCallback);
        } else {
            adapter.stopLeScan(scanCallback);
        }
    }

}
