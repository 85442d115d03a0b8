package com.calrovia.ble.command.device.session;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Devices of the Bluetooth SIG profiles (blood pressure 0x1810): measurements only. Their notifications go to their protocol's parser like any measuring device's.
 */
public class StandardDeviceSession extends GenericDeviceSession {

    /**
     * Adds nothing to GenericDeviceSession. The address, device info and context go straight to
     * it.
     */
    public StandardDeviceSession(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        super(macAddress, deviceInfo, context);
    }
}
