package com.calrovia.ble.bean.constant;

/**
 * 0x00 for left and 0x01 for right. There is no reverse lookup.
 */
public enum PedometerWearingStyles {
    LEFT(0x00),
    RIGHT(0x01);

    private final int command;

    PedometerWearingStyles(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
