/*
 * Runs a Bluetooth LE scan through the system adapter and reports each device whose trimmed,
 * lower-cased name starts with NAME_PREFIX, at most once per address per scan. startScan stores
 * the callback, starts the scan and clears the list of seen addresses. stopScan drops the callback
 * and stops the scan for the same LE callback object.
 */
package com.quanelin.android.health.fitband.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.quanelin.android.health.fitband.callback.ScanCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BluetoothScanner {

	public static final String NAME_PREFIX = "fitband";

	private BluetoothAdapter adapter;
	private ScanCallback callback;
	/**
	 * Addresses already reported in the current scan, so repeated advertisements from one device
	 * reach the callback only once.
	 */
	private List<String> scannedAddresses = new ArrayList<String>();

	/**
	 * onLeScan 是蓝牙4.0包自带的方法，设备搜索到后会调动该方法回调
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// The match ignores case and surrounding spaces, so " FitBand-01" passes. Devices with
			// no name are skipped.
			if (device != null && device.getName() != null && device.getName().trim().toLowerCase().startsWith(NAME_PREFIX) && !scannedAddresses.contains(device.getAddress())) {
				if (callback != null) {
					callback.onDeviceFound(device, rssi, scanRecord);
				}
				scannedAddresses.add(device.getAddress());
			}
		}
	};

	public BluetoothScanner(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		this.adapter = manager.getAdapter();
	}

	public void startScan(ScanCallback callback) {
		this.callback = callback;
		setScanning(true);
		scannedAddresses.clear();
	}

	public void stopScan() {
		this.callback = null;
		setScanning(false);
	}

	private void setScanning(boolean enable) {
		if (enable) {
			adapter.startLeScan(leScanCallback);
		} else {
			adapter.stopLeScan(leScanCallback);
		}
	}

}
