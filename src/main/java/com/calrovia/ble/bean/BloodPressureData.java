package com.calrovia.ble.bean;

/**
 * Plain holder: setters store values as given, with no range or unit check, and numbers stay 0
 * until set.
 */
public class BloodPressureData {
    private float systolic;
    private float diastolic;
    private float meanArterialPressure;
    private float pulseRate;
    private int userId;
    private long utc;
    /**
     * utc and date are set separately, so nothing keeps them in step.
     */
    private String date;
    /**
     * A free string; the pressure fields are never converted to or from it.
     */
    private String deviceSelectedUnit;
    /**
     * Null until set, so readers must allow for no status.
     */
    private BPMeasurementStatus measurementStatus;
    private int battery;
    private String broadcastId;
    /**
     * broadcastId, deviceId and deviceSn are independent identifiers; setting one fills none of
     * the others.
     */
    private String deviceId;
    private String deviceSn;

    public float getSystolic() {
        return systolic;
    }

    public void setSystolic(float systolic) {
        this.systolic = systolic;
    }

    public float getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(float diastolic) {
        this.diastolic = diastolic;
    }

    public float getMeanArterialPressure() {
        return meanArterialPressure;
    }

    public void setMeanArterialPressure(float meanArterialPressure) {
        this.meanArterialPressure = meanArterialPressure;
    }

    public float getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(float pulseRate) {
        this.pulseRate = pulseRate;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDeviceSelectedUnit() {
        return deviceSelectedUnit;
    }

    public void setDeviceSelectedUnit(String deviceSelectedUnit) {
        this.deviceSelectedUnit = deviceSelectedUnit;
    }

    public BPMeasurementStatus getMeasurementStatus() {
        return measurementStatus;
    }

    public void setMeasurementStatus(BPMeasurementStatus measurementStatus) {
        this.measurementStatus = measurementStatus;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
