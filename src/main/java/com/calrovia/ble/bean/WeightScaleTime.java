package com.calrovia.ble.bean;

/**
 * Clock settings with one flag per form: timestamp fields, UTC value and time zone. There are no
 * setters, so a plain new instance reports every flag false and every value 0.
 */
public class WeightScaleTime {
    private boolean settingTimeStamp;
    private boolean settingUtc;
    private boolean settingTimeZone;
    private long utc;
    private int timeZone;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int second;

    public boolean isSettingTimeStamp() {
        return settingTimeStamp;
    }

    public boolean isSettingUtc() {
        return settingUtc;
    }

    public boolean isSettingTimeZone() {
        return settingTimeZone;
    }

    public long getUtc() {
        return utc;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSecond() {
        return second;
    }
}
