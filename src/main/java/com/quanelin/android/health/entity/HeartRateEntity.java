package com.quanelin.android.health.entity;

/**
 * time and heartRate are strings, so parse them before doing arithmetic or ordering by time.
 */
public class HeartRateEntity {
    private String time;
    private String heartRate;
    private String description;

    public String getTime() {
        return time;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public String getDescription() {
        return description;
    }
}
