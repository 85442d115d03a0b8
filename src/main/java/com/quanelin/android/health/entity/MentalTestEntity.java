package com.quanelin.android.health.entity;

public class MentalTestEntity {
    private String image;
    private String isTested;
    private String pageView;
    private String shareUrl;
    private String summary;
    private String title;
    private String url;

    public String getImage() {
        return image;
    }

    public String getIsTested() {
        return isTested;
    }

    public String getPageView() {
        return pageView;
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
