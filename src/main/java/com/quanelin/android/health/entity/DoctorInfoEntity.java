package com.quanelin.android.health.entity;

import java.io.Serializable;

/**
 * Serializable, and every field, including selected, is carried along when the object is
 * serialized.
 */
public class DoctorInfoEntity implements Serializable {
    private String achievements;
    private String departmentName;
    private String eduBackground;
    private String hospitalName;
    private String id;
    private String name;
    private String score;
    private String serviceUrl;
    private String userGoodAt;
    private String userPhoto;
    private String userTitle;
    private String userType;
    private String username;
    private String workTime;
    /**
     * The only field with a setter, and it defaults to false.
     */
    private boolean selected;

    public String getAchievements() {
        return achievements;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getEduBackground() {
        return eduBackground;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getUserGoodAt() {
        return userGoodAt;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public String getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public String getWorkTime() {
        return workTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
