package com.calrovia.ble.bean;

import java.util.List;

/**
 * A batch of heart-rate values tagged with broadcastId and utc; every field is plain storage.
 */
public class PedometerHeartRateData {
    private String broadcastId;
    private long utc;
    private int deltaUtc;
    private int remainCount;
    private List<Integer> heartRates;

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

    public int getDeltaUtc() {
        return deltaUtc;
    }

    public void setDeltaUtc(int deltaUtc) {
        this.deltaUtc = deltaUtc;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public List<Integer> getHeartRates() {
        return heartRates;
    }

    /**
     * Keeps the caller's list itself, not a copy; heartRates stays null until this is called.
     */
    public void setHeartRates(List<Integer> heartRates) {
        this.heartRates = heartRates;
    }
}
