package com.calrovia.ble.bean.constant;

/**
 * Weight units: 0x00 kg, 0x01 lb, 0x02 stone. Ordinal equals code.
 */
public enum UnitType {
    UNIT_KG(0x00),
    UNIT_LB(0x01),
    UNIT_ST(0x02);

    private final int command;

    UnitType(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
