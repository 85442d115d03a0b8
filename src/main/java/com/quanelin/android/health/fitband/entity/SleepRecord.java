package com.quanelin.android.health.fitband.entity;

import java.util.List;

/**
 * 睡眠分析服务器返回的一段睡眠及其状态
 */
public class SleepRecord {
    private String sleepTime;// 入睡时间
    private String gdate;// 数据日期
    /**
     * gtime is in minutes and wakeup is a count. Both read 0 if never set.
     */
    private int gtime;// 睡眠分钟数
    private String wakeupTime;// 醒来时间
    private int wakeup;// 醒的次数
    /**
     * quantity is a float and reads 0.0 if never set.
     */
    private float quantity;// 质量
    private List<StateRecord> states;// 睡眠状态

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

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

    public List<StateRecord> getStates() {
        return states;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up here. states
     * is null until set.
     */
    public void setStates(List<StateRecord> states) {
        this.states = states;
    }
}
