package com.quanelin.android.health.entity;

public class CheckPhysicalEntity {
    /**
     * The flag is a string, not a boolean, so callers compare its text.
     */
    private String isExisted;

    public String getIsExisted() {
        return isExisted;
    }
}
