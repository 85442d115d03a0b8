package com.calrovia.ble.protocol.push;

/**
 * Time sync: field 1 header, 2 type, 3 size, 4 time zone (hours), 5 timestamp (s).
 */
public class PushTimeSyncMessage {

    /**
     * Builds a PushMessage that writes the fields after the header.
     */
    public static PushTimeSyncMessageBuilder newBuilder() {
        return new PushTimeSyncMessageBuilder();
    }
}
