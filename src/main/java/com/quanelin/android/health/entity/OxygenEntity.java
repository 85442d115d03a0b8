package com.quanelin.android.health.entity;

/**
 * spo2, pr and pi stay strings as received. Parse them before comparing or charting.
 */
public class OxygenEntity {
    private String id;
    private String recordDate;
    private String spo2;
    private String pr;
    private String pi;
    private String description;

    public String getId() {
        return id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getSpo2() {
        return spo2;
    }

    public String getPr() {
        return pr;
    }

    public String getPi() {
        return pi;
    }

    public String getDescription() {
        return description;
    }
}
