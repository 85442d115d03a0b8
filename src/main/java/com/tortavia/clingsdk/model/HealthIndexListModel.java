package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.Map;

/**
 * One day's health index in the list of past days.
 */
public class HealthIndexListModel {
    public long mlTimestamp;
    public int mnLevel;
    public int mnHealthIndex;

    public HealthIndexListModel() {
    }

    /**
     * Copies just the three list fields from a full health index.
     */
    public HealthIndexListModel(HealthIndexModel index) {
        mlTimestamp = index.mlTimestamp;
        mnLevel = index.mnLevel;
        mnHealthIndex = index.mnHealthIndex;
    }

    public HealthIndexListModel(Map<String, Object> map) {
        // Keys are capitalised here; an absent key reads as 0.
        mlTimestamp = SdkUtils.getLong(map, "Time");
        mnLevel = SdkUtils.getInteger(map, "Level");
        mnHealthIndex = SdkUtils.getInteger(map, "Index");
    }
}
