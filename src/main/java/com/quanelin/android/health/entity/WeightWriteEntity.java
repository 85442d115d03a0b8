/*
 * Holds a set of state labels plus type, point and description as Strings, with weight and bmi as
 * primitive doubles. Each field has a plain getter and setter with no checks. The doubles start at
 * 0.0 rather than null, so an unset weight cannot be told apart from an explicit zero.
 */
package com.quanelin.android.health.entity;

public class WeightWriteEntity {

    private String type;
    private String waterState;
    private String boneState;
    private String bmrState;
    private String muscleState;
    private String bmiState;
    private String sfatState;
    private String bfState;
    private String bodyAgeState;
    private String infatState;
    private String point;
    private String description;
    /**
     * Unlike the String bmi and weight of the other entities here, these are doubles. Copying a
     * value across needs a conversion such as Double.parseDouble("22.5"), which yields 22.5 and
     * throws on null or non-numeric text.
     */
    private double bmi;
    private double weight;

    public double getWeight() { return weight ;}

    public void setWeight(double weight) { this.weight = weight; }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public String getWaterState() {
        return waterState;
    }

    public void setWaterState(String waterState) {
        this.waterState = waterState;
    }

    public String getBoneState() {
        return boneState;
    }

    public void setBoneState(String boneState) {
        this.boneState = boneState;
    }

    public String getBmrState() {
        return bmrState;
    }

    public void setBmrState(String bmrState) {
        this.bmrState = bmrState;
    }

    public String getMuscleState() {
        return muscleState;
    }

    public void setMuscleState(String muscleState) {
        this.muscleState = muscleState;
    }

    public String getBmiState() {
        return bmiState;
    }

    public void setBmiState(String bmiState) {
        this.bmiState = bmiState;
    }

    public String getSfatState() {
        return sfatState;
    }

    public void setSfatState(String sfatState) {
        this.sfatState = sfatState;
    }

    public String getBfState() {
        return bfState;
    }

    public void setBfState(String bfState) {
        this.bfState = bfState;
    }

    public String getBodyAgeState() {
        return bodyAgeState;
    }

    public void setBodyAgeState(String bodyAgeState) {
        this.bodyAgeState = bodyAgeState;
    }

    public String getInfatState() {
        return infatState;
    }

    public void setInfatState(String infatState) {
        this.infatState = infatState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPoint() {
        return point;
    }

    /**
     * point is text here, not a number. It is stored exactly as given, with no range check.
     */
    public void setPoint(String point) {
        this.point = point;
    }
}
