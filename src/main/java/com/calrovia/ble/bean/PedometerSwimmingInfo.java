package com.calrovia.ble.bean;

public class PedometerSwimmingInfo {
    private int poolLength;

    /**
     * Returns 0 until poolLength is written.
     */
    public int getPoolLength() {
        return poolLength;
    }
}
