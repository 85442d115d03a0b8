package com.calrovia.ble.bean.constant;

/**
 * The command is the user slot, 1 or 2. No entry maps to 0.
 */
public enum BindUserState {
    USER1(1),
    USER2(2);

    private final int command;

    BindUserState(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
