package com.calrovia.ble.bean.constant;

/**
 * Codes 0x00 to 0x02 equal the ordinals. They are read through getValue, not getCommand.
 */
public enum VibrationMode {
    CONTINUOUS_VIBRATION(0x00),
    INTERMITTENT_VIBRATION1(0x01),
    INTERMITTENT_VIBRATION2(0x02);

    private final int value;

    VibrationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
