package com.quanelin.android.health.entity;

import java.io.Serializable;

/**
 * Serializable, so the whole plan can be written to a Bundle or stream. Every field is a String,
 * so addNum, isAdded, isFinished, period and progress must be parsed by the caller before any
 * arithmetic or flag test.
 */
public class HealthPlanEntity implements Serializable {
    private String addNum;
    private String description;
    private String detail;
    private String detailId;
    private String id;
    private String image;
    private String isAdded;
    private String isFinished;
    private String period;
    private String progress;
    private String shareImage;
    private String summary;
    private String title;

    public String getAddNum() {
        return addNum;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIsAdded() {
        return isAdded;
    }

    public String getIsFinished() {
        return isFinished;
    }

    public String getPeriod() {
        return period;
    }

    public String getProgress() {
        return progress;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }
}
