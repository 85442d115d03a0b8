package com.quanelin.android.health.entity;

/**
 * 手环上传的运动数据
 */
public class SportEntity {
    /**
     * Counts are ints and read as 0 if never set. dateTime and time are strings with no format
     * check.
     */
    private int steps;
    private int calories;
    private int distance;
    private String dateTime;
    private String time;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
