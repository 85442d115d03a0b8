package com.calrovia.ble.bean;

import java.util.List;
import com.calrovia.ble.bean.constant.WeekDay;
import com.calrovia.ble.bean.constant.VibrationMode;

public class PedometerEventReminder {
    /**
     * index is stored as given; nothing here keeps it unique across reminders.
     */
    private int index;
    private String reminderContent;
    private boolean enable;
    private int hour;
    private int min;
    private List<WeekDay> repeatDay;
    private VibrationMode vibrationMode;
    private int vibrationDuration;
    private int vibrationIntensity1;
    private int vibrationIntensity2;

    /**
     * Sets hour and minute together and stores them as passed; nothing here limits them to 0-23 or
     * 0-59.
     */
    public void setTime(int hour, int min) {
        this.hour = hour;
        this.min = min;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getReminderContent() {
        return reminderContent;
    }

    public void setReminderContent(String reminderContent) {
        this.reminderContent = reminderContent;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public List<WeekDay> getRepeatDay() {
        return repeatDay;
    }

    /**
     * Keeps the caller's list itself, not a copy; later edits to it show here, and null stays
     * null.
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
