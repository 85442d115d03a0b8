package com.calrovia.ble.connect.gatt.support;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

/**
 * The GATT callback the SDK registers, with its own notices besides Android's.
 */
public abstract class GattCallbackBase extends BluetoothGattCallback {

    /**
     * Notices raised by the SDK itself. BluetoothGattCallback has no such methods.
     */
    public abstract void onWarning(String message);

    public abstract void onMessage(String message);

    /**
     * called once connectGatt has given the BluetoothGatt object
     */
    public abstract void onGattConnected(BluetoothGatt gatt, String deviceType);
}
