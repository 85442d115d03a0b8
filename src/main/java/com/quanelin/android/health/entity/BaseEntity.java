package com.quanelin.android.health.entity;

/**
 * 服务器返回的通用结构：{code:"200", description, detail}
 */
public class BaseEntity<T> {
    /**
     * code is compared as text, such as "200", not as a number. detail may be null.
     */
    private String code;
    private String description;
    private T detail;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getDetail() {
        return detail;
    }

    public void setDetail(T detail) {
        this.detail = detail;
    }
}
