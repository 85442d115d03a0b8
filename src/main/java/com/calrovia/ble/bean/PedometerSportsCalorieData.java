package com.calrovia.ble.bean;

import java.util.List;

public class PedometerSportsCalorieData {
    private List<Integer> calories;

    public List<Integer> getCalories() {
        return calories;
    }

    /**
     * Stores the list reference itself, not a copy.
     */
    public void setCalories(List<Integer> calories) {
        this.calories = calories;
    }
}
