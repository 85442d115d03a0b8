/*
 * Groups one day's list of LsSleepStatus entries with its date, a start and end UTC value and a
 * hex string of sleep data. The constructor sets only the list and the date; startUtc and endUtc
 * stay 0 and hexSleepData stays null until their setters run.
 */
package com.quanelin.android.health.entity;

import java.util.Date;
import java.util.List;

public class LsDaySleepStatus {

    private List<LsSleepStatus> datas;
    private Date dayDate;// 日期
    /**
     * This class does not fix the units of startUtc and endUtc; both default to 0.
     */
    private long startUtc;
    private long endUtc;
    private String hexSleepData;

    public String getHexSleepData() {
        return hexSleepData;
    }

    public void setHexSleepData(String hexSleepData) {
        this.hexSleepData = hexSleepData;
    }

    public Date getDayDate() {
        return dayDate;
    }

    public long getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    public long getEndUtc() {
        return endUtc;
    }

    public void setEndUtc(long endUtc) {
        this.endUtc = endUtc;
    }

    public void setDayDate(Date dayDate) {
        this.dayDate = dayDate;
    }

    public List<LsSleepStatus> getDatas() {
        return datas;
    }

    public void setDatas(List<LsSleepStatus> datas) {
        this.datas = datas;
    }

    public LsDaySleepStatus(List<LsSleepStatus> datas, Date dayDate) {
        this.datas = datas;
        this.dayDate = dayDate;
    }

    /**
     * The text covers the date, UTC bounds and hex data but leaves out the datas list.
     */
    @Override
    public String toString() {
        return "DaySleepStatus{" +
                ", dayDate=" + dayDate +
                ", startUtc=" + startUtc +
                ", endUtc=" + endUtc +
                ", hexSleepData='" + hexSleepData + '\'' +
                '}';
    }
}
