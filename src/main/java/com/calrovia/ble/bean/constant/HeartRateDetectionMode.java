package com.calrovia.ble.bean.constant;

/**
 * 0x00 is off, 0x01 on, 0x02 intelligent. There is no lookup from a received byte.
 */
public enum HeartRateDetectionMode {
    CLOSE(0x00),
    OPEN(0x01),
    INTELLIGENT(0x02);

    private final int command;

    HeartRateDetectionMode(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
