package com.calrovia.ble.bean.constant;

/**
 * MONDAY is first with ordinal 0, unlike java.util.Calendar, where SUNDAY is 1.
 */
public enum WeekDay {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;
}
