package com.calrovia.ble.bean.constant;

/**
 * 0x00 is horizontal and 0x01 vertical. There is no reverse lookup from a byte.
 */
public enum PedometerScreenMode {
    HORIZONTAL(0x00),
    VERTICAL(0x01);

    private final int command;

    PedometerScreenMode(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
