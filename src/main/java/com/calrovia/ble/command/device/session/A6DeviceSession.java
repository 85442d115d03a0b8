package com.calrovia.ble.command.device.session;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * A6 scales. Their notifications go to their protocol's parser like any measuring device's.
 */
public class A6DeviceSession extends GenericDeviceSession {

    /**
     * Behaves as GenericDeviceSession; its parser is chosen from deviceInfo.
     */
    public A6DeviceSession(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        super(macAddress, deviceInfo, context);
    }
}
