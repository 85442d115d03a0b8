package com.calrovia.ble.bean;

/**
 * Start and end are stored separately; nothing here requires the start to come before the end.
 */
public class PedometerNightMode {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }
}
