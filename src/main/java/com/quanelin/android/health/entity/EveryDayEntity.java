package com.quanelin.android.health.entity;

import java.io.Serializable;

/**
 * 每一天页面的数据，各项为最近一次的测量结果
 */
public class EveryDayEntity implements Serializable {
    /**
     * Serializable, and every nested bean implements Serializable as well. A non-serializable
     * member that is non-null would make serializing this class fail.
     */
    private BloodLipidBean bloodLipid;
    private BloodOxygenBean bloodOxygen;
    private BloodPressBean bloodPress;
    private BloodSugarBean bloodSugar;
    /**
     * Unlike the other members, this field and its getter keep the Bean suffix.
     */
    private EcgBean ecgBean;
    private HbA1cBean hbA1c;
    private HeartRateBean heartRate;
    private PillowBean pillow;
    private SleepBean sleep;
    private SportBean sport;
    private TemperatureBean temperature;
    private UricAcidBean uricAcid;
    private WaistLineBean waistLine;
    private WeightBean weight;

    public BloodLipidBean getBloodLipid() {
        return bloodLipid;
    }

    public BloodOxygenBean getBloodOxygen() {
        return bloodOxygen;
    }

    public BloodPressBean getBloodPress() {
        return bloodPress;
    }

    public BloodSugarBean getBloodSugar() {
        return bloodSugar;
    }

    public EcgBean getEcgBean() {
        return ecgBean;
    }

    public HbA1cBean getHbA1c() {
        return hbA1c;
    }

    public HeartRateBean getHeartRate() {
        return heartRate;
    }

    public PillowBean getPillow() {
        return pillow;
    }

    public SleepBean getSleep() {
        return sleep;
    }

    public SportBean getSport() {
        return sport;
    }

    public TemperatureBean getTemperature() {
        return temperature;
    }

    public UricAcidBean getUricAcid() {
        return uricAcid;
    }

    public WaistLineBean getWaistLine() {
        return waistLine;
    }

    public WeightBean getWeight() {
        return weight;
    }

    /**
     * The only bean with setters. Each value has its own ...Type string beside the overall type.
     */
    public static class BloodLipidBean implements Serializable {
        private String tc;
        private String tg;
        private String ldl;
        private String hdl;
        private String type;
        private String tcType;
        private String tgType;
        private String ldlType;
        private String hdlType;

        public String getTc() {
            return tc;
        }

        public void setTc(String tc) {
            this.tc = tc;
        }

        public String getTg() {
            return tg;
        }

        public void setTg(String tg) {
            this.tg = tg;
        }

        public String getLdl() {
            return ldl;
        }

        public void setLdl(String ldl) {
            this.ldl = ldl;
        }

        public String getHdl() {
            return hdl;
        }

        public void setHdl(String hdl) {
            this.hdl = hdl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTcType() {
            return tcType;
        }

        public void setTcType(String tcType) {
            this.tcType = tcType;
        }

        public String getTgType() {
            return tgType;
        }

        public void setTgType(String tgType) {
            this.tgType = tgType;
        }

        public String getLdlType() {
            return ldlType;
        }

        public void setLdlType(String ldlType) {
            this.ldlType = ldlType;
        }

        public String getHdlType() {
            return hdlType;
        }

        public void setHdlType(String hdlType) {
            this.hdlType = hdlType;
        }
    }

    /**
     * All readings are strings, so callers parse them and must handle null.
     */
    public static class BloodOxygenBean implements Serializable {
        private String spo2;
        private String pr;
        private String pi;
        private String type;
        private String description;

        public String getSpo2() {
            return spo2;
        }

        public String getPr() {
            return pr;
        }

