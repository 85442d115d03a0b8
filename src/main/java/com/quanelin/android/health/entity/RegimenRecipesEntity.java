package com.quanelin.android.health.entity;

/**
 * Read-only id and name pair. Both stay null unless set reflectively.
 */
public class RegimenRecipesEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
