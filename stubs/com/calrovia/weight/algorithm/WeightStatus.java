// Stand-in for the fat scale vendor's body-composition result (com.calrovia.weight.algorithm).
package com.calrovia.weight.algorithm;

/**
 * Body composition: masses in kg, rates in % of weight, basal metabolism in kcal, visceral fat
 * as a level, body type 1 (hidden obese) to 9 (very muscular).
 */
public class WeightStatus {
    double bmi;
    double pbf;
    double bfm;
    double ffm;
    double water;
    double muscle;
    double rateOfMuscle;
    double skeletonMuscle;
    double bone;
    double protein;
    double basalMetabolism;
    double visceralFat;
    double fatControl;
    int bodyAge;
    int bodyScore;
    int bodyType;

    public double getBmi() {
        return bmi;
    }

    public double getPbf() {
        return pbf;
    }

    public double getBfm() {
        return bfm;
    }

    public double getFfm() {
        return ffm;
    }

    public double getWater() {
        return water;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getRateOfMuscle() {
        return rateOfMuscle;
    }

    public double getSkeletonMuscle() {
        return skeletonMuscle;
    }

    public double getBone() {
        return bone;
    }

    public double getProtein() {
        return protein;
    }

    public double getBasalMetabolism() {
        return basalMetabolism;
    }

    public double getVisceralFat() {
        return visceralFat;
    }

    public double getFatControl() {
        return fatControl;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public int getBodyScore() {
        return bodyScore;
    }

    public int getBodyType() {
        return bodyType;
    }

    @Override
    public String toString() {
        return "WeightStatus{bmi=" + bmi + ", pbf=" + pbf + ", bfm=" + bfm + ", ffm=" + ffm + ", water=" + water
                + ", muscle=" + muscle + ", rateOfMuscle=" + rateOfMuscle + ", skeletonMuscle=" + skeletonMuscle
                + ", bone=" + bone + ", protein=" + protein + ", basalMetabolism=" + basalMetabolism
                + ", visceralFat=" + visceralFat + ", fatControl=" + fatControl + ", bodyAge=" + bodyAge
                + ", bodyScore=" + bodyScore + ", bodyType=" + bodyType + "}";
    }
}
