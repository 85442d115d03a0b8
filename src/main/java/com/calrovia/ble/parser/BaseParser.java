package com.calrovia.ble.parser;

import com.calrovia.ble.core.log.BaseDeviceProfile;

import java.util.UUID;

/**
 * A device protocol's codec: takes the device's notifications apart and frames what is sent.
 */
public abstract class BaseParser extends BaseDeviceProfile {

    /**
     * Does nothing by default; codecs override it.
     */
    public void onNotification(UUID service, byte[] data, String address) {
    }

    public void onPacketReceived(UUID characteristicUUID, byte[] packet, String identifier) {
        // The characteristic UUID and identifier are passed on as onNotification's service and
        // address.
        onNotification(characteristicUUID, packet, identifier);
    }

    /**
     * the payload as the frames to write, one after the other; null when the protocol has none
     */
    public byte[] encodePacket(String sender, byte[] payload, String token) {
        // By default the payload is sent unchanged, as a single buffer.
        return payload;
    }
}
