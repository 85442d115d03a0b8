package com.quanelin.android.health.entity;

/**
 * Name and type pair. type is kept as text, not an enum.
 */
public class NewsTypeEntity {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
