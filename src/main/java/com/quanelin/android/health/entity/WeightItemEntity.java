/*
 * Holds one body-composition record as a mutable bean whose fields are all Strings that start out
 * null. It does no parsing, validation or derivation: whatever a caller or reflection puts in
 * comes back unchanged. Many measures appear as a group of a value field, a matching State field
 * and often a Description field, such as bone, boneState and boneDescription. The class never
 * keeps a group in step, so any member of a group may be null while the others are set. Only the
 * implicit no-argument constructor exists, so an instance starts empty and is then filled through
 * setters or by reflection.
 */
package com.quanelin.android.health.entity;

/**
 * Equality is Object's identity because equals and hashCode are not overridden. Two instances
 * holding identical strings therefore compare unequal, and a set or map keyed by this type matches
 * only the same reference.
 */
public class WeightItemEntity{

    /**
     * Kept as text like every other field. Nothing here checks it for null, emptiness or
     * uniqueness.
     */
    private String id;
    /**
     * Held as plain text with no format check. Sorting records by it compares strings, so order
     * matches time order only when every value uses the same zero-padded year-month-day layout.
     */
    private String recordDate;
    /**
     * Numeric readings kept as Strings, so any arithmetic needs a parse first. Null, empty or
     * non-numeric text such as "n/a" reaches that parser unchanged, and Double.parseDouble("n/a")
     * throws NumberFormatException.
     */
    private String weight;
    private String bmi;
    private String water;
    private String bone;
    private String muscle;
    private String infat;
    private String sfat;
    private String bf;
    private String bmr;
    private String bodyAge;
    /**
     * Each State field pairs with the reading of the same stem above. Setting water leaves
     * waterState as it was, so a stale state can sit beside a fresh reading.
     */
    private String waterState;
    private String boneState;
    private String muscleState;
    private String infatState;
    private String sfatState;
    private String bfState;
    private String bmiState;
    private String bmrState;
    private String bodyAgeState;
    private String type;
    private String bodyAgeDescription;
    /**
     * This field has a getter but no setter, and no member of the class assigns it. It therefore
     * stays null unless something sets it by reflection.
     */
    private String muscularControlDescription;
    public String getFatControlDescription() {
        return fatControlDescription;
    }

    /**
     * Like muscularControlDescription, this field can only be read from outside.
     * getFatControlDescription returns null unless a value arrives reflectively.
     */
    private String fatControlDescription;

