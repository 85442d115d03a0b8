package com.tortavia.clingsdk.model;

/**
 * Per-minute summary of step count and average heart rate.
 */
public class ClingHrAndStepsModel {
    public long         mlMinutes;              // time in minutes.
    public int          miTotalSteps;           // total steps cnt
    public int          miAvgHr;                // avg hr cnt

}
