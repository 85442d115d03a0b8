package com.quanelin.android.health.entity;

/**
 * 医生职称/科室筛选项
 */
public class DoctorTitleDeparmentEntity {
    /**
     * code and selected are set only through the constructor and have no getters.
     */
    private String text;
    private String value;
    private String code;
    private boolean selected;

    public DoctorTitleDeparmentEntity(String text, String value, String code, boolean selected) {
        this.text = text;
        this.value = value;
        this.code = code;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
