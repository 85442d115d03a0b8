package com.calrovia.ble.bean.constant;

/**
 * Carries no wire value; the constants are compared by identity only.
 */
public enum CharacteristicStatus {
    UNKNOWN,
    READ_CHARACTERISTIC,
    READ_DONE,
    WRITE_CHARACTERISTIC,
    ENABLE_CHARACTERISTIC,
    ENABLE_DONE,
    DISABLE_DONE;
}
