// Stand-in for the fat scale vendor's body-composition algorithm, from published formulas.
package com.calrovia.weight.algorithm;

/**
 * Body composition from weight, height, age, sex and the scale's impedance. Fat-free mass from
 * the impedance (Sun et al. 2003); without impedance, body fat from the BMI (Deurenberg 1991).
 * Skeletal muscle: Janssen et al. 2000; basal metabolism: Katch-McArdle.
 */
public class LSWeightAlgorithm {

    public static WeightStatus calculateWeight(double weight, double heightMeters, int age, boolean isMale, double impedance) {
        WeightStatus s = new WeightStatus();
        if (weight <= 0 || heightMeters <= 0) {
            return s;
        }
        double heightCm = heightMeters * 100;
        double sex = isMale ? 1 : 0;
        s.bmi = weight / (heightMeters * heightMeters);
        if (impedance > 0) {
            double index = heightCm * heightCm / impedance;
            s.ffm = isMale ? -10.68 + 0.65 * index + 0.26 * weight + 0.02 * impedance
                    : -9.53 + 0.69 * index + 0.17 * weight + 0.02 * impedance;
            s.ffm = Math.max(0.3 * weight, Math.min(s.ffm, 0.97 * weight));
            s.pbf = (weight - s.ffm) / weight * 100;
            s.skeletonMuscle = Math.max(0, index * 0.401 + 3.825 * sex - 0.071 * age + 5.102);
        } else {
            s.pbf = Math.max(3, Math.min(1.2 * s.bmi + 0.23 * age - 10.8 * sex - 5.4, 60));
            s.ffm = weight * (1 - s.pbf / 100);
            s.skeletonMuscle = s.ffm * 0.5;
        }
        s.bfm = weight - s.ffm;
        double waterKg = 0.73 * s.ffm;
        s.water = waterKg / weight * 100;
        s.bone = 0.055 * s.ffm;
        s.muscle = s.ffm - s.bone;
        s.rateOfMuscle = s.muscle / weight * 100;
        s.protein = Math.max(0, s.ffm - waterKg - s.bone) / weight * 100;
        s.basalMetabolism = 370 + 21.6 * s.ffm;
        double idealPbf = isMale ? 15 : 23;
        s.fatControl = weight * idealPbf / 100 - s.bfm;
        s.visceralFat = Math.max(1, Math.min(30, Math.round((s.pbf - idealPbf) / 2 + (age - 20) / 10.0 + 5)));
        s.bodyAge = (int) Math.round(Math.max(18, age + (s.pbf - idealPbf) / 2 + (s.bmi - 22) / 2));
        s.bodyScore = (int) Math.round(Math.max(50, Math.min(100, 100 - 1.5 * Math.abs(s.pbf - idealPbf) - 2 * Math.abs(s.bmi - 22))));
        int fatLevel = s.pbf < idealPbf - 5 ? 0 : s.pbf <= idealPbf + 5 ? 1 : 2;
        double idealMuscleRate = isMale ? 75 : 65;
        int muscleLevel = s.rateOfMuscle < idealMuscleRate - 5 ? 0 : s.rateOfMuscle <= idealMuscleRate + 5 ? 1 : 2;
        // 1-3 high fat (low, normal, high muscle), 4-6 normal fat, 7-9 low fat
        s.bodyType = (2 - fatLevel) * 3 + muscleLevel + 1;
        return s;
    }
}
