package com.calrovia.ble.bean;

/**
 * Holds only broadcastId and utc; utc starts at 0, broadcastId at null.
 */
public class PedometerHeartRateStatisticsData {
    private String broadcastId;
    private long utc;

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
}
