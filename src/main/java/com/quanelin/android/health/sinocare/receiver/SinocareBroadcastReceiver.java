package com.quanelin.android.health.sinocare.receiver;

import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.receiver.GattBroadcastReceiver;
import com.quanelin.android.health.sinocare.service.BluetoothService;

/**
 * 把 BluetoothService 的广播按 action 分发给回调
 */
public class SinocareBroadcastReceiver extends GattBroadcastReceiver {

    public interface SinocareReceiverCallback extends Callback {
        void onGattConnected(Context context, Intent intent);

        void onGattDisconnected(Context context, Intent intent);

        void onGattServicesDiscovered(Context context, Intent intent);

        /**
         * These defaults forward to the onGatt methods, so an implementation only has to provide
         * those three.
         */
        default void onConnected(Context context, Intent intent) {
            onGattConnected(context, intent);
        }

        default void onDisconnected(Context context, Intent intent) {
            onGattDisconnected(context, intent);
        }

        default void onServicesDiscovered(Context context, Intent intent) {
            onGattServicesDiscovered(context, intent);
        }
    }

    public SinocareBroadcastReceiver(SinocareReceiverCallback callback) {
        // Uses the same BluetoothService.PREFIX as the service that sends the broadcasts.
        super(BluetoothService.PREFIX, callback);
    }
}
