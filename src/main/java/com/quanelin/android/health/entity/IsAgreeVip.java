package com.quanelin.android.health.entity;

/**
 * status is a String, not a boolean. Compare it with equals, never with ==.
 */
public class IsAgreeVip {
    private String msg;
    private String status;

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }
}
