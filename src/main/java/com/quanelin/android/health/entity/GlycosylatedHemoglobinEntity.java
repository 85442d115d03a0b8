package com.quanelin.android.health.entity;

public class GlycosylatedHemoglobinEntity {
    private String id;
    private String recordDate;
    /**
     * The value is a string, so callers must parse it and handle null.
     */
    private String hbA1c;
    private String description;

    public String getId() {
        return id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getHbA1c() {
        return hbA1c;
    }

    public String getDescription() {
        return description;
    }
}
