package com.calrovia.ble.protocol;

import com.calrovia.ble.command.GattUuids;

import java.util.UUID;

/**
 * Battery Service and its Battery Level characteristic, by their 16-bit SIG numbers.
 */
public class BatteryUuids {
    public static final UUID SERVICE = GattUuids.fromShort(0x180F);
    public static final UUID BATTERY_LEVEL = GattUuids.fromShort(0x2A19);
}
