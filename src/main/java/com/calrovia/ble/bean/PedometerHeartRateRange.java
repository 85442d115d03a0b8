package com.calrovia.ble.bean;

public class PedometerHeartRateRange {
    private int min;
    private int max;

    /**
     * Nothing here keeps min at or below max.
     */
    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
