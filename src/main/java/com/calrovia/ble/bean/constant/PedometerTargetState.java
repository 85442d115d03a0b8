package com.calrovia.ble.bean.constant;

/**
 * Codes run 0x01 to 0x04, with no entry for 0x00.
 */
public enum PedometerTargetState {
    STEP(0x01),
    CALORIES_KAL(0x02),
    DISTANCE_M(0x03),
    EXERCISE_AMOUNT(0x04);

    private final int value;

    PedometerTargetState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
