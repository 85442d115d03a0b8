/*
 * Serializable holder for a single name, set through either the one-argument constructor or
 * setName; the no-argument constructor leaves it null.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;

public class TrendList implements Serializable {

    private String name;

    public TrendList(String name) {
        this.name = name;
    }

    public TrendList() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
