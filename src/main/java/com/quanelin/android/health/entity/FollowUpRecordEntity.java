package com.quanelin.android.health.entity;

public class FollowUpRecordEntity {
    /**
     * createTime is a plain string with no date parsing here.
     */
    private String createTime;
    private String name;
    private String url;

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
