package com.calrovia.ble.bean;

/**
 * Read-only here; speed and distance default to 0.
 */
public class PedometerSportsInfo {
    private int speed;
    private int distance;

    public int getSpeed() {
        return speed;
    }

    public int getDistance() {
        return distance;
    }
}
