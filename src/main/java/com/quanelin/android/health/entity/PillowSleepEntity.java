package com.quanelin.android.health.entity;

/**
 * Mutable pair of raw strings. Neither setter checks the format or rejects null.
 */
public class PillowSleepEntity {
    private String dateTime;
    private String sleepTime;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }
}
