/*
 * Serializable bundle of wristband data: all-day heart-rate readings, sleep records, sport records
 * and per-sleep heart-rate groups, each held as a list. The lists start null and are stored and
 * returned by reference.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 手环数据entity
 *
 */
public class SportFitbandDataEntity implements Serializable {

    /**
     * Java serialization also requires every list element present at write time to be
     * serializable.
     */
    private static final long serialVersionUID = -507458094905653650L;
    private List<PulseEntity> fullDayHeartRateData;// 全天心率数据
    private List<SleepEntity> sleep;// 睡眠数据
    private List<SportEntity> sport;// 运动数据
    private List<PulseSleepEntity> heartRateData;// 睡眠状态心率

    public List<PulseEntity> getFullDayHeartRateData() {
        return fullDayHeartRateData;
    }

    public void setFullDayHeartRateData(List<PulseEntity> fullDayHeartRateData) {
        this.fullDayHeartRateData = fullDayHeartRateData;
    }

    public List<SleepEntity> getSleep() {
        return sleep;
    }

    public void setSleep(List<SleepEntity> sleep) {
        this.sleep = sleep;
    }

    public List<SportEntity> getSport() {
        return sport;
    }

    public void setSport(List<SportEntity> sport) {
        this.sport = sport;
    }

    public List<PulseSleepEntity> getHeartRateData() {
        return heartRateData;
    }

    public void setHeartRateData(List<PulseSleepEntity> heartRateData) {
        this.heartRateData = heartRateData;
    }
}
