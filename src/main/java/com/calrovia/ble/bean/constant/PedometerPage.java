package com.calrovia.ble.bean.constant;

/**
 * Codes skip from 0x05 to 0x08, so 0x06 and 0x07 have no entry.
 */
public enum PedometerPage {
    TIME(0x00),
    STEP(0x01),
    CALORIE(0x02),
    DISTANCE(0x03),
    HEARTRATE(0x04),
    RUNNING(0x05),
    BATTERY(0x08);

    private final int command;

    PedometerPage(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
