package com.calrovia.ble.command.parser;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.parser.PedometerPacketCodec;
import com.calrovia.ble.parser.WriteCallback;

import java.util.UUID;

/**
 * WeChat AirSync devices: frames ("FE01", length, ...) are joined into whole messages, which go
 * to the callback as hex.
 */
public class WechatPacketParser extends PedometerPacketCodec {

    public WechatPacketParser(LsDeviceInfo deviceInfo, WriteCallback callback) {
        // deviceInfo must not be null, because the parser is set up with its address.
        super(deviceInfo.getMacAddress(), callback);
    }

    @Override
    public void onNotification(UUID service, byte[] data, String address) {
        // Here the chunk is keyed by the service UUID. onPacketReceived keys it by the
        // characteristic UUID, and both join chunks the same way.
        accumulateChunk(service, data);
    }

    @Override
    public void onPacketReceived(UUID characteristicUUID, byte[] packet, String identifier) {
        accumulateChunk(characteristicUUID, packet);
    }
}
