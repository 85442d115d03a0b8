/*
 * Serializable record of one day's sleep history: ints for fall-asleep, awake, deep, dream, light
 * and total sleep time, a sleep goal, a progress value, an id and a type, plus a String record
 * date and description. Each field has a plain getter and setter with no range checks.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;

public class SleepHistoryEntity implements Serializable {

    /**
     * Fixed so serialized instances stay compatible while these fields are kept.
     */
    private static final long serialVersionUID = -4424914994963778826L;

    private int asleepTime;
    private int awakeTime;
    private int deepSleep;
    private String description;
    private int dreamTime;
    private int id;
    private int lightSleep;
    /**
     * progress and sleepGoal are stored independently; nothing here derives one from the other or
     * from sleepTime.
     */
    private int progress;
    /**
     * recordDate is a String, so ordering records by date needs parsing by the caller.
     */
    private String recordDate;
    private int sleepGoal;
    private int sleepTime;
    /**
     * type is a bare int; this class does not define its allowed values.
     */
    private int type;

    public int getAsleepTime() {
        return asleepTime;
    }

    public void setAsleepTime(int asleepTime) {
        this.asleepTime = asleepTime;
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getDreamTime() {
        return dreamTime;
    }

    public void setDreamTime(int dreamTime) {
        this.dreamTime = dreamTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public int getSleepGoal() {
        return sleepGoal;
    }

    public void setSleepGoal(int sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