        public String getPi() {
            return pi;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class BloodPressBean implements Serializable {
        private String highPress;
        private String lowPress;
        private String pulse;
        private String type;
        private String description;

        public String getHighPress() {
            return highPress;
        }

        public String getLowPress() {
            return lowPress;
        }

        public String getPulse() {
            return pulse;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class BloodSugarBean implements Serializable {
        private String bloodSugar;
        private String emptyBloodSugar;
        private String type;
        private String description;

        public String getBloodSugar() {
            return bloodSugar;
        }

        public String getEmptyBloodSugar() {
            return emptyBloodSugar;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class EcgBean implements Serializable {
        private String heartRate;
        private String result;
        private String type;
        private String description;

        public String getHeartRate() {
            return heartRate;
        }

        public String getResult() {
            return result;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class HbA1cBean implements Serializable {
        private String hbA1c;
        private String type;
        private String description;

        public String getHbA1c() {
            return hbA1c;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class HeartRateBean implements Serializable {
        private String heartRate;
        private String type;
        private String description;

        public String getHeartRate() {
            return heartRate;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Has no fields, so it carries no reading.
     */
    public static class PillowBean implements Serializable {
    }

    /**
     * Has point and recordDate in place of description. progress is a string.
     */
    public static class SleepBean implements Serializable {
        private String sleepTime;
        private String sleepGoal;
        private String progress;
        private String deepSleep;
        private String lightSleep;
        private String dreamTime;
        private String asleepTime;
        private String awakeTime;
        private String type;
        private String point;
        private String recordDate;

        public String getSleepTime() {
            return sleepTime;
        }

        public String getSleepGoal() {
            return sleepGoal;
        }

        public String getProgress() {
            return progress;
        }

        public String getDeepSleep() {
            return deepSleep;
        }

        public String getLightSleep() {
            return lightSleep;
        }

        public String getDreamTime() {
            return dreamTime;
        }

        public String getAsleepTime() {
            return asleepTime;
        }

        public String getAwakeTime() {
            return awakeTime;
        }

        public String getType() {
            return type;
        }

        public String getPoint() {
            return point;
        }

        public String getRecordDate() {
            return recordDate;
        }
    }

    /**
     * Like SleepBean, it has progress, point and recordDate, and every value is a string.
     */
    public static class SportBean implements Serializable {
        private String runSteps;
        private String runGoal;
        private String runDistance;
        private String progress;
        private String activeCalories;
        private String type;
        private String point;
        private String recordDate;

        public String getRunSteps() {
            return runSteps;
        }

        public String getRunGoal() {
            return runGoal;
        }

        public String getRunDistance() {
            return runDistance;
        }

        public String getProgress() {
            return progress;
        }

        public String getActiveCalories() {
            return activeCalories;
        }

        public String getType() {
            return type;
        }

        public String getPoint() {
            return point;
        }

        public String getRecordDate() {
            return recordDate;
        }
    }

    /**
     * normalRange is a plain string that is shown or parsed by callers.
     */
    public static class TemperatureBean implements Serializable {
        private String temperature;
        private String normalRange;
        private String type;
        private String description;

        public String getTemperature() {
            return temperature;
        }

        public String getNormalRange() {
            return normalRange;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class UricAcidBean implements Serializable {
        private String uricAcid;
        private String normalRange;
        private String type;
        private String description;

        public String getUricAcid() {
            return uricAcid;
        }

        public String getNormalRange() {
            return normalRange;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class WaistLineBean implements Serializable {
        private String waistline;
        private String normalRange;
        private String type;
        private String description;

        public String getWaistline() {
            return waistline;
        }

        public String getNormalRange() {
            return normalRange;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Most values are paired with a ...State string. weight, bodily, fatControl, muscularControl
     * and grade have no pair.
     */
    public static class WeightBean implements Serializable {
        private String weight;
        private String bmi;
        private String bf;
        private String water;
        private String muscle;
        private String bone;
        private String bmr;
        private String bodyAge;
        private String infat;
        private String sfat;
        private String type;
        private String description;
        private String bfState;
        private String bmiState;
        private String bmrState;
        private String bodyAgeState;
        private String boneState;
        private String infatState;
        private String muscleState;
        private String sfatState;
        private String waterState;
        private String bodily;
        private String fatControl;
        private String fatMass;
        private String fatMassState;
        private String ffm;
        private String ffmState;
        private String grade;
        private String muscleMass;
        private String muscleMassState;
        private String muscularControl;
        private String protein;
        private String proteinState;
        private String skeletalMuscle;
        private String skeletalMuscleState;

        public String getWeight() {
            return weight;
        }

        public String getBmi() {
            return bmi;
        }

        public String getBf() {
            return bf;
        }

        public String getWater() {
            return water;
        }

        public String getMuscle() {
            return muscle;
        }

        public String getBone() {
            return bone;
        }

        public String getBmr() {
            return bmr;
        }

        public String getBodyAge() {
            return bodyAge;
        }

        public String getInfat() {
            return infat;
        }

        public String getSfat() {
            return sfat;
        }

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public String getBfState() {
            return bfState;
        }

        public String getBmiState() {
            return bmiState;
        }

        public String getBmrState() {
            return bmrState;
        }

        public String getBodyAgeState() {
            return bodyAgeState;
        }

        public String getBoneState() {
            return boneState;
        }

        public String getInfatState() {
            return infatState;
        }

        public String getMuscleState() {
            return muscleState;
        }

        public String getSfatState() {
            return sfatState;
        }

        public String getWaterState() {
            return waterState;
        }

        public String getBodily() {
            return bodily;
        }

        public String getFatControl() {
            return fatControl;
        }

        public String getFatMass() {
            return fatMass;
        }

        public String getFatMassState() {
            return fatMassState;
        }

        public String getFfm() {
            return ffm;
        }

        public String getFfmState() {
            return ffmState;
        }

        public String getGrade() {
            return grade;
        }

        public String getMuscleMass() {
            return muscleMass;
        }

        public String getMuscleMassState() {
            return muscleMassState;
        }

        public String getMuscularControl() {
            return muscularControl;
        }

        public String getProtein() {
            return protein;
        }

        public String getProteinState() {
            return proteinState;
        }

        public String getSkeletalMuscle() {
            return skeletalMuscle;
        }

        public String getSkeletalMuscleState() {
            return skeletalMuscleState;
        }
    }
}
