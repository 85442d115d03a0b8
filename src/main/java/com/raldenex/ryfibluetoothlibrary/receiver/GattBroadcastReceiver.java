package com.raldenex.ryfibluetoothlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.service.GattService;

/**
 * 把 GattService 的广播按 action 分发给回调
 */
public class GattBroadcastReceiver extends BroadcastReceiver {

    public interface Callback {
        void onConnected(Context context, Intent intent);

        void onDisconnected(Context context, Intent intent);

        void onServicesDiscovered(Context context, Intent intent);

        void onDataAvailable(Context context, Intent intent);
    }

    private final String prefix;
    private final Callback callback;

    /** prefix: 服务广播的 action 前缀 */
    public GattBroadcastReceiver(String prefix, Callback callback) {
        // The prefix must be the same one the sending GattService uses, or no action will match.
        this.prefix = prefix;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions that do not match are ignored. Each broadcast reaches at most one callback
        // method.
        String action = intent.getAction();
        if ((prefix + GattService.ACTION_GATT_CONNECTED).equals(action)) {
            callback.onConnected(context, intent);
        } else if ((prefix + GattService.ACTION_GATT_DISCONNECTED).equals(action)) {
            callback.onDisconnected(context, intent);
        } else if ((prefix + GattService.ACTION_GATT_SERVICES_DISCOVERED).equals(action)) {
            callback.onServicesDiscovered(context, intent);
        } else if ((prefix + GattService.ACTION_DATA_AVAILABLE).equals(action)) {
            callback.onDataAvailable(context, intent);
        }
    }
}
