package com.tortavia.clingsdk.model;

/**
 * Daily goals; read with Gson from the server's records.
 */
public class DailyGoalModel {
    public long time;
    public int sleepgoal;
    public int stepsgoal;
    public int caloriesgoal;
    public int restHrGoal;

    /**
     * Gson uses this constructor when reading records.
     */
    public DailyGoalModel() {
    }

    /**
     * Leaves restHrGoal at 0.
     */
    public DailyGoalModel(long time, int sleepgoal, int stepsgoal, int caloriesgoal) {
        this.time = time;
        this.sleepgoal = sleepgoal;
        this.stepsgoal = stepsgoal;
        this.caloriesgoal = caloriesgoal;
    }
}
