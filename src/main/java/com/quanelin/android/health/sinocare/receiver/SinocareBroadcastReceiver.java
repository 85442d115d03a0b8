package com.quanelin.android.health.sinocare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanelin.android.health.sinocare.service.BluetoothService;

/**
 * 把 BluetoothService 的广播按 action 分发给回调
 */
public class SinocareBroadcastReceiver extends BroadcastReceiver {

    public interface SinocareReceiverCallback {
        void onGattConnected(Context context, Intent intent);

        void onGattDisconnected(Context context, Intent intent);

        void onGattServicesDiscovered(Context context, Intent intent);

        void onDataAvailable(Context context, Intent intent);
    }

    private final SinocareReceiverCallback callback;

    public SinocareBroadcastReceiver(SinocareReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothService.ACTION_GATT_CONNECTED.equals(action)) {
            callback.onGattConnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {
            callback.onGattDisconnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            callback.onGattServicesDiscovered(context, intent);
        } else if (BluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {
            callback.onDataAvailable(context, intent);
        }
    }
}
