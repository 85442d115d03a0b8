package com.calrovia.ble.bean;

public class PedometerData {
    private long utc;
    private int walkSteps;
    private double calories;
    private double distance;
    private String broadcastId;
    private String deviceId;
    private String deviceSn;

    /**
     * Log line of the four measurement fields only; the ids are left out. With utc 10, 5 steps,
     * calories 1.5 and distance 2 it gives "utc=10; steps=5; calories=1.5; distance=2.0".
     */
    public String formatStringValue() {
        return "utc=" + utc + "; steps=" + walkSteps + "; calories=" + calories + "; distance=" + distance;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public void setWalkSteps(int walkSteps) {
        this.walkSteps = walkSteps;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
