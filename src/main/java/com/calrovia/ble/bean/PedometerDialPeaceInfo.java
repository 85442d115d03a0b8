package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.DialPeaceStyle;

public class PedometerDialPeaceInfo {
    private DialPeaceStyle dialPeace;

    /**
     * Returns null until dialPeace is written.
     */
    public DialPeaceStyle getDialPeace() {
        return dialPeace;
    }
}
