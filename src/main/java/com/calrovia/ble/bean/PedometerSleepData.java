package com.calrovia.ble.bean;

import java.util.List;
import java.util.ArrayList;

public class PedometerSleepData {
    private String broadcastId;
    private long utc;
    private int deltaUtc;
    private int remainCount;
    private List<Integer> sleeps;

    /**
     * Creates the list on first add, so getSleeps returns null until then; a null value is stored
     * as an element.
     */
    public void addSleeps(Integer value) {
        if (sleeps == null) {
            sleeps = new ArrayList<Integer>();
        }
        sleeps.add(value);
    }

    @Override
    public String toString() {
        // Prints sleeps=null before the first addSleeps.
        return "PedometerSleepData [broadcastId=" + broadcastId + ", utc=" + utc + ", deltaUtc=" + deltaUtc
                + ", remainCount=" + remainCount + ", sleeps=" + sleeps + "]";
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public int getDeltaUtc() {
        return deltaUtc;
    }

    public void setDeltaUtc(int deltaUtc) {
        this.deltaUtc = deltaUtc;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    /**
     * Returns the live list, not a copy; edits by the caller change this object.
     */
    public List<Integer> getSleeps() {
        return sleeps;
    }
}
