package com.calrovia.ble.bean;

public class SportNotify {
    private int requestType;

    /**
     * Raw int, 0 until written; no mapping is done here.
     */
    public int getRequestType() {
        return requestType;
    }
}
