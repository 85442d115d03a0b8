package com.quanelin.android.health.entity;

/**
 * Generic key and value strings. Both are null unless set reflectively.
 */
public class ServerSimpleEntity {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
