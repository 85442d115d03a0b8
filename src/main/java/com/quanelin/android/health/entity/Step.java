/*
 * Stores a step count and a date String, set only by the constructor.
 */
package com.quanelin.android.health.entity;

public class Step {
    private int steps;
    private String date;

    public Step(int steps, String date) {
        this.steps = steps;
        this.date = date;
    }
}
