package com.calrovia.ble.command.device.session;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Glucose meters on the WeChat AirSync protocol. Their notifications go to their protocol's parser like any measuring device's.
 */
public class WechatGlucoseDeviceSession extends GenericDeviceSession {

    /**
     * Adds nothing to GenericDeviceSession. All of the glucose meter's handling is inherited from
     * it.
     */
    public WechatGlucoseDeviceSession(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        super(macAddress, deviceInfo, context);
    }
}
