package com.quanelin.android.health.entity;

import java.util.List;

public class FollowUpRecordListEntity {
    /**
     * Records are grouped under year, and dtos may be null.
     */
    private List<FollowUpRecordEntity> dtos;
    private String year;

    public List<FollowUpRecordEntity> getDtos() {
        return dtos;
    }

    public String getYear() {
        return year;
    }
}
