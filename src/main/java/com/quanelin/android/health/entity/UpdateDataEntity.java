package com.quanelin.android.health.entity;

public class UpdateDataEntity {
    private String content;
    /**
     * force and hasNew are strings, not booleans. Compare them by value.
     */
    private String force;
    private String hasNew;
    private String url;

    public String getContent() {
        return content;
    }

    public String getForce() {
        return force;
    }

    public String getHasNew() {
        return hasNew;
    }

    public String getUrl() {
        return url;
    }
}
