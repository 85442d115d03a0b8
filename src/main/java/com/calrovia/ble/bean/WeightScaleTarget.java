package com.calrovia.ble.bean;

/**
 * Getters only, so on a plain new instance both fields read 0.
 */
public class WeightScaleTarget {
    private int userNumber;
    private float target;

    public int getUserNumber() {
        return userNumber;
    }

    public float getTarget() {
        return target;
    }
}
