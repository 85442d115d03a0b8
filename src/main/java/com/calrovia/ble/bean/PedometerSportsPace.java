package com.calrovia.ble.bean;

import java.util.List;

public class PedometerSportsPace {
    private List<Integer> paces;

    public List<Integer> getPaces() {
        return paces;
    }

    /**
     * Stores the list reference itself, not a copy.
     */
    public void setPaces(List<Integer> paces) {
        this.paces = paces;
    }
}
