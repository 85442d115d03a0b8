package com.raldenex.ryfibluetoothlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

/**
 * Hands the BluetoothService's broadcasts to its callback.
 */
public class RyfitBroadcastReceiver extends BroadcastReceiver {

    public interface ReceiverCallback {
        void onConnected(Context context, Intent intent);

        void onDisconnected(Context context, Intent intent);

        void onServicesDiscovered(Context context, Intent intent);

        void onDataAvailable(Context context, Intent intent);
    }

    private final ReceiverCallback callback;

    public RyfitBroadcastReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothService.ACTION_GATT_CONNECTED.equals(action)) {
            callback.onConnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {
            callback.onDisconnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            callback.onServicesDiscovered(context, intent);
        } else if (BluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {
            callback.onDataAvailable(context, intent);
        }
    }
}
