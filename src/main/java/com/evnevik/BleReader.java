package com.evnevik;

import com.creative.bluetooth.ble.BLEOpertion;

import java.io.IOException;

public class BleReader implements Reader {
	private BLEOpertion device;

	public BleReader(BLEOpertion device) {
		this.device = device;
	}

	@Override
	public int read(byte[] b) throws IOException {
		// With no device, read reports 0 bytes instead of throwing.
		return device != null ? device.read(b) : 0;
	}

	@Override
	public void close() {

	}

	@Override
	public void clearData() {
		// Clearing is skipped when no device is attached.
		if (device != null) {
			device.cleanData();
		}
	}

	@Override
	public int available() throws IOException {
		return device.available();
	}

}
