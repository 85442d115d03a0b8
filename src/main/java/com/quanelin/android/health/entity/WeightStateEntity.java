/*
 * Carries one body-composition result whose readings, states, descriptions and identifiers are all
 * Strings. An instance is built in one of two ways: the 19-argument constructor fills the reading
 * fields plus uploadType, and the no-argument constructor leaves everything null. After
 * construction only eight fields have setters: description, point, type, id, height, weight,
 * userId and bmi. All other fields can only be read from outside and keep the constructor's value,
 * or null, unless assigned by reflection.
 */
package com.quanelin.android.health.entity;

/**
 * Equality is Object's identity because equals and hashCode are not overridden, so two results
 * with identical strings compare unequal.
 */
public class WeightStateEntity {
    /**
     * A single free-text field, independent of the per-measure Description fields declared further
     * down.
     */
    private String description;

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    private String id;
    /**
     * recordDate has only a getter and is not a constructor argument. It is null on both
     * construction paths unless set by reflection.
     */
    private String recordDate;
    private String bmr;
    private String protein;
    private String bodily;
    private String skeletalMuscle;
    private String weight;
    private String ffm;
    private String fatControl;

    /**
     * The State fields read by these getters have no setters and are not constructor arguments.
     * Each returns null unless the field was assigned by reflection.
     */
    public String getWaterState() {
        return waterState;
    }

    public String getBoneState() {
        return boneState;
    }

    public String getBmrState() {
        return bmrState;
    }

    public String getMuscleState() {
        return muscleState;
    }

    public String getBmiState() {
        return bmiState;
    }

    public String getSfatState() {
        return sfatState;
    }

    public String getBfState() {
        return bfState;
    }

    public String getBodyAgeState() {
        return bodyAgeState;
    }

    public String getInfatState() {
        return infatState;
    }

    private String water;
    private String grade;
    private String bodyAge;
    private String muscleMass;
    private String muscularControl;
    private String bf;
    private String muscle;
    /**
     * point is one of the few fields with both a getter and a setter, so it can change after
     * construction.
     */
    private String point;
    private String fatMass;
    private String bone;
    private String infat;
    private String bmi;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String waterState;
    private String boneState;
    private String bmrState;
    private String muscleState;
    private String bmiState;
    private String sfatState;
    private String bfState;
    private String bodyAgeState;
    private String infatState;
    private String type;
    /**
     * sfat has a getter only and is not a constructor argument. Unlike most readings, it is null
     * on both construction paths unless set reflectively.
     */
    private String sfat;
    private String skeletalMuscleState;
    /**
     * userId can be set through setUserId, but refId has only a getter. refId therefore stays null
     * unless assigned by reflection.
     */
    private String userId;
    private String fatMassState;
    private String refId;
    private String age;
    private String bodyAgeDescription;
    private String bfDescription;
    private String skeletalMuscleDescription;
    private String muscleDescription;
    private String waterDescription;
    private String muscleMassDescription;
    private String boneDescription;
    private String bmrDescription;
    private String infatDescription;


    private String fatControlState;
    private String muscularControlState;
    private String uploadType;
    private String proteinState;
    private String ffmDescription;
    private String fatMassDescription;
    private String muscleMassState;
    private String ffmState;
    private String sfatDescription;
    private String proteinDescription;

    public String getSkeletalMuscleDescription() {
        return skeletalMuscleDescription;
    }

    public String getMuscleDescription() {
        return muscleDescription;
    }

    public String getBmr() {
        return bmr;
    }

    /**
     * score is never assigned anywhere in this class, so this returns null unless the field was
     * set reflectively.
     */
    public String getScore() {
        return score;
    }

    public String getBfDescription() {
        return bfDescription;
    }

    public String getProtein() {
        return protein;
    }

