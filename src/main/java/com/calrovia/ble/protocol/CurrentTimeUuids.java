package com.calrovia.ble.protocol;

import com.calrovia.ble.command.GattUuids;

import java.util.UUID;

/**
 * Current Time Service and its Current Time characteristic, by 16-bit SIG numbers.
 */
public class CurrentTimeUuids {
    public static final UUID SERVICE = GattUuids.fromShort(0x1805);
    public static final UUID CURRENT_TIME = GattUuids.fromShort(0x2A2B);
}
