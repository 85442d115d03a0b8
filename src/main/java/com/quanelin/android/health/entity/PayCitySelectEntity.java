package com.quanelin.android.health.entity;

import java.io.Serializable;

/**
 * Serializable city option. The no-argument constructor leaves every field null, and the
 * three-argument one sets id, text and provinceId at once.
 */
public class PayCitySelectEntity implements Serializable {
    private String id;
    private String text;
    private String provinceId;

    public PayCitySelectEntity() {
    }

    public PayCitySelectEntity(String id, String text, String provinceId) {
        this.id = id;
        this.text = text;
        this.provinceId = provinceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }
}
