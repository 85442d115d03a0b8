package com.calrovia.ble.util;

import android.bluetooth.BluetoothGatt;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.call.DeviceAddressUtils;

import java.util.UUID;

/**
 * Short texts of GATT objects for the logs.
 */
public class UuidFormatter {

    public static String format(UUID uuid) {
        return DeviceAddressUtils.formatUuid(uuid);
    }

    public static String formatService(UUID uuid) {
        return DeviceAddressUtils.formatUuid(uuid);
    }

    public static String format(CharacteristicStatus status) {
        return String.valueOf(status);
    }

    public static String format(BluetoothGatt gatt) {
        // The identity hash in hex tells GATT instances apart in the logs; it is "null" when there
        // is none.
        return gatt == null ? "null" : "gatt@" + Integer.toHexString(System.identityHashCode(gatt));
    }

    /**
     * status and newState are logged as raw numbers, not names.
     */
    public static String format(BluetoothGatt gatt, int status, int newState, String address) {
        return "connection state change: " + format(gatt) + "; status=" + status + "; newState=" + newState + "; device=" + address;
    }
}
