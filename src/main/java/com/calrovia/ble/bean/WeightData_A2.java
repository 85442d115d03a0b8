package com.calrovia.ble.bean;

/**
 * A2 weight-scale measurement.
 */
public class WeightData_A2 {
    private String broadcastId;
    private String deviceId;
    private String deviceSn;
    /**
     * date is kept as a string as passed; nothing here parses or checks it.
     */
    private String date;
    /**
     * Numeric fields start at 0 or 0.0, so an unset value reads the same as a measured zero.
     */
    private double weight;
    /**
     * userNo is stored as given, with no range check.
     */
    private int userNo;
    private double resistance_2;
    private double bodyFatRatio;
    private double bodyWaterRatio;
    private double muscleMassRatio;
    private double boneDensity;
    private double basalMetabolism;
    /**
     * Both status fields are raw ints with no mapping here.
     */
    private int impedanceStatus;
    private int weightStatus;
    /**
     * Set only by setHasAppendMeasurement; false by default.
     */
    private boolean hasAppendMeasurement;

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

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public double getResistance_2() {
        return resistance_2;
    }

    public void setResistance_2(double resistance_2) {
        this.resistance_2 = resistance_2;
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

    public int getImpedanceStatus() {
        return impedanceStatus;
    }

    public void setImpedanceStatus(int impedanceStatus) {
        this.impedanceStatus = impedanceStatus;
    }

    public int getWeightStatus() {
        return weightStatus;
    }

    public void setWeightStatus(int weightStatus) {
        this.weightStatus = weightStatus;
    }

    public boolean isHasAppendMeasurement() {
        return hasAppendMeasurement;
    }

    public void setHasAppendMeasurement(boolean hasAppendMeasurement) {
        this.hasAppendMeasurement = hasAppendMeasurement;
    }
}
