package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.VibrationMode;

/**
 * Call reminder settings as plain storage: vibrationMode is null and the ints 0 until set, and
 * nothing here checks their ranges.
 */
public class PedometerCallReminderInfo {
    /**
     * remindType is a raw int with no mapping here.
     */
    private int remindType;
    private VibrationMode vibrationMode;
    private int vibrationTime;
    private int vibrationDelay;
    private int vibrationIntensity1;
    private int vibrationIntensity2;

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public VibrationMode getVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(VibrationMode vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    public int getVibrationTime() {
        return vibrationTime;
    }

    public void setVibrationTime(int vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    public int getVibrationDelay() {
        return vibrationDelay;
    }

    public void setVibrationDelay(int vibrationDelay) {
        this.vibrationDelay = vibrationDelay;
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
