package com.calrovia.ble.bean;

/**
 * Nothing here checks that minHeartRate is not above maxHeartRate.
 */
public class PedometerHeartRateAlert {
    private boolean enable;
    private int minHeartRate;
    private int maxHeartRate;

    public boolean isEnable() {
        return enable;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }
}
