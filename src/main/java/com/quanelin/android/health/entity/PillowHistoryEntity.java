/*
 * One history row of pillow sleep data: the same String measures as the pillow summary, plus a
 * dataTime string and an int progress. All fields are plain get/set with no checks.
 */
package com.quanelin.android.health.entity;

public class PillowHistoryEntity {
    /**
     * The measures are Strings, so sorting or summing them needs parsing first.
     */
    private String sleepTime;
    private String sleepRatio;
    private String snoreCount;
    private String stopSnoreCount;
    private String snoreRate;
    /**
     * dataTime is a String; its format is not fixed here.
     */
    private String dataTime;
    /**
     * progress is the only int field and defaults to 0; the setter does not check its range.
     */
    private int progress;

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getSleepRatio() {
        return sleepRatio;
    }

    public void setSleepRatio(String sleepRatio) {
        this.sleepRatio = sleepRatio;
    }

    public String getSnoreCount() {
        return snoreCount;
    }

    public void setSnoreCount(String snoreCount) {
        this.snoreCount = snoreCount;
    }

    public String getStopSnoreCount() {
        return stopSnoreCount;
    }

    public void setStopSnoreCount(String stopSnoreCount) {
        this.stopSnoreCount = stopSnoreCount;
    }

    public String getSnoreRate() {
        return snoreRate;
    }

    public void setSnoreRate(String snoreRate) {
        this.snoreRate = snoreRate;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
