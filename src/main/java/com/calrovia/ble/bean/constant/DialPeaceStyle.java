package com.calrovia.ble.bean.constant;

/**
 * Dial codes start at 0x01. There is no entry for 0x00.
 */
public enum DialPeaceStyle {
    DIAL_1(0x01),
    DIAL_2(0x02),
    DIAL_3(0x03);

    private final int command;

    DialPeaceStyle(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
