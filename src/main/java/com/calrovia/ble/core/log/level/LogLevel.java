package com.calrovia.ble.core.log.level;

/**
 * Category of an SDK log entry.
 */
public enum LogLevel {
    /**
     * getGeneralLogInfo logs only Warning_Message and Program_Exception as failed.
     */
    Abnormal_Disconnect,
    Cancel_Reconnect,
    Connect_State_Change,
    Discover_Service,
    Gatt_Message,
    Message_Remind,
    Operating_Msg,
    Pair_Results,
    Program_Exception,
    Read_Character,
    Receive_Data,
    Reconnect_Message,
    Upgrade_Message,
    Warning_Message,
    Write_Response;
}