    public String getMuscularControlDescription() {
        return muscularControlDescription;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Overwrites unconditionally, as every setter in this class does: the last call wins and
     * passing null clears the field.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A record-wide text kept apart from the per-measure Description fields. Setting it changes
     * none of them, and they do not change it.
     */
    private String description;


    public String getBodyAgeDescription() {
        return bodyAgeDescription;
    }

    public void setBodyAgeDescription(String bodyAgeDescription) {
        this.bodyAgeDescription = bodyAgeDescription;
    }

    public String getBfDescription() {
        return bfDescription;
    }

    public void setBfDescription(String bfDescription) {
        this.bfDescription = bfDescription;
    }

    /**
     * Set and read independently of bf and bfState. Filling one of the three never fills the
     * others.
     */
    private String bfDescription;

    public String getWaterDescription() {
        return waterDescription;
    }

    public void setWaterDescription(String waterDescription) {
        this.waterDescription = waterDescription;
    }

    private String waterDescription;

    public String getMuscleDescription() {
        return muscleDescription;
    }

    public void setMuscleDescription(String muscleDescription) {
        this.muscleDescription = muscleDescription;
    }

    private String muscleDescription;

    public String getBoneDescription() {
        return boneDescription;
    }

    public void setBoneDescription(String boneDescription) {
        this.boneDescription = boneDescription;
    }

    private String boneDescription;

    public String getBmrDescription() {
        return bmrDescription;
    }

    public void setBmrDescription(String bmrDescription) {
        this.bmrDescription = bmrDescription;
    }

    private String bmrDescription;

    public String getInfatDescription() {
        return infatDescription;
    }

    public void setInfatDescription(String infatDescription) {
        this.infatDescription = infatDescription;
    }

    private String infatDescription;

    public String getSfatDescription() {
        return sfatDescription;
    }

    public void setSfatDescription(String sfatDescription) {
        this.sfatDescription = sfatDescription;
    }

    private String sfatDescription;

    public String getBf() {
        return bf;
    }

    public void setBf(String bf) {
        this.bf = bf;
    }

    public String getBfState() {
        return bfState;
    }

    public void setBfState(String bfState) {
        this.bfState = bfState;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getBmiState() {
        return bmiState;
    }

    public void setBmiState(String bmiState) {
        this.bmiState = bmiState;
    }

    public String getBmr() {
        return bmr;
    }

    public void setBmr(String bmr) {
        this.bmr = bmr;
    }

    public String getBmrState() {
        return bmrState;
    }

    public void setBmrState(String bmrState) {
        this.bmrState = bmrState;
    }

    public String getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(String bodyAge) {
        this.bodyAge = bodyAge;
    }

    public String getBodyAgeState() {
        return bodyAgeState;
    }

    public void setBodyAgeState(String bodyAgeState) {
        this.bodyAgeState = bodyAgeState;
    }

    public String getBone() {
        return bone;
    }

    public void setBone(String bone) {
        this.bone = bone;
    }

    public String getBoneState() {
        return boneState;
    }

    public void setBoneState(String boneState) {
        this.boneState = boneState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfat() {
        return infat;
    }

    public void setInfat(String infat) {
        this.infat = infat;
    }

    public String getInfatState() {
        return infatState;
    }

    public void setInfatState(String infatState) {
        this.infatState = infatState;
    }

    public String getMuscle() {
        return muscle;
    }

    public void setMuscle(String muscle) {
        this.muscle = muscle;
    }

    public String getMuscleState() {
        return muscleState;
    }

    public void setMuscleState(String muscleState) {
        this.muscleState = muscleState;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getSfat() {
        return sfat;
    }

    public void setSfat(String sfat) {
        this.sfat = sfat;
    }

    public String getSfatState() {
        return sfatState;
    }

    public void setSfatState(String sfatState) {
        this.sfatState = sfatState;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getWaterState() {
        return waterState;
    }

    public void setWaterState(String waterState) {
        this.waterState = waterState;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Free-form text. No allowed set of values is enforced here, so a misspelt value is stored
     * just like a valid one.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A second block of readings and labels, all String and null by default. Values such as age
     * and height must be parsed before any calculation. For example, Integer.parseInt("30") gives
     * 30, while an empty string throws NumberFormatException.
     */
    private String age;
    private String bodily;
    private String fatControl;
    private String fatControlState;
    private String fatMass;
    private String fatMassDescription;
    private String fatMassState;
    private String ffm;
    private String ffmDescription;
    private String ffmState;
    /**
     * Stored exactly as received, with no value set or case normalisation enforced.
     */
    private String gender;
    private String grade;
    private String height;
    private String muscleMass;
    private String muscleMassDescription;
    private String muscleMassState;
    private String muscularControl;
    private String muscularControlState;
    private String protein;
    private String proteinDescription;
    private String proteinState;
    private String skeletalMuscle;
    private String skeletalMuscleDescription;
    private String skeletalMuscleState;
    /**
     * Stored and returned unchanged. Nothing in this class branches on it.
     */
    private String uploadType;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBodily() {
        return bodily;
    }

    public void setBodily(String bodily) {
        this.bodily = bodily;
    }

    public String getFatControl() {
        return fatControl;
    }

    public void setFatControl(String fatControl) {
        this.fatControl = fatControl;
    }

    public String getFatControlState() {
        return fatControlState;
    }

    public void setFatControlState(String fatControlState) {
        this.fatControlState = fatControlState;
    }

    public String getFatMass() {
        return fatMass;
    }

    public void setFatMass(String fatMass) {
        this.fatMass = fatMass;
    }

    public String getFatMassDescription() {
        return fatMassDescription;
    }

    public void setFatMassDescription(String fatMassDescription) {
        this.fatMassDescription = fatMassDescription;
    }

    public String getFatMassState() {
        return fatMassState;
    }

    public void setFatMassState(String fatMassState) {
        this.fatMassState = fatMassState;
    }

    public String getFfm() {
        return ffm;
    }

    public void setFfm(String ffm) {
        this.ffm = ffm;
    }

    public String getFfmDescription() {
        return ffmDescription;
    }

    public void setFfmDescription(String ffmDescription) {
        this.ffmDescription = ffmDescription;
    }

    public String getFfmState() {
        return ffmState;
    }

    public void setFfmState(String ffmState) {
        this.ffmState = ffmState;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * muscleMass is a field separate from muscle and skeletalMuscle. Setting one leaves the others
     * untouched.
     */
    public String getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(String muscleMass) {
        this.muscleMass = muscleMass;
    }

    public String getMuscleMassDescription() {
        return muscleMassDescription;
    }

    public void setMuscleMassDescription(String muscleMassDescription) {
        this.muscleMassDescription = muscleMassDescription;
    }

    public String getMuscleMassState() {
        return muscleMassState;
    }

    public void setMuscleMassState(String muscleMassState) {
        this.muscleMassState = muscleMassState;
    }

    public String getMuscularControl() {
        return muscularControl;
    }

    public void setMuscularControl(String muscularControl) {
        this.muscularControl = muscularControl;
    }

    public String getMuscularControlState() {
        return muscularControlState;
    }

    public void setMuscularControlState(String muscularControlState) {
        this.muscularControlState = muscularControlState;
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public String getProteinDescription() {
        return proteinDescription;
    }

    public void setProteinDescription(String proteinDescription) {
        this.proteinDescription = proteinDescription;
    }

    public String getProteinState() {
        return proteinState;
    }

    public void setProteinState(String proteinState) {
        this.proteinState = proteinState;
    }

    public String getSkeletalMuscle() {
        return skeletalMuscle;
    }

    public void setSkeletalMuscle(String skeletalMuscle) {
        this.skeletalMuscle = skeletalMuscle;
    }

    public String getSkeletalMuscleDescription() {
        return skeletalMuscleDescription;
    }

    public void setSkeletalMuscleDescription(String skeletalMuscleDescription) {
        this.skeletalMuscleDescription = skeletalMuscleDescription;
    }

    public String getSkeletalMuscleState() {
        return skeletalMuscleState;
    }

    /**
     * Overwrites without checks, like the other setters, so null clears the field.
     */
    public void setSkeletalMuscleState(String skeletalMuscleState) {
        this.skeletalMuscleState = skeletalMuscleState;
    }

    public String getUploadType() {
        return uploadType;
    }

    /**
     * Replaces the stored value as is. The class attaches no meaning to it.
     */
    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
