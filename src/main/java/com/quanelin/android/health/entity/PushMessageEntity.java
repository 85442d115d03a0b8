package com.quanelin.android.health.entity;

public class PushMessageEntity {
    private String date;
    /**
     * status is an int, unlike most entities here, so a missing value reads as 0 rather than null.
     */
    private int status;
    private String title;

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
