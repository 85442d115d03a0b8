package com.calrovia.ble.bean.constant;

/**
 * Codes 0x01 to 0x03, with no entry for 0x00.
 */
public enum PedometerEncourageType {
    STEP(0x01),
    CALORIE(0x02),
    DISTANCE(0x03);

    private final int command;

    PedometerEncourageType(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
