package com.quanelin.android.health.entity;

/**
 * point and token are strings. There are no setters.
 */
public class SimpleBaseEntity {
    private String point;
    private String token;

    public String getPoint() {
        return point;
    }

    public String getToken() {
        return token;
    }
}
