/*
 * Holds one flat record of forty-four String values, each read and written through a getter and
 * setter pair, and names the string keys that go with them. No logic is kept here: every setter
 * stores its argument as given, null included, and every getter returns the stored field.
 * Numeric-looking values are therefore never parsed or range-checked in this class. Most key
 * constants share the exact spelling of a field, so a key can be paired with its property by name.
 * The class implements Serializable, so a filled instance can travel whole through Java
 * serialization.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;

public class CHQEntity implements Serializable {
	/**
	 * Fixed at 1L. Java serialization compares this value when reading an instance back, so
	 * changing it makes bytes written under the old value fail with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Key strings for the record's values. Each is case-sensitive and, where a field exists,
	 * spelled exactly like it. For example URL_PARAM_SMOKINGYEAR is "smokingYear", the name of the
	 * smokingYear field behind getSmokingYear.
	 */
	public static final String URL_PARAM_BIRTHDAY = "birthday";
	public static final String URL_PARAM_SEX = "sex";
	public static final String URL_PARAM_HEIGHT = "height";
	public static final String URL_PARAM_WEIGHT = "weight";
	public static final String URL_PARAM_WAISTLINE = "waistline";
	/**
	 * Casing is not uniform across keys: this value is all lower case while
	 * URL_PARAM_PICKLEDSMOKEDFOOD uses camel case. Copy the constant rather than rebuilding the
	 * spelling from the Java constant name.
	 */
	public static final String URL_PARAM_PUFFEDFOOD = "puffedfood";
	public static final String URL_PARAM_PICKLEDSMOKEDFOOD = "pickledSmokedFood";
	/**
	 * Pairs with URL_FRAMILY_UNKNOWN ("family_unknown"); the two keys match two separate fields,
	 * unknown and family_unknown, so setting one leaves the other as it was.
	 */
	public static final String URL_PARAM_UNKNOWN = "unknown";
	public static final String URL_PARAM_MILK = "milk";
	public static final String URL_PARAM_STRUCTURE = "structure";
	public static final String URL_PARAM_FLAVOR = "flavor";
	public static final String URL_PARAM_SOY = "soy";
	public static final String URL_PARAM_GARDENSTUFF = "gardenStuff";
	public static final String URL_PARAM_REDMEAT = "redMeat";
	public static final String URL_PARAM_AQUATICFOOD = "aquaticfood";
	public static final String URL_PARAM_BUA = "bua";
	public static final String URL_PARAM_DRINK = "drink";
	public static final String URL_PARAM_EXERCISETIMES = "exerciseTimes";
	public static final String URL_PARAM_EXERCISETYPES = "exerciseTypes";
	public static final String URL_PARAM_AF = "af";
	public static final String URL_PARAM_SLEEPTIME = "sleepTime";
	public static final String URL_PARAM_SLEEPQUALITY = "sleepQuality";
	public static final String URL_PARAM_SHS = "shs";
	public static final String URL_PARAM_HYPERTENSION = "hypertension";
	public static final String URL_PARAM_CHD = "chd";
	public static final String URL_PARAM_TIA = "tia";
	public static final String URL_PARAM_HYPERLIPIDEMIA = "hyperlipidemia";
	public static final String URL_PARAM_FBG = "fbg";
	public static final String URL_PARAM_GLYCURESIS = "glycuresis";
	public static final String URL_PARAM_BRONCHITIS = "bronchitis";
	public static final String URL_PARAM_EMPHYSEMA = "emphysema";
	public static final String URL_PARAM_SMOKING = "smoking";
	public static final String URL_PARAM_SMOKINGYEAR = "smokingYear";
	public static final String URL_PARAM_SMOKINGNUMBER = "smokingNumber";
	public static final String URL_PARAM_SBP = "sbp";
	public static final String URL_PARAM_DBP = "dbp";
	public static final String URL_PARAM_IMPATIENT = "impatient";
	public static final String URL_PARAM_PSYCHOLOGICAL = "psychological";
	public static final String URL_PARAM_LATENIGHT = "lateNight";
	public static final String URL_PARAM_HEPATITIS = "hepatitis";
	public static final String URL_PARAM_HYPERURICEMIA = "hyperuricemia";
	public static final String URL_PARAM_SEDENTARY = "sedentary";
	public static final String URL_PARAM_DEPRESSION = "depression";
	public static final String URL_PARAM_APOPLEXY = "apoplexy";
	public static final String URL_PARAM_TC = "tc";
	public static final String URL_PARAM_TG = "tg";

	/**
	 * Each of these five keys is a URL_PARAM key's text with "family_" in front, for example
	 * "family_hypertension" beside "hypertension". Each also equals a field name below, so these
	 * values are stored apart from the unprefixed field of the same stem.
	 */
	public static final String URL_FRAMILY_HYPERTENSION = "family_hypertension";
	public static final String URL_FRAMILY_APOPLEXY = "family_apoplexy";
	public static final String URL_FRAMILY_GLYCURESIS = "family_glycuresis";
	public static final String URL_FRAMILY_CHD = "family_chd";
	public static final String URL_FRAMILY_UNKNOWN = "family_unknown";

	/**
	 * Its text, "response", is the same as HealthManagerDataItem.KEY_RESPONSE. No field of this
	 * class is named response, so this key does not pair with any stored value here.
	 */
	public static final String KEY_RESPONSE = "response";

	/**
	 * No field has an initializer, so each starts as null and stays null until its setter runs.
	 * The underscore-named fields spell their names exactly like the family_ keys.
	 */
	private String unknown;
	private String family_unknown;
	private String af;
	private String apoplexy;
	private String aquaticfood;
	private String bronchitis;
	private String bua;
	private String chd;
	private String dbp;
	private String drink;
	private String emphysema;
	private String exerciseTimes;
	private String exerciseTypes;
	private String family_apoplexy;
	private String family_chd;
	private String family_glycuresis;
	private String family_hypertension;
	private String fbg;
	private String flavor;
	private String gardenStuff;
	private String glycuresis;
	private String hepatitis;
	private String hyperlipidemia;
	private String hypertension;
	private String hyperuricemia;
	private String lateNight;
	private String milk;
	private String pickledSmokedFood;
	private String puffedfood;
	private String redMeat;
	private String sbp;
	private String sedentary;
	private String shs;
	private String sleepQuality;
	private String sleepTime;
	private String smoking;
	private String smokingNumber;
	/**
	 * Held as text like every other field: a value such as "10" stays the String "10", and
	 * getSmokingYear returns it unparsed, so any numeric check belongs to callers.
	 */
	private String smokingYear;
	private String soy;
	private String structure;
	private String tc;
	private String tg;
	private String tia;
	private String waistline;

	/**
	 * Each accessor pair below is a plain read and write of one field, with no validation, copying
	 * or change notification. Passing null to a setter clears the value.
	 */
	public String getUnknown() {
		return unknown;
	}

	public void setUnknown(String unknown) {
		this.unknown = unknown;
	}

	/**
	 * The underscore stays in the accessor name, so JavaBeans introspection reports this property
	 * as family_unknown, the same text as URL_FRAMILY_UNKNOWN.
	 */
	public String getFamily_unknown() {
		return family_unknown;
	}

	public void setFamily_unknown(String family_unknown) {
		this.family_unknown = family_unknown;
	}

	public String getAf() {
		return af;
	}

	public void setAf(String af) {
		this.af = af;
	}

	public String getApoplexy() {
		return apoplexy;
	}

	public void setApoplexy(String apoplexy) {
		this.apoplexy = apoplexy;
	}

	public String getAquaticfood() {
		return aquaticfood;
	}

	public void setAquaticfood(String aquaticfood) {
		this.aquaticfood = aquaticfood;
	}

	public String getBronchitis() {
		return bronchitis;
	}

	public void setBronchitis(String bronchitis) {
		this.bronchitis = bronchitis;
	}

	public String getBua() {
		return bua;
	}

	public void setBua(String bua) {
		this.bua = bua;
	}

	public String getChd() {
		return chd;
	}

	public void setChd(String chd) {
		this.chd = chd;
	}

	public String getDbp() {
		return dbp;
	}

	public void setDbp(String dbp) {
		this.dbp = dbp;
	}

	public String getDrink() {
		return drink;
	}

	public void setDrink(String drink) {
		this.drink = drink;
	}

	public String getEmphysema() {
		return emphysema;
	}

	public void setEmphysema(String emphysema) {
		this.emphysema = emphysema;
	}

	public String getExerciseTimes() {
		return exerciseTimes;
	}

	public void setExerciseTimes(String exerciseTimes) {
		this.exerciseTimes = exerciseTimes;
	}

	public String getExerciseTypes() {
		return exerciseTypes;
	}

	public void setExerciseTypes(String exerciseTypes) {
		this.exerciseTypes = exerciseTypes;
	}

	public String getFamily_apoplexy() {
		return family_apoplexy;
	}

	public void setFamily_apoplexy(String family_apoplexy) {
		this.family_apoplexy = family_apoplexy;
	}

	public String getFamily_chd() {
		return family_chd;
	}

	public void setFamily_chd(String family_chd) {
		this.family_chd = family_chd;
	}

	public String getFamily_glycuresis() {
		return family_glycuresis;
	}

	public void setFamily_glycuresis(String family_glycuresis) {
		this.family_glycuresis = family_glycuresis;
	}

	public String getFamily_hypertension() {
		return family_hypertension;
	}

	public void setFamily_hypertension(String family_hypertension) {
		this.family_hypertension = family_hypertension;
	}

	public String getFbg() {
		return fbg;
	}

	public void setFbg(String fbg) {
		this.fbg = fbg;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public String getGardenStuff() {
		return gardenStuff;
	}

	public void setGardenStuff(String gardenStuff) {
		this.gardenStuff = gardenStuff;
	}

	public String getGlycuresis() {
		return glycuresis;
	}

	public void setGlycuresis(String glycuresis) {
		this.glycuresis = glycuresis;
	}

	public String getHepatitis() {
		return hepatitis;
	}

	public void setHepatitis(String hepatitis) {
		this.hepatitis = hepatitis;
	}

	public String getHyperlipidemia() {
		return hyperlipidemia;
	}

	public void setHyperlipidemia(String hyperlipidemia) {
		this.hyperlipidemia = hyperlipidemia;
	}

	public String getHypertension() {
		return hypertension;
	}

	public void setHypertension(String hypertension) {
		this.hypertension = hypertension;
	}

	public String getHyperuricemia() {
		return hyperuricemia;
	}

	public void setHyperuricemia(String hyperuricemia) {
		this.hyperuricemia = hyperuricemia;
	}

	public String getLateNight() {
		return lateNight;
	}

	public void setLateNight(String lateNight) {
		this.lateNight = lateNight;
	}

	public String getMilk() {
		return milk;
	}

	public void setMilk(String milk) {
		this.milk = milk;
	}

	public String getPickledSmokedFood() {
		return pickledSmokedFood;
	}

	public void setPickledSmokedFood(String pickledSmokedFood) {
		this.pickledSmokedFood = pickledSmokedFood;
	}

	public String getPuffedfood() {
		return puffedfood;
	}

	public void setPuffedfood(String puffedfood) {
		this.puffedfood = puffedfood;
	}

	public String getRedMeat() {
		return redMeat;
	}

	public void setRedMeat(String redMeat) {
		this.redMeat = redMeat;
	}

	public String getSbp() {
		return sbp;
	}

	public void setSbp(String sbp) {
		this.sbp = sbp;
	}

	public String getSedentary() {
		return sedentary;
	}

	public void setSedentary(String sedentary) {
		this.sedentary = sedentary;
	}

	public String getShs() {
		return shs;
	}

	public void setShs(String shs) {
		this.shs = shs;
	}

	public String getSleepQuality() {
		return sleepQuality;
	}

	public void setSleepQuality(String sleepQuality) {
		this.sleepQuality = sleepQuality;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getSmoking() {
		return smoking;
	}

	public void setSmoking(String smoking) {
		this.smoking = smoking;
	}

	public String getSmokingNumber() {
		return smokingNumber;
	}

	/**
	 * smoking, smokingYear and smokingNumber are independent fields. Setting one never clears or
	 * checks the others, so a record can hold a count with no smoking value at all.
	 */
	public void setSmokingNumber(String smokingNumber) {
		this.smokingNumber = smokingNumber;
	}

	public String getSmokingYear() {
		return smokingYear;
	}

	public void setSmokingYear(String smokingYear) {
		this.smokingYear = smokingYear;
	}

	public String getSoy() {
		return soy;
	}

	public void setSoy(String soy) {
		this.soy = soy;
	}

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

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

	public String getTia() {
		return tia;
	}

	public void setTia(String tia) {
		this.tia = tia;
	}

	public String getWaistline() {
		return waistline;
	}

	public void setWaistline(String waistline) {
		this.waistline = waistline;
	}
}
