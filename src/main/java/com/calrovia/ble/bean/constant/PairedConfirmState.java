package com.calrovia.ble.bean.constant;

/**
 * PAIRING_SUCCESS is declared first but carries 0x01, so its ordinal and command differ.
 */
public enum PairedConfirmState {
    PAIRING_SUCCESS(0x01),
    PAIRING_FAILED(0x00);

    private final int command;

    PairedConfirmState(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
