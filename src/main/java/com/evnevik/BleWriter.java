package com.evnevik;

import com.creative.bluetooth.ble.BLEOpertion;

import java.io.IOException;

public class BleWriter implements Sender {

	private BLEOpertion device;

	public BleWriter(BLEOpertion device) {
		this.device = device;
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		// Without a device the bytes are dropped without an error.
		if (device != null) {
			device.writeData(bytes);
		}
	}

	@Override
	public void close() {

	}
}
