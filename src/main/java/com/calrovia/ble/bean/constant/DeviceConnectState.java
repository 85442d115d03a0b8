package com.calrovia.ble.bean.constant;

/**
 * UNKNOWN is first, so its ordinal is 0. No numeric codes here.
 */
public enum DeviceConnectState {
    UNKNOWN,
    CONNECTING,
    CONNECTED_SUCCESS,
    CONNECTED_FAILED,
    DISCONNECTED,
    DISCONNECT_REQUEST;
}
