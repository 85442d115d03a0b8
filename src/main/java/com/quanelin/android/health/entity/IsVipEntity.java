package com.quanelin.android.health.entity;

import java.io.Serializable;

/**
 * Serializable, so it can be written whole to a Bundle or stream. status, duration and both times
 * stay raw strings that this class never parses.
 */
public class IsVipEntity implements Serializable {
    private String status;
    private String duration;
    private String startTime;
    private String endTime;
    private String orgName;
    private String orgLogoUrl;

    public String getStatus() {
        return status;
    }

    public String getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgLogoUrl() {
        return orgLogoUrl;
    }
}
