/*
 * Holds one day's health totals plus one blood-pressure reading in public fields that callers read
 * and write directly. Values arrive either through the positional constructor, which hands
 * everything to setDayTotalModel, or from a map through setContentWithMap. castToDtdmMap turns the
 * fields back into a flat map, and castToMap wraps that map with the session member id for upload.
 * Instances sort by mDayBeginTime, ascending through compareTo and descending through
 * DescendComparator, and isAnyDataIn tells whether a day holds any measured value.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TimeUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Daily totals of the health data for one day.
 */
public class DayTotalDataModel implements Comparable<Object> {
  private static final String TAG = DayTotalDataModel.class.getSimpleName();
  /**
   * Sole key for both orderings; the map path stores it after TimeUtils.getDayBeginTime, while the
   * positional path stores it exactly as given.
   */
  public long mDayBeginTime = 0;
  public int mCaloriesTotal = 0;
  public int mDistanceTotal = 0;
  public int mHeartRate = 0;
  public int mRstepTotal = 0;
  public int mSleepTotal = 0;
  public int mWstepTotal = 0;
  public int mStepTotal = 0;
  public float mSkinTemperature = 0.0f;
  public int mWakeupTimes = 0;
  public float mSleepEfficent = 0.0f;
  public int mCaloriesSport = 0;
  public int mCaloriesMetablism = 0;
  public int mSportsTimeTotal = 0;
  public int mnUV = 0;
  public int mnSportType = 0;
  /**
   * Neither setter assigns this field, so it stays -1 unless a caller sets it directly.
   */
  public int mnContentId = -1;

  /**
   * BP support.
   */
  public int mnBPlp = 0;
  public int mnBPhp = 0;
  public int mnBPhr = 0;
  public long mlBPtime = 0;
  public int mnBPcount = 0;

  @Override
  public int compareTo(Object compareObject) {
    // Only another DayTotalDataModel can be compared; any other argument makes this cast throw
    // ClassCastException.
    long compareTime = ((DayTotalDataModel) compareObject).mDayBeginTime;

    //ascending order
    if (this.mDayBeginTime > compareTime) {
      return 1;
    } else if (this.mDayBeginTime < compareTime) {
      return -1;
    } else {
      return 0;
    }
  }


  /**
   * Leaves every field at its declared default, so isAnyDataIn returns false until some value is
   * set.
   */
  public DayTotalDataModel() {

  }

  /**
   * @param dayBeginTime input for start time of model data.
   * @param cal calories value.
   * @param dis distance value.
   * @param hr heart rate value.
   * @param rs r step value.
   * @param sleep sleep info value.
   * @param ws w step value.
   * @param stp step total value.
   * @param temp temperature value.
   * @param wakeuptime wake up times value.
   * @param sleepeff sleep efficiency value.
   * @param csport sport calories value.
   * @param cmet metabolism calories value.
   * @param sport_time sports time total.
   */
  public DayTotalDataModel(long dayBeginTime, int cal, int dis, int hr, int rs, int sleep, int ws,
      int stp, float temp, int wakeuptime, float sleepeff, int csport, int cmet, int sport_time,
      int nActType, int uv, int lpb, int hpb, int hr2, long bptime, int bpcount) {
    // Arguments pass to setDayTotalModel one for one in the same order; note that nActType comes
    // before uv and ends up in mnSportType.
    setDayTotalModel(dayBeginTime, cal, dis, hr, rs, sleep, ws, stp, temp, wakeuptime, sleepeff,
        csport, cmet, sport_time, nActType, uv, lpb, hpb, hr2, bptime, bpcount);
  }

  public DayTotalDataModel(Map<String, Object> dataMap) {
    // The day start read from the map is normalized by TimeUtils.getDayBeginTime here, unlike in
    // the positional constructor.
    setContentWithMap(dataMap);
  }

