package com.calrovia.ble.bean.constant;

/**
 * Plain constants with no codes; only declaration order gives their ordinals.
 */
public enum OperationCommand {
    CMD_DEVICE_ID,
    CMD_PAIRED_CONFIRM,
    CMD_RANDOM_NUMBER;
}
