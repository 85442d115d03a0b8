package com.calrovia.ble.bean;

public class PedometerInfo {
    private int measurementDataSize;

    public int getMeasurementDataSize() {
        return measurementDataSize;
    }

    /**
     * Stored as passed; nothing here rejects a negative size.
     */
    public void setMeasurementDataSize(int measurementDataSize) {
        this.measurementDataSize = measurementDataSize;
    }
}
