package com.quanelin.android.health.db;

/**
 * 手环同步数据（JSON）
 */
public class FitbandTableItem {
    private int id;
    /**
     * sport, sleep and pulse hold JSON as text; nothing here parses or checks it.
     */
    private String sport;
    private String sleep;
    private String pulse;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getPulse() {
        return pulse;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }
}
