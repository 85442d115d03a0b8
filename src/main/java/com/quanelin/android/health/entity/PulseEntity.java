/*
 * Pairs a String gt with an int gv. The defaults are an empty string and 0, which the two-argument
 * constructor replaces, null included.
 */
package com.quanelin.android.health.entity;

public class PulseEntity {
    private String gt = "";
    private int gv = 0;

    public PulseEntity(String gt, int gv) {
        super();
        this.gt = gt;
        this.gv = gv;
    }

    public PulseEntity() {
        super();
    }

    public String getGt() {
        return gt;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public int getGv() {
        return gv;
    }

    public void setGv(int gv) {
        this.gv = gv;
    }
}
