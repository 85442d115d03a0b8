package com.quanelin.android.health.entity;

/**
 * temperature, uricAcid and waistline stay strings as received. Parse them before comparing.
 */
public class UTWHistoryEntity {
    private String id;
    private String recordDate;
    private String description;
    private String temperature;
    private String uricAcid;
    private String waistline;

    public String getId() {
        return id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getDescription() {
        return description;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getUricAcid() {
        return uricAcid;
    }

    public String getWaistline() {
        return waistline;
    }
}
