package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.PedometerTargetState;

/**
 * User profile and weekly targets for a pedometer; every field is plain storage with no checks or
 * conversions.
 */
public class PedometerUserInfo {
    private String macAddress;
    private String deviceId;
    private String productModel;
    private byte[] data;
    private float weight;
    private float height;
    private int age;
    private SexType userGender;
    private boolean athlete;
    private byte productUserNumber;
    private int previousDeviceSteps;
    private int weekStart;
    private PedometerTargetState targetState;
    private int weekTargetSteps;
    private float weekTargetCalories;
    private float weekTargetDistance;
    private float weekTargetExerciseAmount;
    private boolean clearData;
    private boolean enableHeartRateDetect;
    private String disableDetectStartTime;
    private String disableDetectEndTime;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProductModel() {
        return productModel;
    }

    /**
     * Returns the stored array itself; edits by the caller change this object.
     */
    public byte[] getData() {
        return data;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setUserGender(SexType userGender) {
        this.userGender = userGender;
    }

    public void setAthlete(boolean athlete) {
        this.athlete = athlete;
    }

    /**
     * Takes a byte, so an int must be cast and values above 127 wrap: (byte) 200 is -56.
     */
    public void setProductUserNumber(byte productUserNumber) {
        this.productUserNumber = productUserNumber;
    }

    public void setPreviousDeviceSteps(int previousDeviceSteps) {
        this.previousDeviceSteps = previousDeviceSteps;
    }

    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
    }

    /**
     * Null until setTargetState is called.
     */
    public PedometerTargetState getTargetState() {
        return targetState;
    }

    public void setTargetState(PedometerTargetState targetState) {
        this.targetState = targetState;
    }

    public int getWeekTargetSteps() {
        return weekTargetSteps;
    }

    public void setWeekTargetSteps(int weekTargetSteps) {
        this.weekTargetSteps = weekTargetSteps;
    }

    public float getWeekTargetCalories() {
        return weekTargetCalories;
    }

    public float getWeekTargetDistance() {
        return weekTargetDistance;
    }

    public float getWeekTargetExerciseAmount() {
        return weekTargetExerciseAmount;
    }

    public boolean isClearData() {
        return clearData;
    }

    /**
     * Only a flag; setting it clears nothing by itself.
     */
    public void setClearData(boolean clearData) {
        this.clearData = clearData;
    }

    public boolean isEnableHeartRateDetect() {
        return enableHeartRateDetect;
    }

    public void setEnableHeartRateDetect(boolean enableHeartRateDetect) {
        this.enableHeartRateDetect = enableHeartRateDetect;
    }

    /**
     * Both times are kept as strings exactly as passed; nothing here parses them or orders start
     * before end.
     */
    public String getDisableDetectStartTime() {
        return disableDetectStartTime;
    }

    public void setDisableDetectStartTime(String disableDetectStartTime) {
        this.disableDetectStartTime = disableDetectStartTime;
    }

    public String getDisableDetectEndTime() {
        return disableDetectEndTime;
    }

    public void setDisableDetectEndTime(String disableDetectEndTime) {
        this.disableDetectEndTime = disableDetectEndTime;
    }
}
