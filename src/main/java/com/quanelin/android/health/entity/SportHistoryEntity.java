package com.quanelin.android.health.entity;

public class SportHistoryEntity {
    private String recordDate;
    private String runSteps;
    private String runDistance;
    private String runGoal;
    private String activeCalories;
    /**
     * progress is an int, so a missing value reads as 0, while the other figures remain strings.
     */
    private int progress;

    public String getRecordDate() {
        return recordDate;
    }

    public String getRunSteps() {
        return runSteps;
    }

    public String getRunDistance() {
        return runDistance;
    }

    public String getRunGoal() {
        return runGoal;
    }

    public String getActiveCalories() {
        return activeCalories;
    }

    public int getProgress() {
        return progress;
    }
}
