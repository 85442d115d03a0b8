package com.calrovia.ble.util;

import com.calrovia.ble.call.DeviceAddressUtils;

import java.util.UUID;

public class UuidConverter {

    /**
     * "2A35" for a Bluetooth base UUID
     */
    public static String toShortString(UUID uuid) {
        // Same text as UuidFormatter.format, for callers in this package.
        return DeviceAddressUtils.formatUuid(uuid);
    }
}