    public String getBodily() {
        return bodily;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkeletalMuscle() {
        return skeletalMuscle;
    }

    public String getBmrDescription() {
        return bmrDescription;
    }

    /**
     * height is not a constructor argument. It stays null until setHeight is called.
     */
    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getMuscleMassDescription() {
        return muscleMassDescription;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getMuscleMassState() {
        return muscleMassState;
    }

    public String getFfm() {
        return ffm;
    }

    public String getProteinDescription() {
        return proteinDescription;
    }

    public String getFatControl() {
        return fatControl;
    }

    public String getWater() {
        return water;
    }

    public String getInfat() {
        return infat;
    }

    public String getBoneDescription() {
        return boneDescription;
    }

    public String getInfatDescription() {
        return infatDescription;
    }

    public String getGrade() {
        return grade;
    }

    public String getBodyAge() {
        return bodyAge;
    }

    public String getWaterDescription() {
        return waterDescription;
    }

    public String getMuscleMass() {
        return muscleMass;
    }

    public String getMuscularControl() {
        return muscularControl;
    }

    public String getBf() {
        return bf;
    }

    public String getGender() {
        return gender;
    }

    public String getBodyAgeDescription() {
        return bodyAgeDescription;
    }

    public String getFatControlState() {
        return fatControlState;
    }

    public String getMuscle() {
        return muscle;
    }

    public String getMuscularControlState() {
        return muscularControlState;
    }

    public String getUploadType() {
        return uploadType;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getFfmDescription() {
        return ffmDescription;
    }

    public String getFfmState() {
        return ffmState;
    }

    public String getProteinState() {
        return proteinState;
    }

    public String getSfatDescription() {
        return sfatDescription;
    }

    public String getFatMass() {
        return fatMass;
    }

    public String getFatMassDescription() {
        return fatMassDescription;
    }

    public String getBone() {
        return bone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSkeletalMuscleState() {
        return skeletalMuscleState;
    }

    public String getSfat() {
        return sfat;
    }

    public String getFatMassState() {
        return fatMassState;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * These fields are declared after their getters, which Java allows. height can be set through
     * setHeight, but score and gender have neither a setter nor a constructor parameter.
     */
    private String height;
    private String score;
    private String gender;


    public String getAge() {
        return age;
    }

    public String getBmi() {
        return bmi;
    }

    /**
     * Overwrites any bmi given to the constructor. The last call wins, and null clears it.
     */
    public void setBmi(String bmi) {
        this.bmi = bmi;
    }


    /**
     * Copies each argument into the field of the same name, in this order: bmr, protein, bodily,
     * skeletalMuscle, weight, ffm, fatControl, water, grade, bodyAge, muscleMass, muscularControl,
     * bf, muscle, uploadType, fatMass, bone, infat, bmi. Every parameter is a String, so swapping
     * two arguments still compiles and silently stores each value under the other name. Null
     * arguments are stored as null, and every field not in this list stays null.
     */
    public WeightStateEntity(final String bmr, final String protein, final String bodily, final String skeletalMuscle, final String weight, final String ffm,
                             final String fatControl, final String water, final String grade, final String bodyAge, final String muscleMass, final String muscularControl, final String bf,
                             final String muscle, final String uploadType, final String fatMass, final String bone, final String infat, final String bmi){
        this.bmr = bmr;
        this.protein = protein;
        this.bodily = bodily;
        this.skeletalMuscle = skeletalMuscle;
        this.weight = weight;
        this.ffm = ffm;
        this.fatControl = fatControl;
        this.water = water;
        this.grade = grade;
        this.bodyAge = bodyAge;
        this.muscleMass = muscleMass;
        this.muscularControl = muscularControl;
        this.bf = bf;
        this.muscle = muscle;
        this.uploadType = uploadType;
        this.fatMass = fatMass;
        this.bone = bone;
        this.infat = infat;
        this.bmi = bmi;
    }
    /**
     * Leaves every field null. Afterwards only the eight fields with setters can be given values
     * through methods.
     */
    public WeightStateEntity(){

    }

}
