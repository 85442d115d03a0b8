package com.quanelin.android.health.entity;

import java.util.Date;

/**
 * 一个采样点的睡眠状态，utc 单位为秒，按 utc 排序
 */
public class LsSleepStatus implements Comparable<LsSleepStatus> {
    private int value;
    private long utc;
    private Date date;

    /**
     * utc is in seconds. The Date is fixed here from utc * 1000, e.g. utc 1 gives 1000 ms after
     * the epoch, so setting utc later would not move it. No setter exists anyway.
     */
    public LsSleepStatus(int value, long utc) {
        this.value = value;
        this.utc = utc;
        this.date = new Date(utc * 1000);
    }

    public int getValue() {
        return value;
    }

    public long getUtc() {
        return utc;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(LsSleepStatus another) {
        return Long.compare(utc, another.utc);
    }
}
