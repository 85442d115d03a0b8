package com.quanelin.android.health.entity;

public class BloodPressHistoryEntity {
    private String id;
    private String recordDate;
    /**
     * Readings are kept as strings, so callers must parse them and handle null.
     */
    private String highPress;
    private String lowPress;
    private String pulse;
    private String description;

    public String getId() {
        return id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getHighPress() {
        return highPress;
    }

    public String getLowPress() {
        return lowPress;
    }

    public String getPulse() {
        return pulse;
    }

    public String getDescription() {
        return description;
    }
}
