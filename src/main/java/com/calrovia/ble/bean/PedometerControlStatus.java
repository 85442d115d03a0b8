package com.calrovia.ble.bean;

public class PedometerControlStatus {
    private int workStaus;

    /**
     * Returns the stored int as is; 0 until written.
     */
    public int getWorkStaus() {
        return workStaus;
    }
}
