package com.quanelin.android.health.entity;

/**
 * Article card. articleUrl and shareUrl are separate links, and pageView is a string count.
 */
public class RecommendEntity {
    private String articleUrl;
    private String id;
    private String imageUrl;
    private String pageView;
    private String shareUrl;
    private String summary;
    private String title;

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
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
}
