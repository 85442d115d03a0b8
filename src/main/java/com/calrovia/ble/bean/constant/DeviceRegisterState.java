package com.calrovia.ble.bean.constant;

/**
 * Codes 0x00 and 0x01. There is no reverse lookup, so incoming bytes are not mapped here.
 */
public enum DeviceRegisterState {
    NORMAL_UNREGISTER(0x00),
    RESET_REGISTER(0x01);

    private final int command;

    DeviceRegisterState(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
