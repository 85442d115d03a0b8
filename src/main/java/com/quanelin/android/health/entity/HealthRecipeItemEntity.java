package com.quanelin.android.health.entity;

/**
 * Read-only recipe item. There are no setters, so the fields stay null unless filled reflectively.
 */
public class HealthRecipeItemEntity {
    private String icon;
    private String id;
    private String name;
    private String tag;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }
}
