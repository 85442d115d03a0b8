package com.calrovia.ble.bean;

/**
 * Getters only; startTime and endTime are plain strings whose format nothing here checks.
 */
public class BehaviorRemindInfo {
    private boolean enable;
    private int type;
    private String startTime;
    private String endTime;
    private int intervalTime;

    public boolean isEnable() {
        return enable;
    }

    public int getType() {
        return type;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }
}
