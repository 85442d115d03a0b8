package com.calrovia.ble.bean;

import java.util.List;

public class PedometerRunningCalorieData {
    private String broadcastId;
    private long utc;
    private List<Integer> calories;

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public List<Integer> getCalories() {
        return calories;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to it show here; null stays
     * null.
     */
    public void setCalories(List<Integer> calories) {
        this.calories = calories;
    }
}
