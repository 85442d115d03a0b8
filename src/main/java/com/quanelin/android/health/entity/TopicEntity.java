package com.quanelin.android.health.entity;

/**
 * Read-only fields, null unless set reflectively.
 */
public class TopicEntity {
    private String articleUrl;
    private String imageUrl;
    private String shareUrl;
    private String title;

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }
}
