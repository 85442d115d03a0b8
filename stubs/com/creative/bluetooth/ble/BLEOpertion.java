// Stand-in for the Creative SDK's BLE link (com.creative.bluetooth.ble.BLEOpertion); no device is attached.
package com.creative.bluetooth.ble;

public class BLEOpertion {

	public int available() {
		return 0;
	}

	public int read(byte[] b) {
		return 0;
	}

	public void cleanData() {
	}

	public void writeData(byte[] data) {
	}
}
