package com.calrovia.ble.command.device.session;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.DeviceManager;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.parser.BaseParser;
import com.calrovia.ble.parser.WriteCallback;

import java.util.UUID;

/**
 * Scales, blood-pressure monitors and other devices that only send measurements: each
 * notification goes to the device's parser, and what it decodes to the manager.
 */
public class GenericDeviceSession extends BleDevice {
    protected final BaseParser parser;

    public GenericDeviceSession(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        super(macAddress, deviceInfo, context);
        // The manager picks the parser from deviceInfo. Everything it decodes goes out with
        // profile UNKNOWN; deliver drops null.
        parser = DeviceManager.getInstance().createProtocolHandler(deviceInfo, new WriteCallback() {
            @Override
            public void onDataParsed(String address, Object data) {
                deliver(data, PacketProfile.UNKNOWN);
            }
        });
    }

    @Override
    protected void onDataReceived(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // The service UUID is not passed on; the parser tells packets apart by characteristic.
        parser.onPacketReceived(characteristicUuid, data, macAddress);
    }
}
