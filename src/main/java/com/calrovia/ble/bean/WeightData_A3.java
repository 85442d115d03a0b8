package com.calrovia.ble.bean;

/**
 * A3 weight/fat-scale measurement.
 */
public class WeightData_A3 {
    private String broadcastId;
    private String deviceId;
    private String deviceSn;
    private String date;
    private long utc;
    private double weight;
    private double impedance;
    private int userId;
    private double bodyFatRatio;
    private double bodyWaterRatio;
    private double muscleMassRatio;
    private double boneDensity;
    private double basalMetabolism;
    private int impedanceStatus;
    private int weightStatus;
    private boolean appendMeasurement;

    /**
     * Status flags arrive as one byte per field; anything above 2 is out of range.
     */
    public int getImpedanceStatus(int status) {
        // 0, 1 and 2 pass through and 3 or more become 0. Negative input is not caught, so a byte
        // read without & 0xFF, such as 0xFF read as -1, comes back as -1.
        return status > 2 ? 0 : status;
    }

    /**
     * Same rule as the impedance status: 3 or more gives 0, and negatives pass unchanged.
     */
    public int getWeightStatus(int status) {
        return status > 2 ? 0 : status;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getImpedance() {
        return impedance;
    }

    public void setImpedance(double impedance) {
        this.impedance = impedance;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public double getBodyFatRatio() {
        return bodyFatRatio;
    }

    public void setBodyFatRatio(double bodyFatRatio) {
        this.bodyFatRatio = bodyFatRatio;
    }

    public double getBodyWaterRatio() {
        return bodyWaterRatio;
    }

    public void setBodyWaterRatio(double bodyWaterRatio) {
        this.bodyWaterRatio = bodyWaterRatio;
    }

    public double getMuscleMassRatio() {
        return muscleMassRatio;
    }

    public void setMuscleMassRatio(double muscleMassRatio) {
        this.muscleMassRatio = muscleMassRatio;
    }

    public double getBoneDensity() {
        return boneDensity;
    }

    public void setBoneDensity(double boneDensity) {
        this.boneDensity = boneDensity;
    }

    public double getBasalMetabolism() {
        return basalMetabolism;
    }

    public void setBasalMetabolism(double basalMetabolism) {
        this.basalMetabolism = basalMetabolism;
    }

    /**
     * Returns the stored value with no range check. The one-argument overload of the same name
     * does the clamping, so a raw status needs mapping before setImpedanceStatus.
     */
    public int getImpedanceStatus() {
        return impedanceStatus;
    }

    public void setImpedanceStatus(int impedanceStatus) {
        this.impedanceStatus = impedanceStatus;
    }

    /**
     * Like getImpedanceStatus(), this returns the value as it was set. Map raw input through
     * getWeightStatus(int) first.
     */
    public int getWeightStatus() {
        return weightStatus;
    }

    public void setWeightStatus(int weightStatus) {
        this.weightStatus = weightStatus;
    }

    public boolean isAppendMeasurement() {
        return appendMeasurement;
    }

    public void setAppendMeasurement(boolean appendMeasurement) {
        this.appendMeasurement = appendMeasurement;
    }
}
