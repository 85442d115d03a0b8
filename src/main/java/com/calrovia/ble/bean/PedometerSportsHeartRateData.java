package com.calrovia.ble.bean;

import java.util.List;

public class PedometerSportsHeartRateData {
    private List<Integer> heartRates;

    public List<Integer> getHeartRates() {
        return heartRates;
    }

    /**
     * Stores the list reference itself, not a copy.
     */
    public void setHeartRates(List<Integer> heartRates) {
        this.heartRates = heartRates;
    }
}
