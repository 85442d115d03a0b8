/*
 * Describes one timed activity segment, such as a sleep or a run, with start and end times and
 * totals for steps, calories, distance, sleep and heart rate, plus GPS, trail and weather fields.
 * Instances are filled from a long-key map by setContentWithMap or from constructor arguments.
 * They go back out through translateToUploadMap as an all-string upload map that uses the same key
 * names. Sorting orders segments by start time, then end time, and two formatters produce log
 * text.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TimeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Time based daily activity model.
 * <p>
 * Contains activities based on time info such as start time and end time.
 * There are multiple kinds of activities such as sleep, running and their details.
 * </p>
 */
public class TimeActivityModel implements Comparable<Object> {

    public long           mlStartTime;
    public long           mlEndTime;
    /**
     * No constructor and no map load sets this field; it stays 0 unless assigned directly.
     */
    public long         mlActivieMinutes;
    public float          mfHours;
    public int            miSporttype;
    public int            miTotalWSteps;
    public int            miTotalRSteps;
    public int            miTotalSteps;
    public int            miWakeUpTimes;

    public float          mfTotalCalories;
    public float          mfAvgSkinTemperature;
    public float          mfTotalSleepTime;
    public float          mfTotalDistance;
    public String         mstrActivityComment;
    public String         mstrImageURL;
    public int            miUV;
    public int            miAvgHr;
    public int            miGPSID;
    public int            mnTrailType;
    public int            mnWeatherType;
    public int            mnHighTemp;
    public int            mnLowTemp;

    /**
     * Package-private and set only by the full constructor; the map loader and the upload map
     * ignore it.
     */
    Map<String, String> extraInfo;

    public TimeActivityModel() {
        super();
    }

    /**
     * actMin is stored into mfHours, not into mlActivieMinutes; mnWeatherType, mnHighTemp and
     * mnLowTemp are left at 0.
     */
    public TimeActivityModel(final long startTime, final long endTime, final long actMin, final int sportsType, final int wSteps,
                             final int rSteps, final int steps, final int wakeupTimes, final float calories, final float skinTemp,
                             final float sleepTime, final float distance, final Map<String, String> extraInfo,
                             final String comment, final String imageUrl, final int uv, final int avgHr,
                             final int gpsid, final int trailType) {
        this.mlStartTime = startTime;
        this.mlEndTime = endTime;
        this.mfHours = actMin;
        this.miSporttype = sportsType;
        this.miTotalWSteps = wSteps;
        this.miTotalRSteps = rSteps;
        this.miTotalSteps = steps;
        this.miWakeUpTimes = wakeupTimes;
        this.mfTotalCalories = calories;
        this.mfAvgSkinTemperature = skinTemp;
        this.mfTotalSleepTime = sleepTime;
        this.mfTotalDistance = distance;
        this.extraInfo = extraInfo;
        this.mstrActivityComment = comment;
        this.mstrImageURL = imageUrl;
        this.miUV = uv;
        this.miAvgHr = avgHr;
        this.miGPSID = gpsid;
        this.mnTrailType = trailType;
    }

    /**
     * 根据map来初始化化TimeActivityModel对象
     */
    public TimeActivityModel(Map<String, Object> map) {
        setContentWithMap(map);
    }

    /**
     * Start time decides first, and equal starts fall back to end time; equal starts and ends give
     * 0. An argument that is not a TimeActivityModel fails the cast with ClassCastException, and a
     * null argument throws NullPointerException when its fields are read.
     */
    @Override
    public int compareTo(Object arg0) {
        TimeActivityModel other = (TimeActivityModel)arg0;
        int rs = 0;

        if (this.mlStartTime > other.mlStartTime) {
            rs = 1;
        } else if (this.mlStartTime < other.mlStartTime) {
            rs = -1;
        } else if (this.mlEndTime > other.mlEndTime) {
            rs = 1;
        } else if (this.mlEndTime < other.mlEndTime) {
            rs = -1;
        }

        return rs;
    }

    public void setContentWithMap(Map<String, Object> map) {
        if (map != null) {
            this.mlStartTime = SdkUtils.getLong(map, "starttime");
            this.mlEndTime = SdkUtils.getLong(map, "endtime");

            // Clamps the end to the last unit of the start's day, getDayBeginTime(start) + 86399
            // (3600 * 24 - 1). If the day begins at 1000 and endtime is 90000, the end becomes
            // 87399; an end at or before that limit is kept.
            if (this.mlEndTime > TimeUtils.getDayBeginTime(this.mlStartTime) + 3600 * 24 - 1) {
                this.mlEndTime = TimeUtils.getDayBeginTime(this.mlStartTime) + 3600 * 24 - 1;
            }

            this.miSporttype = SdkUtils.getInteger(map, "acttype");
            this.miTotalWSteps = SdkUtils.getInteger(map, "totalwsteps");
            this.miTotalRSteps = SdkUtils.getInteger(map, "totalrsteps");
            this.miTotalSteps = SdkUtils.getInteger(map, "totalsteps");
            // Calories, distance and sleep time are read as integers and then stored in float
            // fields, so values loaded from the map never carry a fraction.
            this.mfTotalCalories = SdkUtils.getInteger(map, "totalcalories").intValue();
            this.mfAvgSkinTemperature = SdkUtils.getFloat(map, "avgskintemperature");
            this.mfTotalDistance = SdkUtils.getInteger(map, "totaldistance").intValue();
            this.miWakeUpTimes = SdkUtils.getInteger(map, "wakeuptimes");
            this.mfTotalSleepTime = SdkUtils.getInteger(map, "totalsleeptime").intValue();
            // mstrImageURL, mfHours and mlActivieMinutes have no key here and keep their defaults.
            this.mstrActivityComment = SdkUtils.getString(map, "activitycomment");
            this.miUV = SdkUtils.getInteger(map, "uv");

            this.miAvgHr = SdkUtils.getInteger(map, "avgheartrate");
            this.miGPSID = SdkUtils.getInteger(map, "gpsid");
            this.mnTrailType = SdkUtils.getInteger(map, "trailtype");
            this.mnWeatherType = SdkUtils.getInteger(map, "weather");
            this.mnHighTemp = SdkUtils.getInteger(map, "hightemp");
            this.mnLowTemp = SdkUtils.getInteger(map, "lowtemp");
        }
    }

