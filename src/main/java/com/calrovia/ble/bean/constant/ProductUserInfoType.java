package com.calrovia.ble.bean.constant;

/**
 * Kinds of user data sent to a product; no wire codes attached.
 */
public enum ProductUserInfoType {
    WEIGHT_USER_INFO,
    PEDOMETER_USER_INFO,
    PEDOMETER_ALARM_CLOCK,
    VIBRATION_VOICE;
}
