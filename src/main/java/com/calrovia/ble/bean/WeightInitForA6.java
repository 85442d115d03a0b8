package com.calrovia.ble.bean;

/**
 * Connection and clock settings for an A6 scale. Each link parameter is a pair: a flag read
 * through isX and a value read through getX with the same base name.
 */
public class WeightInitForA6 {
    private boolean mtu;
    private int mtuSize;
    private boolean slaveLatency;
    private int slaveLatencyValue;
    private boolean supervisoryTimeOut;
    private int supervisoryTimeOutValue;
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

    public boolean isMtu() {
        return mtu;
    }

    public void setMtu(boolean mtu) {
        this.mtu = mtu;
    }

    /**
     * Returns the size, not the flag. isMtu tells whether the size applies.
     */
    public int getMtu() {
        return mtuSize;
    }

    public void setMtuSize(int mtuSize) {
        this.mtuSize = mtuSize;
    }

    public boolean isSlaveLatency() {
        return slaveLatency;
    }

    public void setSlaveLatency(boolean slaveLatency) {
        this.slaveLatency = slaveLatency;
    }

    /**
     * Returns the latency value. The flag is read through isSlaveLatency.
     */
    public int getSlaveLatency() {
        return slaveLatencyValue;
    }

    public void setSlaveLatencyValue(int slaveLatencyValue) {
        this.slaveLatencyValue = slaveLatencyValue;
    }

    public boolean isSupervisoryTimeOut() {
        return supervisoryTimeOut;
    }

    public void setSupervisoryTimeOut(boolean supervisoryTimeOut) {
        this.supervisoryTimeOut = supervisoryTimeOut;
    }

    /**
     * Returns the timeout value. The flag is read through isSupervisoryTimeOut.
     */
    public int getSupervisoryTimeOut() {
        return supervisoryTimeOutValue;
    }

    public void setSupervisoryTimeOutValue(int supervisoryTimeOutValue) {
        this.supervisoryTimeOutValue = supervisoryTimeOutValue;
    }

    /**
     * The time fields have getters only and nothing in this class writes them. On a plain new
     * instance they read false and 0.
     */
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
