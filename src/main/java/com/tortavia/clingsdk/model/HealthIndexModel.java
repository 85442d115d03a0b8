/*
 * Parses a health-index response: an overall score and five category scores from the nested
 * "detail" map, plus nested detail models for heart rate, temperature, sleep, steps and calories.
 * setContentWithMap fills the scores first, then for each nested key either creates the sub-model
 * or refreshes the existing one, so the same instance can be updated repeatedly. The sub-models
 * are inner classes bound to their enclosing instance. toString prints only the scores.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.Map;

public class HealthIndexModel {
  public int mnUserId;
  public long mlTimestamp;
  public int mnLevel;
  public int mnGender;
  public int mnAge;
  public int mnHealthIndex;
  public int mnIndexHeartrate;
  public int mnIndexTemp;
  public int mnIndexSleep;
  public int mnIndexStep;
  public int mnIndexCalories;

  /**
   * This is the only constructor that creates all five sub-models up front, so none of them is
   * null afterwards.
   */
  public HealthIndexModel() {
    mHihrm = new HealthIndexHeartrateModel();
    mHitm = new HealthIndexTemperatureModel();
    mHisleepm = new HealthIndexSleepModel();
    mHistepm = new HealthIndexStepModel();
    mHicm = new HealthIndexCaloriesModel();
  }

  /**
   * Field initializers set the five sub-models to null before this body runs. After parsing, the
   * heart-rate, sleep, step and calorie models stay null when their key is absent; only the
   * temperature model is always set.
   */
  public HealthIndexModel(Map<String, Object> dataMap) {
    setContentWithMap(dataMap);
  }

  public HealthIndexHeartrateModel mHihrm = null;
  public HealthIndexTemperatureModel mHitm = null;
  public HealthIndexSleepModel mHisleepm = null;
  public HealthIndexStepModel mHistepm = null;
  public HealthIndexCaloriesModel mHicm = null;

  public void setContentWithMap(Map<String, Object> dataMap) {
    this.mnUserId = SdkUtils.getInteger(dataMap, "userid");
    // The response must carry a "detail" map; when it is absent, the later map.get calls throw
    // NullPointerException.
    @SuppressWarnings("unchecked") Map<String, Object> map =
        (Map<String, Object>) dataMap.get("detail");
    this.mlTimestamp = SdkUtils.getLong(map, "Time");
    this.mnLevel = SdkUtils.getInteger(map, "Level");
    this.mnGender = SdkUtils.getInteger(map, "Gender");
    this.mnAge = SdkUtils.getInteger(map, "Age");
    // Takes the first positive value among Index3, Index2 and Index: Index3 = 0 and Index2 = 72
    // gives 72. When all three are zero or below, the Index value is kept.
    this.mnHealthIndex = SdkUtils.getInteger(map, "Index3");
    if (this.mnHealthIndex <= 0) {
      this.mnHealthIndex = SdkUtils.getInteger(map, "Index2");
      if (this.mnHealthIndex <= 0) {
        this.mnHealthIndex = SdkUtils.getInteger(map, "Index");
      }
    }
    this.mnIndexHeartrate = SdkUtils.getInteger(map, "Heart");
    // Temp2 is used when positive; otherwise Temp.
    this.mnIndexTemp = SdkUtils.getInteger(map, "Temp2");
    if (this.mnIndexTemp <= 0) {
      this.mnIndexTemp = SdkUtils.getInteger(map, "Temp");
    }
    this.mnIndexSleep = SdkUtils.getInteger(map, "Sleep");
    this.mnIndexStep = SdkUtils.getInteger(map, "Step");
    this.mnIndexCalories = SdkUtils.getInteger(map, "Cal");

    @SuppressWarnings("unchecked") Map<String, Object> hrm =
        (Map<String, Object>) map.get("HRD");
    // When "HRD" is absent, any earlier heart-rate model is kept unchanged.
    if (hrm != null && hrm instanceof Map) {
      if (this.mHihrm == null) {
        this.mHihrm = new HealthIndexHeartrateModel(hrm);
      } else {
        this.mHihrm.setContentWithMap(hrm);
      }
    }

    // Unlike the other sub-models, a missing or non-map "TD2" replaces the temperature model with
    // a fresh empty one, discarding earlier values.
    Object tm = map.get("TD2");

    if (tm != null && tm instanceof Map) {
      @SuppressWarnings("unchecked") Map<String, Object> tm2 = (Map<String, Object>) tm;
      if (tm2 != null && tm2 instanceof Map) {
        if (this.mHitm == null) {
          this.mHitm = new HealthIndexTemperatureModel(tm2);
        } else {
          this.mHitm.setContentWithMap(tm2);
        }
      }
    } else {
      this.mHitm = new HealthIndexTemperatureModel();

    }

    @SuppressWarnings("unchecked") Map<String, Object> sldm =
        (Map<String, Object>) map.get("SLD");
    if (sldm != null && sldm instanceof Map) {
      if (this.mHisleepm == null) {
        this.mHisleepm = new HealthIndexSleepModel(sldm);
      } else {
        this.mHisleepm.setContentWithMap(sldm);
      }
    }

    @SuppressWarnings("unchecked") Map<String, Object> spd =
        (Map<String, Object>) map.get("SPD");
    if (spd != null && spd instanceof Map) {
      if (this.mHistepm == null) {
        this.mHistepm = new HealthIndexStepModel(spd);
      } else {
        this.mHistepm.setContentWithMap(spd);
      }
    }

    @SuppressWarnings("unchecked") Map<String, Object> cd =
        (Map<String, Object>) map.get("CD");
    if (cd != null && cd instanceof Map) {
      if (this.mHicm == null) {
        this.mHicm = new HealthIndexCaloriesModel(cd);
      } else {
        this.mHicm.setContentWithMap(cd);
      }
    }
  }

  /**
   * Non-static inner class: creating one outside this class needs an enclosing HealthIndexModel,
   * as in outer.new HealthIndexHeartrateModel().
   */
  public class HealthIndexHeartrateModel {
    public int mnSPHRI;
    public int mnRHR;
    public int mnRHRI;
    public int mnRHRG;
    public int mnFHRM;
    public int mnFHRI;
    public int mnFHRG;
    public int mnBHRM;
    public int mnBHRI;
    public int mnBHRG;
    public int mnSHRM;
    public int mnSHRI;
    public int mnSHRG;
    public int mnMHRM;
    public int mnMHRI;
    public int mnMHRG;

    public HealthIndexHeartrateModel() {
    }

    public HealthIndexHeartrateModel(Map<String, Object> dataMap) {
      setContentWithMap(dataMap);
    }

    public void setContentWithMap(Map<String, Object> dataMap) {
      // A null map leaves all sixteen fields untouched.
      if (dataMap != null && dataMap instanceof Map) {
        this.mnSPHRI = SdkUtils.getInteger(dataMap, "SPHRI");
        this.mnRHR = SdkUtils.getInteger(dataMap, "RHR");
        this.mnRHRI = SdkUtils.getInteger(dataMap, "RHRI");
        this.mnRHRG = SdkUtils.getInteger(dataMap, "RHRG");

        this.mnFHRM = SdkUtils.getInteger(dataMap, "FHRM");
        this.mnFHRI = SdkUtils.getInteger(dataMap, "FHRI");
        this.mnFHRG = SdkUtils.getInteger(dataMap, "FHRG");

        this.mnBHRM = SdkUtils.getInteger(dataMap, "BHRM");
        this.mnBHRI = SdkUtils.getInteger(dataMap, "BHRI");
        this.mnBHRG = SdkUtils.getInteger(dataMap, "BHRG");

        this.mnSHRM = SdkUtils.getInteger(dataMap, "SHRM");
        this.mnSHRI = SdkUtils.getInteger(dataMap, "SHRI");
        this.mnSHRG = SdkUtils.getInteger(dataMap, "SHRG");

        this.mnMHRM = SdkUtils.getInteger(dataMap, "MHRM");
        this.mnMHRI = SdkUtils.getInteger(dataMap, "MHRI");
        this.mnMHRG = SdkUtils.getInteger(dataMap, "MHRG");
      }
    }
  }

  public class HealthIndexTemperatureModel {
    public float mfTempAvg;
    /**
     * Bucket keys in order; mfPeriod[i] holds the value read for msStringTempKeys[i], so both must
     * keep the same length (11) and order.
     */
    public final String[] msStringTempKeys = {
        "TLt27H", "T27_28H", "T28_29H", "T29_30H", "T30_31H", "T31_34H", "T34_35H", "T35_36H",
        "T36_37H", "T37_38H", "TGt38H"
    };
    public float[] mfPeriod;
    /**
     * Set from the key array during field initialization, before any constructor body runs, so
     * both constructors can rely on it.
     */
    public final int mnKeyCount = msStringTempKeys.length;

    public HealthIndexTemperatureModel() {
      mfPeriod = new float[mnKeyCount];
    }

    /**
     * mfPeriod starts null here; setContentWithMap allocates it, but a null map leaves it null.
     */
    public HealthIndexTemperatureModel(Map<String, Object> dataMap) {
      setContentWithMap(dataMap);
    }

    public void setContentWithMap(Map<String, Object> dataMap) {
      if (dataMap != null && dataMap instanceof Map) {
        this.mfTempAvg = SdkUtils.getFloat(dataMap, "AVGT");
        // Allocates only when the array is missing, so a refreshed model reuses its array and the
        // loop overwrites every slot.
        if (mfPeriod == null) {
          mfPeriod = new float[mnKeyCount];
        }
        for (int i = 0; i < mnKeyCount; i++) {
          mfPeriod[i] = SdkUtils.getFloat(dataMap, msStringTempKeys[i]);
        }
      }
    }
  }

  public class HealthIndexSleepModel {
    public long mlPeriodSleepTotal;
    public long mlPeriodSleepGoal;
    public long mlPeriodSleepLight;
    public long mlPeriodSleepSound;

    public HealthIndexSleepModel() {

    }

    public HealthIndexSleepModel(Map<String, Object> dataMap) {
      setContentWithMap(dataMap);
    }

    public void setContentWithMap(Map<String, Object> dataMap) {
      if (dataMap != null && dataMap instanceof Map) {
        // Each value is read as a long; a null map keeps the previous values.
        this.mlPeriodSleepTotal = SdkUtils.getLong(dataMap, "SLT");
        this.mlPeriodSleepGoal = SdkUtils.getLong(dataMap, "SLG");
        this.mlPeriodSleepLight = SdkUtils.getLong(dataMap, "LSL");
        this.mlPeriodSleepSound = SdkUtils.getLong(dataMap, "DSL");
      }
    }
  }

  public class HealthIndexStepModel {
    public int mnStepTotal;
    public int mnStepGoal;

    public HealthIndexStepModel() {

    }

    public HealthIndexStepModel(Map<String, Object> dataMap) {
      setContentWithMap(dataMap);
    }

    public void setContentWithMap(Map<String, Object> dataMap) {
      if (dataMap != null && dataMap instanceof Map) {
        // A null map keeps the previous step total and goal.
        this.mnStepTotal = SdkUtils.getInteger(dataMap, "SP");
        this.mnStepGoal = SdkUtils.getInteger(dataMap, "SPG");
      }
    }
  }

  public class HealthIndexCaloriesModel {
    public int mnCaloriesSport;
    public int mnCaloriesMetablism;
    public int mnCaloriesSportGoal;

    public HealthIndexCaloriesModel() {

    }

    public HealthIndexCaloriesModel(Map<String, Object> dataMap) {
      setContentWithMap(dataMap);
    }

    public void setContentWithMap(Map<String, Object> dataMap) {
      if (dataMap != null && dataMap instanceof Map) {
        // A null map keeps all three calorie values.
        this.mnCaloriesMetablism = SdkUtils.getInteger(dataMap, "CM");
        this.mnCaloriesSport = SdkUtils.getInteger(dataMap, "CS");
        this.mnCaloriesSportGoal = SdkUtils.getInteger(dataMap, "CSG");
      }
    }
  }

  @Override
  public String toString() {
    // Only the six scores are printed; the sub-models are left out.
    String ret = "";

    ret += "mnHealthIndex: " + this.mnHealthIndex;
    ret += ",mnIndexHeartrate: " + this.mnIndexHeartrate;
    ret += ",mnIndexTemp: " + this.mnIndexTemp;
    ret += ",mnIndexSleep: " + this.mnIndexSleep;
    ret += ",mnIndexStep: " + this.mnIndexStep;
    ret += ",mnIndexCalories: " + this.mnIndexCalories;

    return ret;
  }
}
