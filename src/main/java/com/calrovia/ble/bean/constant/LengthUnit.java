package com.calrovia.ble.bean.constant;

/**
 * 0x00 selects kilometres and 0x01 selects miles.
 */
public enum LengthUnit {
    KILOMETER(0x00),
    MILE(0x01);

    private final int command;

    LengthUnit(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