  /**
   * Builds the flat "data" payload with the same keys setContentWithMap reads, except that
   * wakeupTimes and sleepEfficent are written as the string "0" rather than from their fields, and
   * no "BP" entry is written.
   */
  public Map<String, Object> castToDtdmMap() {
    Map<String, Object> dataMap = new HashMap<String, Object>();

    dataMap.put("beginTime", this.mDayBeginTime);
    dataMap.put("caloriesTotal", this.mCaloriesTotal);
    dataMap.put("distanceTotal", this.mDistanceTotal);
    dataMap.put("wstepTotal", this.mWstepTotal);
    dataMap.put("rstepTotal", this.mRstepTotal);
    dataMap.put("stepTotal", this.mStepTotal);
    dataMap.put("heartRate", this.mHeartRate);
    dataMap.put("skinTemperature", this.mSkinTemperature);
    dataMap.put("sleepTotal", this.mSleepTotal);
    dataMap.put("wakeupTimes", "0");
    dataMap.put("sleepEfficent", "0");
    dataMap.put("caloriesSport", this.mCaloriesSport);
    dataMap.put("caloriesMetablism", this.mCaloriesMetablism);
    dataMap.put("sportsTimeTotal", this.mSportsTimeTotal);
    dataMap.put("actnm", this.mnSportType);
    dataMap.put("uv", this.mnUV);
    // Stamps the moment of conversion, not the day, as a decimal string of
    // TimeUtils.getCurrentTimeSeconds; "tz" comes from TimeUtils.getBeijingOffsetSeconds.
    dataMap.put("updatetime", String.format("%d", TimeUtils.getCurrentTimeSeconds()));
    dataMap.put("tz", TimeUtils.getBeijingOffsetSeconds());

    return dataMap;
  }

  public Map<String, Object> castToMap() {
    Map<String, Object> dataMap = null;
    // When the session's member id is not positive, no map is built and null is returned, so
    // callers must check the result before uploading it.
    int memberID = SessionState.getInstance().getUserProfile().mMemberId;

    if (memberID > 0) {
      dataMap = new HashMap<String, Object>();

      dataMap.put("userid", memberID);
      dataMap.put("type", "day");
      dataMap.put("data", castToDtdmMap());
    }

    return dataMap;
  }

  /**
   * Returns true when the summed totals exceed 0.01.
   */
  public boolean isAnyDataIn() {
    // Sums the measured fields into a double, leaving out mSleepEfficent, mnSportType, mnContentId
    // and the blood-pressure fields; each pair of ints is added as an int before it joins the
    // double. Example: all zero except mSkinTemperature = 0.005 gives 0.005, which is below the
    // 0.01 threshold, so the result is false; a single step gives 1.0 and true. Negative values
    // can cancel out positive ones.
    double total = 0.0f;
    total += this.mCaloriesTotal + this.mDistanceTotal;
    total += this.mHeartRate + this.mRstepTotal;
    total += this.mSleepTotal + this.mWstepTotal;
    total += this.mStepTotal + this.mSkinTemperature;
    total += this.mWakeupTimes;
    total += this.mCaloriesSport + this.mCaloriesMetablism;
    total += this.mSportsTimeTotal;
    total += this.mnUV;
    if (total > 0.01) {
      return true;
    } else {
      return false;
    }
  }

  public void setContentWithMap(Map<String, Object> dataMap) {
    // The raw begin time is read first and then replaced by TimeUtils.getDayBeginTime of that
    // instant, so days built from maps sort and match by that normalized value.
    mDayBeginTime = SdkUtils.getLong(dataMap, "beginTime");
    mDayBeginTime = TimeUtils.getDayBeginTime(mDayBeginTime);

    mCaloriesTotal = SdkUtils.getInteger(dataMap, "caloriesTotal");
    mDistanceTotal = SdkUtils.getInteger(dataMap, "distanceTotal");
    mHeartRate = SdkUtils.getInteger(dataMap, "heartRate");
    mRstepTotal = SdkUtils.getInteger(dataMap, "rstepTotal");
    mSleepTotal = SdkUtils.getInteger(dataMap, "sleepTotal");
    mWstepTotal = SdkUtils.getInteger(dataMap, "wstepTotal");
    mStepTotal = SdkUtils.getInteger(dataMap, "stepTotal");
    mSkinTemperature = SdkUtils.getFloat(dataMap, "skinTemperature");
    mWakeupTimes = SdkUtils.getInteger(dataMap, "wakeupTimes");
    mSleepEfficent = SdkUtils.getFloat(dataMap, "sleepEfficent");
    mCaloriesSport = SdkUtils.getInteger(dataMap, "caloriesSport");
    mCaloriesMetablism = SdkUtils.getInteger(dataMap, "caloriesMetablism");
    mSportsTimeTotal = SdkUtils.getInteger(dataMap, "sportsTimeTotal");
    mnUV = SdkUtils.getInteger(dataMap, "uv");
    mnSportType = SdkUtils.getInteger(dataMap, "actnm");

    // The blood-pressure fields are overwritten only when "BP" holds a nested map; otherwise they
    // keep their previous values, which matters when an instance is reused.
    Object object = dataMap.get("BP");
    if (object instanceof Map) {
      @SuppressWarnings("unchecked") Map<String, Object> bpMap = (Map<String, Object>) object;
      mnBPlp = SdkUtils.getInteger(bpMap, "lbp");
      mnBPhp = SdkUtils.getInteger(bpMap, "hbp");
      mnBPhr = SdkUtils.getInteger(bpMap, "hr");
      mlBPtime = SdkUtils.getLong(bpMap, "time");
      mnBPcount = SdkUtils.getInteger(bpMap, "count");
    }
  }

