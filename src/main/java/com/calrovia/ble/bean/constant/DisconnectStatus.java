package com.calrovia.ble.bean.constant;

/**
 * Plain constants with no codes. This CLOSE is unrelated to HeartRateDetectionMode.CLOSE.
 */
public enum DisconnectStatus {
    REQUEST,
    CANCEL,
    CLOSE;
}
