package com.quanelin.android.health.entity;

/**
 * Holds only keywords, which is null unless set reflectively.
 */
public class SearchRegimenRecipesEntity {
    private String keywords;

    public String getKeywords() {
        return keywords;
    }
}
