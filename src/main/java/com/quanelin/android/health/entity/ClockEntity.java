package com.quanelin.android.health.entity;

import java.io.Serializable;

/**
 * Serializable, and all fields are strings, including clockIndex, days, space and status, so
 * callers parse them as needed.
 */
public class ClockEntity implements Serializable {
    private String clockIndex;
    private String clockTime;
    private String days;
    private String id;
    private String space;
    private String status;
    private String type;
    private String typeName;

    public String getClockIndex() {
        return clockIndex;
    }

    public String getClockTime() {
        return clockTime;
    }

    public String getDays() {
        return days;
    }

    public String getId() {
        return id;
    }

    public String getSpace() {
        return space;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }
}
