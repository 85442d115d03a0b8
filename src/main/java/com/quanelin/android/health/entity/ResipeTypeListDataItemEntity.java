package com.quanelin.android.health.entity;

/**
 * Read-only recipe row. favorites and isCollected arrive as strings, and with no setters a changed
 * collect state needs a new object.
 */
public class ResipeTypeListDataItemEntity {
    private String favorites;
    private String icon;
    private String id;
    private String isCollected;
    private String name;
    private String shareUrl;
    private String steps;
    private String url;

    public String getFavorites() {
        return favorites;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIsCollected() {
        return isCollected;
    }

    public String getName() {
        return name;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSteps() {
        return steps;
    }

    public String getUrl() {
        return url;
    }
}
