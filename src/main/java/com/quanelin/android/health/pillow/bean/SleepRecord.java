/*
 * Mutable data holder for one sleep record: an int id, a product UUID string, start and end sleep
 * times as longs, and a free-form data string. Each field has a plain getter and setter, and
 * toString prints all five for logging.
 */
package com.quanelin.android.health.pillow.bean;

public class SleepRecord {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String productUUID;


    public String getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(String productUUID) {
        this.productUUID = productUUID;
    }

    /**
     * The times are stored as raw longs; nothing here fixes their unit or checks that the end is
     * not before the start.
     */
    private long startSleepTime;

    private long endSleepTime;

    private String data;

    public long getStartSleepTime() {
        return startSleepTime;
    }

    public void setStartSleepTime(long startSleepTime) {
        this.startSleepTime = startSleepTime;
    }

    public long getEndSleepTime() {
        return endSleepTime;
    }

    public void setEndSleepTime(long endSleepTime) {
        this.endSleepTime = endSleepTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null productUUID or data prints as
        // 'null'.
        return "SleepRecord{" +
                "id=" + id +
                ", productUUID='" + productUUID + '\'' +
                ", startSleepTime=" + startSleepTime +
                ", endSleepTime=" + endSleepTime +
                ", data='" + data + '\'' +
                '}';
    }
}
