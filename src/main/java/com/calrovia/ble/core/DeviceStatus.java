package com.calrovia.ble.core;

/**
 * What a connection is for: nothing yet, pairing, or receiving data.
 */
public enum DeviceStatus {
    FREE,
    /**
     * A link lost in PAIRING is connected again. In the other states the loss is reported.
     */
    PAIRING,
    SYNCING
}
