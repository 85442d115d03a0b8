package com.calrovia.ble.bean.constant;

/**
 * FREE is declared first, so it has ordinal 0. No wire codes.
 */
public enum ManagerStatus {
    FREE,
    DEVICE_SEARCH,
    DEVICE_PAIR,
    DATA_RECEIVE,
    UPGRADE_FIRMWARE_VERSION;
}
