package com.quanelin.android.health.fitband.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanelin.android.health.fitband.service.FitbandBluetoothService;

/**
 * 把FitbandBluetoothService的广播交给Listener
 */
public class FitbandBroadcastReceiver extends BroadcastReceiver {

    public interface Listener {
        void onConnected(Context context, Intent intent);

        void onDisconnected(Context context, Intent intent);

        void onServicesDiscovered(Context context, Intent intent);

        void onDataAvailable(Context context, Intent intent);
    }

    private final Listener listener;

    public FitbandBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (FitbandBluetoothService.ACTION_GATT_CONNECTED.equals(action)) {
            listener.onConnected(context, intent);
        } else if (FitbandBluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {
            listener.onDisconnected(context, intent);
        } else if (FitbandBluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            listener.onServicesDiscovered(context, intent);
        } else if (FitbandBluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {
            listener.onDataAvailable(context, intent);
        }
    }
}
