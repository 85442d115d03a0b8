/*
 * Groups a String gtime with a list of PulseEntity readings. Both start non-null (an empty string
 * and an empty ArrayList), but the setters accept null, and the list is stored and returned by
 * reference.
 */
package com.quanelin.android.health.entity;

import java.util.ArrayList;
import java.util.List;

public class PulseSleepEntity {
    private String gtime = "";
    private List<PulseEntity> heartRates = new ArrayList<PulseEntity>();

    public PulseSleepEntity() {
        super();
    }

    public String getGtime() {
        return gtime;
    }

    public void setGtime(String gtime) {
        this.gtime = gtime;
    }

    public List<PulseEntity> getHeartRates() {
        return heartRates;
    }

    public void setHeartRates(List<PulseEntity> heartRates) {
        this.heartRates = heartRates;
    }
}
