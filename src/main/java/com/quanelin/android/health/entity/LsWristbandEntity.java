package com.quanelin.android.health.entity;

/**
 * Band settings and service period. heartRate, sit, quantity, days and both times are all raw
 * strings with no parsing or checks here.
 */
public class LsWristbandEntity {
    private String heartRate;
    private String note;
    private String phone;
    private String sit;
    private String weixin;
    private String id;
    private String status;
    private String quantity;
    private String startTime;
    private String endTime;
    private String days;

    public String getHeartRate() {
        return heartRate;
    }

    public String getNote() {
        return note;
    }

    public String getPhone() {
        return phone;
    }

    public String getSit() {
        return sit;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDays() {
        return days;
    }
}
