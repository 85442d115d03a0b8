package com.calrovia.ble.bean.constant;

/**
 * 0x00 selects 24-hour time and 0x01 selects 12-hour time.
 */
public enum HourSystem {
    HOUR_24(0x00),
    HOUR_12(0x01);

    private final int command;

    HourSystem(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
