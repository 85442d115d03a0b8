package com.quanelin.android.health.entity;

/**
 * startDate, endDate and the isNew flag are raw strings. Nothing here parses or validates them.
 */
public class KyHealthEntity {
    private String startDate;
    private String endDate;
    private String isNew;
    private String url;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getIsNew() {
        return isNew;
    }

    public String getUrl() {
        return url;
    }
}
