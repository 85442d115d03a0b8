/*
 * Serializable holder for the home page's data: a health score, an assessment flag, a comparison
 * figure named beatUser, and nested health condition, daily recommendation, detection list and
 * activity objects. Every field is plain get/set with no checks, so any of them may be null until
 * set.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;
import java.util.List;

public class HomePageEntity implements Serializable {
    /**
     * Kept as a String, not a number, so callers must parse it before doing arithmetic.
     */
    private String healthScore;
    /**
     * Also a String rather than a boolean; the accepted values are not checked here.
     */
    private String isAssessed;
    private String beatUser;
    private HealthCondition healthCondition;
    private DailyRecommendEntity dailyRecommend;
    /**
     * The list is stored by reference, so changes made through the getter show in this object.
     */
    private List<HealthDetectionList> healthDetection;
    private ActivityEntity activity;

    public String getHealthScore() {
        return healthScore;
    }

    public void setHealthScore(String healthScore) {
        this.healthScore = healthScore;
    }

    public String getIsAssessed() {
        return isAssessed;
    }

    public void setIsAssessed(String isAssessed) {
        this.isAssessed = isAssessed;
    }

    public String getBeatUser() {
        return beatUser;
    }

    public void setBeatUser(String beatUser) {
        this.beatUser = beatUser;
    }

    public HealthCondition getHealthCondition() {
        return healthCondition;
    }

    public void setHealthCondition(HealthCondition healthCondition) {
        this.healthCondition = healthCondition;
    }

    public DailyRecommendEntity getDailyRecommend() {
        return dailyRecommend;
    }

    public void setDailyRecommend(DailyRecommendEntity dailyRecommend) {
        this.dailyRecommend = dailyRecommend;
    }

    public List<HealthDetectionList> getHealthDetection() {
        return healthDetection;
    }

    public void setHealthDetection(List<HealthDetectionList> healthDetection) {
        this.healthDetection = healthDetection;
    }

    public ActivityEntity getActivity() {
        return activity;
    }

    public void setActivity(ActivityEntity activity) {
        this.activity = activity;
    }
}