  public void setDayTotalModel(long dayBeginTime, int cal, int dis, int hr, int rs, int sleep,
      int ws, int stp, float temp, int wakeupTimes, float sleepEff, int sportCal, int metaCal,
      int sportTime, int nActType, int uv, int lpb, int hpb, int heartRate2, long bptime,
      int bpcount) {
    // Stores dayBeginTime as passed, with no normalization.
    this.mDayBeginTime = dayBeginTime;
    this.mCaloriesTotal = cal;
    this.mDistanceTotal = dis;
    this.mHeartRate = hr;
    this.mRstepTotal = rs;
    this.mSleepTotal = sleep;
    this.mWstepTotal = ws;
    this.mStepTotal = stp;
    this.mSkinTemperature = temp;
    this.mWakeupTimes = wakeupTimes;
    this.mSleepEfficent = sleepEff;
    this.mCaloriesSport = sportCal;
    this.mCaloriesMetablism = metaCal;
    this.mSportsTimeTotal = sportTime;
    this.mnUV = uv;
    this.mnSportType = nActType;

    this.mnBPlp = lpb;
    this.mnBPhp = hpb;
    this.mnBPhr = heartRate2;
    this.mlBPtime = bptime;
    this.mnBPcount = bpcount;
  }

  @Override
  public String toString() {

    // Locale.US fixes the digits and the decimal point; the day is printed both raw and through
    // TimeUtils.formatDateTimeMinute.
    return String.format(Locale.US,
        "day=%d, (%s), cal=%d, dist=%d, sleep=%d, step=%d, hr =%d, temp=%f, uv=%d, bphp=%d, bplp=%d, bphr=%d, bptime=%d, bpcount=%d",
        this.mDayBeginTime, TimeUtils.formatDateTimeMinute(this.mDayBeginTime), this.mCaloriesTotal,
        this.mDistanceTotal, this.mSleepTotal, this.mStepTotal, this.mHeartRate,
        this.mSkinTemperature, this.mnUV, this.mnBPhp, this.mnBPlp, this.mnBPhr, this.mlBPtime,
        this.mnBPcount);
  }

  public static class DescendComparator implements Comparator<DayTotalDataModel> {

    @Override public int compare(DayTotalDataModel p1, DayTotalDataModel p2) {
      // Returns p2 minus p1 narrowed to an int, so later days come first: p1 = 100 and p2 = 200
      // give 100, which places p1 after p2.
      long t1 = p2.mDayBeginTime - p1.mDayBeginTime;
      return (int) t1;
    }
  }


  /**
   * Codes 0 to 5 for the health categories; nothing in this class reads them.
   */
  public static final int User_HealthinfoType_Sleep = 0;
  public static final int User_HealthinfoType_Step = 1;
  public static final int User_HealthinfoType_Calories = 2;
  public static final int User_HealthinfoType_Distance = 3;
  public static final int User_HealthinfoType_HeartRate = 4;
  public static final int User_HealthinfoType_SkinTemp = 5;

}
