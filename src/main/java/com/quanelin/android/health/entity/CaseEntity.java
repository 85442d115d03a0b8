package com.quanelin.android.health.entity;

public class CaseEntity {
    /**
     * The admission and discharge dates are plain strings with no parsing here.
     */
    private String department;
    private String inDate;
    private String number;
    private String outDate;
    private String url;

    public String getDepartment() {
        return department;
    }

    public String getInDate() {
        return inDate;
    }

    public String getNumber() {
        return number;
    }

    public String getOutDate() {
        return outDate;
    }

    public String getUrl() {
        return url;
    }
}
