package com.quanelin.android.health.entity;

/**
 * Read-only holder. Nothing here sets the fields, so each getter returns null unless the value is
 * set reflectively.
 */
public class HealthDetectionList {
    private String image;
    private String shareUrl;
    private String summary;
    private String title;
    private String url;

    public String getImage() {
        return image;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
