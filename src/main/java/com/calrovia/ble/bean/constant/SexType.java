package com.calrovia.ble.bean.constant;

/**
 * MALE is 0x01 and FEMALE 0x02. Neither uses 0x00.
 */
public enum SexType {
    MALE(0x01),
    FEMALE(0x02);

    private final int command;

    SexType(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
