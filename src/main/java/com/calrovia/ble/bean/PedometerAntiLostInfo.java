package com.calrovia.ble.bean;

/**
 * Both fields are only read here; they default to false and 0.
 */
public class PedometerAntiLostInfo {
    private boolean enableAntiLost;
    private int enableDisconnectTime;

    public boolean isEnableAntiLost() {
        return enableAntiLost;
    }

    public int getEnableDisconnectTime() {
        return enableDisconnectTime;
    }
}
