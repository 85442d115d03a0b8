/*
 * Serializable record of one sleep session: date and time-stamp keys, fall-asleep and wake-up
 * times as Strings, a wake count, a float quality, and durations for the awake, dream, light and
 * deep sleep phases as ints. Fields are plain get/set, and toString prints all of them on one
 * line.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;

public class SleepEntity implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = -456536370638838123L;
    private String gdate;// 数据日期
    /**
     * Although named like a time, gtime is an int while gdate is a String; the two are set
     * separately and never cross-checked.
     */
    private int gtime;// 数据时间点戳
    private String sleepTime;// 入睡时间
    private String wakeupTime;// 醒来时间
    private int wakeup;// 醒的次数
    /**
     * The only float field; the setter accepts any value, including negatives or NaN.
     */
    private float quantity;// 质量
    /**
     * The four phase durations are independent ints; nothing here checks that they add up to any
     * total.
     */
    private int awakeTime;// 清醒的时间
    private int dreamTime;// 做梦的时间
    private int lightSleepTime;// 浅睡眠时间
    private int deepSleepTime;// 深睡眠时间
    private int fallAsleepTime;// 入睡结束时间
    private String time;// 时间

    public String getGdate() {
        return gdate;
    }

    public void setGdate(String gdate) {
        this.gdate = gdate;
    }

    public int getGtime() {
        return gtime;
    }

    public void setGtime(int gtime) {
        this.gtime = gtime;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getWakeupTime() {
        return wakeupTime;
    }

    public void setWakeupTime(String wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    public int getWakeup() {
        return wakeup;
    }

    public void setWakeup(int wakeup) {
        this.wakeup = wakeup;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public int getDreamTime() {
        return dreamTime;
    }

    public void setDreamTime(int dreamTime) {
        this.dreamTime = dreamTime;
    }

    public int getLightSleepTime() {
        return lightSleepTime;
    }

    public void setLightSleepTime(int lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setDeepSleepTime(int deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public int getFallAsleepTime() {
        return fallAsleepTime;
    }

    public void setFallAsleepTime(int fallAsleepTime) {
        this.fallAsleepTime = fallAsleepTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Prints name:value pairs separated by tab characters inside braces and ends with a newline.
     * With only gtime set to 5, the output begins {gdate:null, then a tab, then gtime:5. Unset
     * ints show 0 and the float shows 0.0.
     */
    @Override
    public String toString() {
        return "{"
                + "gdate:" + gdate
                + "\tgtime:" + gtime
                + "\tsleepTime:" + sleepTime
                + "\twakeupTime:" + wakeupTime
                + "\twakeup:" + wakeup
                + "\tquantity:" + quantity
                + "\tawakeTime:" + awakeTime
                + "\tdreamTime:" + dreamTime
                + "\tlightSleepTime:" + lightSleepTime
                + "\tdeepSleepTime:" + deepSleepTime
                + "\tfallAsleepTime:" + fallAsleepTime
                + "\ttime:" + time
                + "}\n";
    }

}
