package com.quanelin.android.health.entity;

/**
 * Every field is a string and has no setter, so this class never changes its own values.
 */
public class ActivityEntity {
    private String articleUrl;
    private String image;
    private String module;
    private String shareUrl;
    private String title;

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getImage() {
        return image;
    }

    public String getModule() {
        return module;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }
}
