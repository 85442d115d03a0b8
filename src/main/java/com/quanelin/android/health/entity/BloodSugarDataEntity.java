package com.quanelin.android.health.entity;

public class BloodSugarDataEntity {
    private String id;
    private String recordDate;
    /**
     * Both sugar values are strings and either may be null, so callers must parse them.
     */
    private String bloodSugar;
    private String emptyBloodSugar;
    private String description;

    public String getId() {
        return id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getBloodSugar() {
        return bloodSugar;
    }

    public String getEmptyBloodSugar() {
        return emptyBloodSugar;
    }

    public String getDescription() {
        return description;
    }
}
