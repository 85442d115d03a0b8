package com.quanelin.android.health.entity;

public class ReportEntity {
    private String flag;
    private String id;
    private String photos;
    private String title;
    private String url;

    public String getFlag() {
        return flag;
    }

    public String getId() {
        return id;
    }

    public String getPhotos() {
        return photos;
    }

    /**
     * photos is the only field with a setter, so it can be replaced after loading. The rest stay
     * as received.
     */
    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
