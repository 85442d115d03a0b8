/*
 * Pairs an int code with any payload object, so one bus can carry several kinds of event that are
 * told apart by code.
 */
package com.quanelin.android.health.pillow.event;

public class BusEvent {

    private int code;
    private Object data;

    public BusEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Leaves code at 0 and data null, and no setters exist to change them later.
     */
    public BusEvent() {

    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

}
