package com.calrovia.ble.command.device.data;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.command.device.session.PedometerDeviceSession;

/**
 * The data-receive service's connection to a bound band: its packets are measurements, not pairing.
 */
public class A5DataSession extends PedometerDeviceSession {

    public A5DataSession(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        super(macAddress, deviceInfo, context);
    }

    /**
     * No pairing flow: packets go to the session's own handler and decode as measurements.
     */
    @Override
    protected boolean isPairingSession() {
        return false;
    }
}