    /**
     * Prints the start with date and minute and the end as hour and minute only, followed by the
     * duration taken from the end-minus-start difference. The mfStartTime and mfEndTime labels
     * print the raw long values.
     */
    public String toBriefString() {

        return String.format(Locale.US,
                "TAM: miSporttype=%d(%s), (%s-%s), (%s), mfStartTime=%d, mfEndTime=%d, hr=%d",
                this.miSporttype,
                SportsType.sportTypeToString(miSporttype),
                TimeUtils.formatDateTimeMinute(this.mlStartTime),
                TimeUtils.formatHourMinute(this.mlEndTime),
                TimeUtils.formatDuration(this.mlEndTime - this.mlStartTime),
                this.mlStartTime,
                this.mlEndTime,
                this.miAvgHr);
    }

    @Override
    public String toString() {
        // Unlike toBriefString, this shows the end time only as a raw number and inside the
        // duration; Locale.US keeps decimal points as dots.
        return String.format(Locale.US, "TAM: miSporttype=%d(%s), (%s), (%s), mfStartTime=%d, mfEndTime=%d, mfHours=%.3f, " +
                "miTotalWSteps=%d, miTotalRSteps=%d, miTotalSteps=%d, miWakeUpTimes=%d, " +
                "mfTotalCalories=%.1f, mfAvgSkinTemperature=%.1f, mfTotalSleepTime=%.1f, " +
                "mfTotalDistance=%.1f, mstrActivityComment=%s, mstrImageURL=%s, miUV=%d, miAvgHr=%d," +
                "miGPSID=%d, mnTrailType=%d, mnWeatherType=%d, mnHighTemp=%d, mnLowTemp=%d",
                this.miSporttype,
                SportsType.sportTypeToString(miSporttype),
                TimeUtils.formatDateTimeMinute(this.mlStartTime),
                TimeUtils.formatDuration(this.mlEndTime - this.mlStartTime),
                this.mlStartTime,
                this.mlEndTime,
                this.mfHours,
                this.miTotalWSteps,
                this.miTotalRSteps,
                this.miTotalSteps,
                this.miWakeUpTimes,
                this.mfTotalCalories,
                this.mfAvgSkinTemperature,
                this.mfTotalSleepTime,
                this.mfTotalDistance,
                this.mstrActivityComment,
                this.mstrImageURL,
                this.miUV,
                this.miAvgHr,
                this.miGPSID,
                this.mnTrailType,
                this.mnWeatherType,
                this.mnHighTemp,
                this.mnLowTemp
                );
    }

    /**
     * Every value except the comment is a string. The keys match those read by setContentWithMap,
     * though "uv" is read there but not written here. Floats are rounded to whole numbers by %.0f,
     * so a skin temperature of 36.6 becomes "37".
     */
    public Map<String, Object> translateToUploadMap() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("starttime", String.valueOf(this.mlStartTime));
        body.put("endtime", String.valueOf(this.mlEndTime));
        body.put("acttype", String.format(Locale.US, "%d", this.miSporttype));
        body.put("totalwsteps", String.format(Locale.US, "%d", this.miTotalWSteps));
        body.put("totalrsteps", String.format(Locale.US, "%d", this.miTotalRSteps));
        body.put("totalsteps", String.format(Locale.US, "%d", this.miTotalSteps));
        body.put("totalcalories", String.format(Locale.US, "%.0f", this.mfTotalCalories));
        body.put("avgskintemperature", String.format(Locale.US, "%.0f", this.mfAvgSkinTemperature));
        body.put("avgheartrate", String.format(Locale.US, "%d", this.miAvgHr));
        body.put("totaldistance", String.format(Locale.US, "%.0f", this.mfTotalDistance));
        body.put("wakeuptimes", String.format(Locale.US, "%d", this.miWakeUpTimes));
        body.put("totalsleeptime", String.format(Locale.US, "%.0f", this.mfTotalSleepTime));
        body.put("activitycomment", this.mstrActivityComment);
        body.put("gpsid", String.format(Locale.US, "%d", this.miGPSID));
        body.put("trailtype", String.format(Locale.US, "%d", this.mnTrailType));
        body.put("weather", String.format(Locale.US, "%d", this.mnWeatherType));
        body.put("hightemp", String.format(Locale.US, "%d", this.mnHighTemp));
        body.put("lowtemp", String.format(Locale.US, "%d", this.mnLowTemp));
        
        return body;
    }
}
