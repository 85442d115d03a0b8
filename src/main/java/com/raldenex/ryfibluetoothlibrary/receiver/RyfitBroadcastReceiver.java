package com.raldenex.ryfibluetoothlibrary.receiver;

import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

/**
 * Hands the BluetoothService's broadcasts to its callback.
 */
public class RyfitBroadcastReceiver extends GattBroadcastReceiver {

    public interface ReceiverCallback extends Callback {
    }

    public RyfitBroadcastReceiver(ReceiverCallback callback) {
        // The BluetoothService prefix makes this receiver react only to that service's broadcasts.
        super(BluetoothService.PREFIX, callback);
    }
}
