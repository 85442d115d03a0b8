package com.calrovia.ble.bean.constant;

/**
 * UNKNOWN is first, with ordinal 0. The entries carry no wire codes.
 */
public enum ProtocolType {
    UNKNOWN,
    A2,
    A3,
    A3_1,
    A5,
    A6,
    GENERIC_FAT,
    KITCHEN_PROTOCOL,
    STANDARD,
    BLOOD_PRESSURE_COMMAND_START_PROTOCOL,
    WECHAT,
    WECHAT_PEDOMETER,
    WECHAT_CALL_PEDOMETER,
    WECHAT_WEIGHT_SCALE,
    WECHAT_GLUCOSE_METER;
}
