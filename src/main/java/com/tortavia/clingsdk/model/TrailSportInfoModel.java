/*
 * Holds one GPS trail workout record as public fields and converts it between three shapes: a
 * key/value map read through SdkUtils, a TimeActivityModel, and an upload map of Strings. Either
 * setter overwrites the shared trail, timing and weather fields and then derives mfPace, falling
 * back to elapsed time over total distance when no positive pace was produced. setWeatherInfo can
 * be called afterwards to replace only the three weather fields from a peripheral reading.
 * toString and toUploadMap only read the fields, so they reflect whichever setters ran last.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TagLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrailSportInfoModel
{

	/**
	 * Simple class name used as the log tag; setContentWithMap enables it before logging each
	 * incoming map.
	 */
	private String logTag = TrailSportInfoModel.class.getSimpleName();
    // Common trail info
    public int      mnGpsId;
    public long      mlStartTime;
    public long      mlEndTime;
    public float    mfCalories;
    public float    mfDistance;
    public float    mfPace;
    public int      mnTrailType;
    public boolean  mbIsHeader;
    public int      miSporttype;
    public long		mlRunTime;
    public float    mfRunDistance;

    // weather
    public int      mnWeatherType;
    public int      mnLowTemp;
    public int      mnHighTemp;

    public int     miAvgHr;
    public long    mlActiveMinutes;
    public int     miTotalSteps;
    public int     mnCount;
    public int     mnWorkoutId;

    /**
     * Both GO GPS state fields start at 1 rather than 0, and no setter here changes them, so they
     * stay 1 unless assigned directly.
     */
    public int     mnGOGPSBodyState = 1;
    public int     mnGOGPSBreathState = 1;

    public TrailSportInfoModel() {super();}

    public TrailSportInfoModel(final TimeActivityModel tam)
    {
        setContentWithTam(tam);
    }

    public TrailSportInfoModel( Map<String, Object> dictBundle){ setContentWithMap(dictBundle); }

    public void setContentWithMap( Map<String, Object> dictBundle)
    {
        // A null map leaves every field untouched; otherwise each key is read through SdkUtils and
        // overwrites its field.
        if (null != dictBundle)
        {
        	TagLogger.enableTag(logTag);
			TagLogger.logInfo(logTag, "map is "+dictBundle.toString());
            this.mnGpsId = SdkUtils.getInt(dictBundle,"gpsid");
            this.mlStartTime = SdkUtils.getLong(dictBundle,"starttime");
            this.mlEndTime = SdkUtils.getLong(dictBundle,"endtime");
            this.mfCalories = SdkUtils.getFloat(dictBundle,"totalcalories");
            this.mfDistance = SdkUtils.getFloat(dictBundle,"totaldistance");
            this.mnTrailType = SdkUtils.getInt(dictBundle,"trailtype");
            this.miSporttype = SdkUtils.getInt(dictBundle,"acttype");
            this.mfRunDistance = SdkUtils.getFloat(dictBundle, "rundistance");
            this.mlRunTime = SdkUtils.getLong(dictBundle, "runtime");

            // Pace is run time per run distance scaled by 1000, e.g. runtime 600 and rundistance
            // 2000 give 600*1000/2000 = 300. If run distance is not positive, mfPace keeps any
            // earlier value, and the fallback applies only when that is non-positive: starttime 0,
            // endtime 1800, totaldistance 5000 give 1800000/5000 = 360.
            if(mfRunDistance > 0)
            	this.mfPace = (mlRunTime * 1000.0f) / this.mfRunDistance;
            // fall back to the pace over the whole trail, truncated to a whole number
            if((this.mfPace <= 0) && (this.mfDistance > 0))
                this.mfPace = (long)(((long)1000*(this.mlEndTime - this.mlStartTime)) /  this.mfDistance);

            // weather
            this.mnWeatherType = SdkUtils.getInt(dictBundle, "weather");
            this.mnLowTemp = SdkUtils.getInt(dictBundle, "lowtemp");
            this.mnHighTemp = SdkUtils.getInt(dictBundle, "hightemp");

            // Read under the key "workoutid"; toUploadMap sends it under "user_workout_id".
            this.mnWorkoutId = SdkUtils.getInt(dictBundle, "workoutid");
        }

    }

    public void setContentWithTam(final TimeActivityModel tam)
    {
        // A null argument leaves everything unchanged; otherwise the trail fields are copied
        // straight from the TimeActivityModel.
        if (null != tam)
        {
            this.mnGpsId = tam.miGPSID;
            this.mlStartTime = tam.mlStartTime;
            this.mlEndTime = tam.mlEndTime;
            this.mfCalories = tam.mfTotalCalories;
            this.mfDistance = tam.mfTotalDistance;
            this.mnTrailType = tam.mnTrailType;

            // Pace comes from the tam's miWakeUpTimes scaled by 1000 over mfTotalSleepTime, only
            // when that divisor is positive; the same truncated elapsed-time-over-distance
            // fallback as in setContentWithMap then applies.
            if(tam.mfTotalSleepTime > 0)
                  this.mfPace = tam.miWakeUpTimes * 1000.0f /  tam.mfTotalSleepTime;

            if((this.mfPace <= 0) && (this.mfDistance > 0))
                this.mfPace = (long)(((long)1000*(this.mlEndTime - this.mlStartTime)) /  this.mfDistance);
            this.mnWeatherType = tam.mnWeatherType;
            this.mnHighTemp = tam.mnHighTemp;
            this.mnLowTemp = tam.mnLowTemp;
        }

    }

    /**
     * Overwrites only the weather fields, so calling it after either setter replaces the weather
     * they copied; null is ignored.
     */
    public void setWeatherInfo(final PERIPHERAL_WEATHER_DATA peripheralWeatherData)
    {
        if (null != peripheralWeatherData)
        {
            this.mnLowTemp = peripheralWeatherData.temperature_low;
            this.mnHighTemp = peripheralWeatherData.temperature_high;
            this.mnWeatherType = peripheralWeatherData.type;
        }

    }

    @Override
    public String toString()
    {
        // Formats with the default locale, and %.0f prints the float fields rounded to whole
        // numbers.
        String output = "";
        output += String.format("mnGpsId:%d, ", this.mnGpsId);
        output += String.format("mlStartTime:%d, ", this.mlStartTime);
        output += String.format("mlEndTime:%d, ", this.mlEndTime);
        output += String.format("mfCalories:%.0f, ", this.mfCalories);
        output += String.format("mfDistance:%.0f, ", this.mfDistance);
        output += String.format("mfPace:%.0f, ", this.mfPace);
        output += String.format("mnTrailType:%d, ", this.mnTrailType);
        output += "mbIsHeader:" + this.mbIsHeader;
        // detailed info
        output += String.format(", miSporttype:%d, ", this.miSporttype);
        output += String.format("mfRunDistance:%.0f, ", this.mfRunDistance);
        output += String.format("mlRunTime:%d, ", this.mlRunTime);

        // weather
        output += String.format("mnWeatherType:%d, ", this.mnWeatherType);
        output += String.format("mnLowTemp:%d, ", this.mnLowTemp);
        output += String.format("mnHighTemp:%d, ", this.mnHighTemp);

        output += String.format("miAvgHr:%d, ", this.miAvgHr);
        output += String.format("miTotalSteps:%d, ", this.miTotalSteps);
        output += String.format("mlActiveMinutes:%d, ", this.mlActiveMinutes);
        output += String.format("mnCount:%d, ", this.mnCount);
        output += String.format("mnWorkoutId:%d", this.mnWorkoutId);

        output += String.format("mnGOGPSBodyState:%d", this.mnGOGPSBodyState);
        output += String.format("mnGOGPSBreathState:%d",this.mnGOGPSBreathState);

        return " {"+output+"} ";
    }


	/**
	 * Builds a fresh map whose every value is a String formatted with Locale.US, so the digits
	 * don't depend on the device locale. Floats are rounded to whole numbers, e.g. mfDistance
	 * 1234.6 becomes "1235". Pace, sport type, heart rate, steps, active minutes, count and the
	 * header flag are not included.
	 */
	public Map<String, Object> toUploadMap(){
		Map<String, Object> sportInfoMap = new HashMap<String, Object>();

		sportInfoMap.put("starttime", String.valueOf(mlStartTime));
		sportInfoMap.put("endtime", String.valueOf(mlEndTime));
		sportInfoMap.put("totalcalories", String.format(Locale.US, "%.0f", mfCalories));
		sportInfoMap.put("totaldistance", String.format(Locale.US, "%.0f", mfDistance));
		sportInfoMap.put("runtime", String.format(Locale.US, "%d", mlRunTime));
		sportInfoMap.put("rundistance", String.format(Locale.US, "%.0f", mfRunDistance));
		sportInfoMap.put("gpsid", String.format(Locale.US, "%d", mnGpsId));
		sportInfoMap.put("trailtype", String.format(Locale.US, "%d", mnTrailType));
		sportInfoMap.put("weather", String.format(Locale.US, "%d", mnWeatherType));
		sportInfoMap.put("hightemp", String.format(Locale.US, "%d", mnHighTemp));
		sportInfoMap.put("lowtemp", String.format(Locale.US, "%d", mnLowTemp));
		sportInfoMap.put("user_workout_id", String.format(Locale.US, "%d", mnWorkoutId));
		return sportInfoMap;
	}
}
