package com.calrovia.ble.bean;

/**
 * A height reading tagged with device identifiers. Every field is plain storage: height starts at
 * 0.0, utc at 0, the three ids at null.
 */
public class HeightData {
    private float height;
    private long utc;
    private String broadcastId;
    private String deviceId;
    private String deviceSn;

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
