package com.calrovia.ble.connect.pairing;

/**
 * How an A6 pairing (or unbinding) ended.
 */
public enum PairingResult {
    DEFAULT,
    SUCCESS,
    FAIL,
    TIMEOUT,
    /**
     * The failure causes are kept apart (user cancel, Bluetooth closed, register failure) rather
     * than one FAIL.
     */
    FAILED_USER_CANCEL,
    FAILED_BLUETOOTH_CLOSE,
    REGISTER_FAIL
}
