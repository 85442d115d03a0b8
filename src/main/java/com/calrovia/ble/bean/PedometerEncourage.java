package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PedometerEncourageType;

public class PedometerEncourage {
    private boolean enable;
    private PedometerEncourageType pedometerEncourageType;
    /**
     * target is a float, so a whole-number goal is held as, for example, 5000.0.
     */
    private float target;

    public boolean isEnable() {
        return enable;
    }

    public PedometerEncourageType getPedometerEncourageType() {
        return pedometerEncourageType;
    }

    public float getTarget() {
        return target;
    }
}
