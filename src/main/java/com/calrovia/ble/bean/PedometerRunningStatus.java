package com.calrovia.ble.bean;

public class PedometerRunningStatus {
    private String broadcastId;
    private long utc;
    /**
     * status is a raw int with no mapping here; it starts at 0, as does utc.
     */
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
