package com.quanelin.android.health.entity;

public class PriceListItemEntity {
    private String price;
    private String title;
    /**
     * checked defaults to false and is the only mutable field, so selection can change while price
     * and title cannot.
     */
    private boolean checked;

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
