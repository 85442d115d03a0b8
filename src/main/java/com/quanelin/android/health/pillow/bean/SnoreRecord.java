/*
 * Mutable data holder for one snore record: an int id, a product identifier, snore start and end
 * times, a device work time and a date string. Each field has a plain getter and setter, and
 * toString prints all six.
 */
package com.quanelin.android.health.pillow.bean;

public class SnoreRecord {

    private int id;

    /**
     * Named productUID here but productUUID in SleepRecord, so code that maps between the two
     * records must use each name as it stands.
     */
    private String productUID;

    private long startSnoreTime;

    private long endSnoreTime;

    private long deviceWorkTime;

    /**
     * Kept as a String, unlike the long time fields, so nothing here parses or checks its format.
     */
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductUID() {
        return productUID;
    }

    public void setProductUID(String productUID) {
        this.productUID = productUID;
    }

    public long getStartSnoreTime() {
        return startSnoreTime;
    }

    public void setStartSnoreTime(long startSnoreTime) {
        this.startSnoreTime = startSnoreTime;
    }

    public long getEndSnoreTime() {
        return endSnoreTime;
    }

    public void setEndSnoreTime(long endSnoreTime) {
        this.endSnoreTime = endSnoreTime;
    }

    public long getDeviceWorkTime() {
        return deviceWorkTime;
    }

    public void setDeviceWorkTime(long deviceWorkTime) {
        this.deviceWorkTime = deviceWorkTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // String fields are single-quoted, so a null productUID or date prints as 'null'.
        return "SnoreRecord{" +
                "id=" + id +
                ", productUID='" + productUID + '\'' +
                ", startSnoreTime=" + startSnoreTime +
                ", endSnoreTime=" + endSnoreTime +
                ", deviceWorkTime=" + deviceWorkTime +
                ", date='" + date + '\'' +
                '}';
    }
}
