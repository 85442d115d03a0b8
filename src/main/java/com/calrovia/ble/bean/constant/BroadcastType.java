package com.calrovia.ble.bean.constant;

/**
 * No wire values are attached. Reordering the entries changes only ordinal().
 */
public enum BroadcastType {
    ALL,
    NORMAL,
    PAIR;
}
