package com.calrovia.ble.bean;

import java.util.List;
import com.calrovia.ble.bean.constant.WeekDay;
import com.calrovia.ble.bean.constant.VibrationMode;

/**
 * Alarm settings stored as given; no field is checked or converted here.
 */
public class PedometerAlarmClock {
    private String deviceId;
    private boolean enableSwitch;
    private String time;
    private List<WeekDay> repeatDay;
    private VibrationMode vibrationMode;
    private int vibrationDuration;
    private int vibrationIntensity1;
    private int vibrationIntensity2;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isEnableSwitch() {
        return enableSwitch;
    }

    public void setEnableSwitch(boolean enableSwitch) {
        this.enableSwitch = enableSwitch;
    }

    public String getTime() {
        return time;
    }

    /**
     * time is kept as a string exactly as passed, with no parsing or format check.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public List<WeekDay> getRepeatDay() {
        return repeatDay;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it change this alarm; null
     * stays null.
     */
    public void setRepeatDay(List<WeekDay> repeatDay) {
        this.repeatDay = repeatDay;
    }

    public VibrationMode getVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(VibrationMode vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    public int getVibrationDuration() {
        return vibrationDuration;
    }

    public void setVibrationDuration(int vibrationDuration) {
        this.vibrationDuration = vibrationDuration;
    }

    public int getVibrationIntensity1() {
        return vibrationIntensity1;
    }

    public void setVibrationIntensity1(int vibrationIntensity1) {
        this.vibrationIntensity1 = vibrationIntensity1;
    }

    public int getVibrationIntensity2() {
        return vibrationIntensity2;
    }

    public void setVibrationIntensity2(int vibrationIntensity2) {
        this.vibrationIntensity2 = vibrationIntensity2;
    }
}
