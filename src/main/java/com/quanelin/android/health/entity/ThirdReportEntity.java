package com.quanelin.android.health.entity;

public class ThirdReportEntity {
    private String description;
    /**
     * hasDone is a string flag, not a boolean.
     */
    private String hasDone;
    private String image;
    private String name;
    private String url;

    public String getDescription() {
        return description;
    }

    public String getHasDone() {
        return hasDone;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
