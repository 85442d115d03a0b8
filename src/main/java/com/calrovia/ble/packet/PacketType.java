package com.calrovia.ble.packet;

/**
 * Kind of a logical packet, as told by its first frame.
 */
public enum PacketType {
    /**
     * UNKNOWN covers a first frame that matches none of the kinds below.
     */
    UNKNOWN,
    LOGIN_REQUEST_PACKAGE,
    INIT_REQUEST_PACKAGE,
    ACK_DATA_PACKAGE,
    SETTING_RESPONSE_DATA_PACKAGE,
    USER_INFO_DATA_PACKAGE,
    MEASURE_DATA_PACKAGE
}
