package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;

/**
 * Profile of one user on a scale. sex stays null until set, so reading its command through
 * getSex() needs a null check first.
 */
public class WeightUserInfo {
    private String macAddress;
    private String deviceId;
    private int productUserNumber;
    private SexType sex;
    private int age;
    private float height;
    private float weight;
    private boolean athlete;
    private int athleteActivityLevel;
    private UnitType unit;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * deviceId has no setter in this class, so on a plain new instance it reads null.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The user number is kept as given, with no range check here.
     */
    public void setProductUserNumber(int productUserNumber) {
        this.productUserNumber = productUserNumber;
    }

    public int getProductUserNumber() {
        return productUserNumber;
    }

    public SexType getSex() {
        return sex;
    }

    public void setSex(SexType sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public boolean isAthlete() {
        return athlete;
    }

    public void setAthlete(boolean athlete) {
        this.athlete = athlete;
    }

    public int getAthleteActivityLevel() {
        return athleteActivityLevel;
    }

    public void setAthleteActivityLevel(int athleteActivityLevel) {
        this.athleteActivityLevel = athleteActivityLevel;
    }

    public void setUnit(UnitType unit) {
        this.unit = unit;
    }
}
