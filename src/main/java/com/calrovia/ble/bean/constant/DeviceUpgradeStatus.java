package com.calrovia.ble.bean.constant;

/**
 * Only two states, and they carry no wire value.
 */
public enum DeviceUpgradeStatus {
    FREE,
    UPGRADING;
}
