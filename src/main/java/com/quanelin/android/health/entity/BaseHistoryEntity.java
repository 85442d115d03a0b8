package com.quanelin.android.health.entity;

import java.util.List;

/**
 * 历史记录按日期分组：{date, data:[T]}
 */
public class BaseHistoryEntity<T> {
    /**
     * Records are grouped under date as a string, and data may be null.
     */
    private String date;
    private List<T> data;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
