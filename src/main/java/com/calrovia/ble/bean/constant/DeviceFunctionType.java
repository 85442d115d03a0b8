package com.calrovia.ble.bean.constant;

/**
 * command is a public final field with no getter. Codes run 0x01 to 0x05.
 */
public enum DeviceFunctionType {
    HEARTBEAT(0x01),
    LIFT_WRIST_POWER_SWITCH(0x02),
    MANUAL_EXERCISE_MODE(0x03),
    LOW_BATTERY_VIBRATION_REMINDER(0x04),
    SCROLL_DISPLAY(0x05);

    public final int command;

    DeviceFunctionType(int command) {
        this.command = command;
    }
}
