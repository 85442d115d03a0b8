/*
 * Holds one minute of wearable readings and converts it between several forms: steps, distance,
 * sleep, calories, temperature, heart rate, wear flag, UV, VOC, alcohol and blood-pressure bytes.
 * Instances are built from a device streaming record, from a short-key map, or from explicit
 * arguments. They leave as a short-key map, a Parcel, tab-separated table rows, a brace-wrapped
 * upload string or a log line. The map form and the Parcel form carry different field sets, so a
 * record passed through one form and back keeps only what that form writes. Instances order by
 * timestamp, and a nested comparator ranks them by running steps.
 */
package com.tortavia.clingsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TimeUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MinuteData implements Parcelable, Comparable<MinuteData> {
    /**
     * Rebuilds instances from a Parcel; readFromParcel must read the same fields, in the same
     * order and with the same types, as writeToParcel, or every later value shifts.
     */
    public static final Creator<MinuteData> CREATOR = new Creator<MinuteData>() {

        @Override
        public MinuteData createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public MinuteData[] newArray(int size) {
            return newMinuteDataArray(size);
        }

        // Only the 17 values written by writeToParcel are restored; dataversion, activetime,
        // sedentarytime and activity_data keep their defaults (null or 0) in the rebuilt copy.
        private MinuteData readFromParcel(Parcel in) {
            MinuteData minuteData = new MinuteData();
            minuteData.minuteTimeStamp = in.readLong();
            minuteData.wSteps = in.readInt();
            minuteData.rSteps = in.readInt();
            minuteData.distance = in.readInt();
            minuteData.sleepSecond = in.readInt();
            minuteData.sleepState = in.readInt();
            minuteData.calories = in.readInt();
            // skinTemperature is the only double in the sequence; it sits between calories and
            // heartRate both here and in writeToParcel.
            minuteData.skinTemperature = in.readDouble();
            minuteData.heartRate = in.readInt();
            minuteData.isWear = in.readInt();
            minuteData.skin_touch = in.readInt();
            minuteData.acttype = in.readInt();
            minuteData.uv = in.readInt();
            minuteData.voc = in.readInt();
            minuteData.alcohol = in.readInt();
            minuteData.bphp = in.readInt();
            minuteData.bplp = in.readInt();
            return minuteData;
        }

        private MinuteData[] newMinuteDataArray(int size) {
            return new MinuteData[size];
        }
    };
    /**
     * Set to "v2.0" by the argument and streaming constructors; otherwise it is null unless loaded
     * from the "dv" map key.
     */
    public String dataversion;
    public long   minuteTimeStamp;
    /**
     * activetime and sedentarytime are filled only by setModelWithMap and emitted only by
     * castMinuteDataToMap; the other constructors leave them at 0.
     */
    public long activetime;  //: 活跃时间
    public long sedentarytime; //: 静坐时间
    public int wSteps;
    public int rSteps;
    public int distance;
    public int sleepSecond;
    public int sleepState;
    public int calories;
    public double skinTemperature;
    public int heartRate;
    /**
     * isWear and skin_touch are linked: the streaming constructor derives isWear (1 or 0) from the
     * skin-touch reading, while setModelWithMap derives skin_touch (2 or 0) from isWear.
     */
    public int isWear;
    public int skin_touch;
    public int acttype;
    public int uv;
    public int voc;
    public int alcohol;
    public int activity_data;
    public int bphp;
    public int bplp;

    public MinuteData() {
    }

    /**
     * Copies every argument as given, with no derivation; cheatValue lands in skin_touch, and
     * isWear is not recomputed from it. activetime and sedentarytime stay 0.
     */
    public MinuteData(long timestamp, int wSteps, int rSteps, int distance,
                      int sleepSecond, int sleepState, int calories, double skinTemperature,
                      int hr, int wear, int cheatValue, final int acttype, int uv , int voc, int alcohol, int activity_data, int bphp, int bplp) {
        this.dataversion = "v2.0";
        this.minuteTimeStamp = timestamp;

        this.wSteps = wSteps;
        this.rSteps = rSteps;
        this.distance = distance;
        this.sleepSecond = sleepSecond;
        this.sleepState = sleepState;
        this.calories = calories;
        this.skinTemperature = skinTemperature;
        this.heartRate = hr;
        this.isWear = wear;
        this.skin_touch  = cheatValue;
        this.acttype = acttype;
        this.uv = uv;
        this.voc = voc;
        this.alcohol = alcohol;
        this.activity_data = activity_data;
        this.bphp = bphp;
        this.bplp = bplp;

    }

    /**
     * 根据map来初始化化MinuteData对象
     */
    public MinuteData(Map<String, Object> content) {
        // A null map leaves every field at its default, including a null dataversion.
        setModelWithMap(content);
    }

    /**
     * Maps a device streaming record onto this model; a null record yields an all-default instance
     * with a null dataversion. The record's sleepSeconds is only provisional here and is
     * overwritten by the sleep-state rule at the end.
     */
    public MinuteData(PERIPHERAL_STREAMING_DATA streamingData) {
        if (streamingData != null) {
            this.dataversion = "v2.0";
            this.minuteTimeStamp = streamingData.epoch;

            this.wSteps = streamingData.walking;
            this.rSteps = streamingData.running;
            // The cast narrows the record's value to int; for a floating-point source the fraction
            // is dropped, so 12.9 becomes 12. The same applies to calories below.
            this.distance = (int) streamingData.distance;
            this.sleepSecond = streamingData.sleepSeconds;
            this.sleepState = streamingData.sleepState;
            this.calories = (int) streamingData.calories;
            this.skinTemperature = streamingData.skinTemperature;
            this.heartRate = streamingData.heartRate;
            // Any positive skin-touch reading counts as worn; 0 or a negative value gives 0.
            this.isWear = streamingData.skinTouch > 0 ? 1 : 0;
            this.skin_touch = streamingData.skinTouch;
            this.acttype = streamingData.acttype;
            this.uv = streamingData.uv;
            this.activity_data = streamingData.activity_data;
            // Masking keeps only the low 8 bits, so the stored value is always in 0..255; a source
            // value of -1 becomes 255.
            this.bphp = streamingData.bphp & 0xff ;
            this.bplp =streamingData.bplp & 0xff ;

            // When SdkUtils.isVocAlcoholSupported() returns false, both values are forced to 0
            // instead of being copied from the record.
            if (SdkUtils.isVocAlcoholSupported()) {
                this.voc = streamingData.voc;
                this.alcohol = streamingData.alcohol;
            } else {
                this.voc = 0;
                this.alcohol = 0;
            }

            // Sleep seconds come from the state, not the device count: states 2 and 3 count the
            // whole minute (60), and any other state gives 0. For example, sleepState 3 with
            // sleepSeconds 45 stores 60.
            if (this.sleepState == 2 || this.sleepState == 3) {
                this.sleepSecond = 60;
            } else {
                this.sleepSecond = 0;
            }
        }
    }

    /**
     * Column titles are tab-separated with no trailing tab, in the same 20-column order as
     * toTableString; adding a field means adding it to both methods.
     */
    public static String toTableHeader() {
        StringBuilder sb = new StringBuilder();
        sb.append("Year/Month/Day").append("\t");
        sb.append("Hour/Minute").append("\t");
        sb.append("minuteTimeStamp").append("\t");
        sb.append("wSteps").append("\t");
        sb.append("rSteps").append("\t");
        sb.append("distance").append("\t");
        sb.append("sleepSecond").append("\t");
        sb.append("sleepState").append("\t");
        sb.append("calories").append("\t");
        sb.append("skinTemperature").append("\t");
        sb.append("heartRate").append("\t");
        sb.append("isWear").append("\t");
        sb.append("skin_touch").append("\t");
        sb.append("acttype").append("\t");
        sb.append("uv").append("\t");
        sb.append("voc").append("\t");
        sb.append("alcohol").append("\t");
        sb.append("activity_data").append("\t");
        sb.append("bphp").append("\t");
        sb.append("bplp");

        return sb.toString();
    }

    /**
     * Uses the short keys that setModelWithMap reads back. skin_touch is not written; on reload it
     * is rebuilt from "iw" (2 if worn, else 0). Values are boxed, with the timestamp and both time
     * totals as Long.
     */
    public Map<String, Object> castMinuteDataToMap() {
        Map<String, Object> content = new HashMap<String, Object>();

        content.put("dv", this.dataversion);
        content.put("u", this.minuteTimeStamp);
        content.put("at", this.activetime);
        content.put("yt", this.sedentarytime);
        content.put("pt", this.sleepSecond);
        content.put("iw", this.isWear);
        content.put("ps", this.sleepState);
        content.put("ws", this.wSteps);
        content.put("rs", this.rSteps);
        content.put("c", this.calories);
        content.put("d", this.distance);
        content.put("h", this.heartRate);
        content.put("t", this.skinTemperature);
        content.put("an", this.acttype);
        content.put("uv", this.uv);
        content.put("v", this.voc);
        content.put("al", this.alcohol);
        content.put("ad", this.activity_data);
        content.put("lp", this.bplp);
        content.put("hp", this.bphp);

        return content;
    }

    @Override
    public int compareTo(MinuteData another) {
        // A null argument ranks below any instance, so this one compares greater.
        if (another == null) {
            return 1;
        }

        // Sorts ascending by minuteTimeStamp: a stamp of 120 compared with 60 gives 60, a positive
        // result.
        return (int) (this.minuteTimeStamp - another.minuteTimeStamp);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getCalories() {
        return this.calories;
    }

    public int getDistance() {
        return this.distance;
    }

    public int getHeartRate() {
        return this.heartRate;
    }

    public int getIsWear() {
        return this.isWear;
    }

    public long getMinuteTimeStamp() {
        return this.minuteTimeStamp;
    }

    public double getSkinTemperature() {
        return this.skinTemperature;
    }

    public int getSkin_touch() {
        return this.skin_touch;
    }

    public int getSleepSecond() {
        return this.sleepSecond;
    }

    public int getSleepState() {
        return this.sleepState;
    }

    public int getrSteps() {
        return this.rSteps;
    }

    public int getwSteps() {
        return this.wSteps;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setIsWear(int isWear) {
        this.isWear = isWear;
    }

    public void setMinuteTimeStamp(long minuteTimeStamp) {
        this.minuteTimeStamp = minuteTimeStamp;
    }

    /**
     * Reads the short keys written by castMinuteDataToMap; a null map leaves every field
     * untouched. What a missing key yields depends on the SdkUtils getters.
     */
    public void setModelWithMap(Map<String, Object> content) {
        if (content != null) {
            this.dataversion = SdkUtils.getString(content, "dv");
            this.minuteTimeStamp = SdkUtils.getLong(content, "u");
            this.activetime = SdkUtils.getLong(content, "at"); //: 活跃时间
            this.sedentarytime = SdkUtils.getLong(content, "yt"); //: 静坐时间
            this.wSteps = SdkUtils.getInteger(content, "ws");
            this.rSteps = SdkUtils.getInteger(content, "rs");
            this.distance = SdkUtils.getInteger(content, "d");
            this.sleepSecond = SdkUtils.getInteger(content, "pt");
            this.sleepState = SdkUtils.getInteger(content, "ps");
            this.calories = SdkUtils.getInteger(content, "c");
            // The temperature passes through float before widening into the double field, so it
            // keeps only float precision.
            this.skinTemperature = SdkUtils.getFloat(content, "t").floatValue();
            this.heartRate = SdkUtils.getInteger(content, "h");
            this.isWear = SdkUtils.getInteger(content, "iw");
            this.acttype = SdkUtils.getInteger(content, "an");
            this.uv = SdkUtils.getInteger(content, "uv");
            this.voc = SdkUtils.getInteger(content, "v");
            this.alcohol = SdkUtils.getInteger(content, "al");
            // skin_touch has no map key and is rebuilt from the wear flag: iw 1 gives 2, and iw 0
            // gives 0.
            this.skin_touch = (this.isWear > 0 ? 2 : 0);
            this.activity_data = SdkUtils.getInteger(content, "ad");
            this.bphp = SdkUtils.getInteger(content, "hp");
            this.bplp = SdkUtils.getInteger(content, "lp");
        }
    }

    public void setrSteps(int rSteps) {
        this.rSteps = rSteps;
    }

    public void setwSteps(int wSteps) {
        this.wSteps = wSteps;
    }

    public void setSkinTemperature(double skinTemperature) {
        this.skinTemperature = skinTemperature;
    }

    public void setSkin_touch(final int skinTouch) {
        this.skin_touch = skinTouch;
    }

    public void setSleepSecond(int sleepSecond) {
        this.sleepSecond = sleepSecond;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }


    /**
     * Shows only the hour and minute of the timestamp, via TimeUtils.formatHourMinute.
     */
    public String toDateString() {
        StringBuilder sb = new StringBuilder("Minute Data: ");
        sb.append(String.format("time:%s", TimeUtils.formatHourMinute(this.minuteTimeStamp)));

        return sb.toString();
    }

    @Override
    public String toString() {
        // Builds a log line with every field except dataversion, activetime and sedentarytime;
        // activity_data is printed in hex, so 26 prints as 0x1a.
        StringBuilder sb = new StringBuilder("Minute Data: ");

        sb.append(TimeUtils.formatDay(this.minuteTimeStamp)).append(",");
        sb.append(TimeUtils.formatDateDefault(this.minuteTimeStamp));
        sb.append(String.format(",minuteTimeStamp:%d,", this.minuteTimeStamp));
        sb.append(String.format("wSteps:%3d,", this.wSteps));
        sb.append(String.format("rSteps:%3d,", this.rSteps));
        sb.append(String.format("distance:%3d,", this.distance));
        sb.append(String.format("sleepSecond:%2d,", this.sleepSecond));
        sb.append(String.format("sleepState:%d,", this.sleepState));
        sb.append(String.format("calories:%3d,", this.calories));
        sb.append(String.format("skinTemperature:%2.1f,", this.skinTemperature));
        sb.append(String.format("heartRate:%3d,", this.heartRate));
        sb.append(String.format("isWear:%d,", this.isWear));
        sb.append(String.format("skin_touch:%d,", this.skin_touch));
        sb.append(String.format("acttype:%2d,", this.acttype));
        sb.append(String.format("uv:%2d,", this.uv));
        sb.append(String.format("voc:%2d,", this.voc));
        sb.append(String.format("alcohol:%2d,", this.alcohol));
        sb.append(String.format("activity_data:0x%x,", this.activity_data));
        sb.append(String.format("bphp: %d,", this.bphp));
        sb.append(String.format("bplp: %d,", this.bplp));

        return sb.toString();
    }

    public String toTableString() {
        StringBuilder sb = new StringBuilder();

        // Row cells follow toTableHeader's 20 columns. Widths such as %3d pad short numbers, so 7
        // steps prints as "  7". activity_data is printed in decimal here, unlike in toString.
        sb.append(TimeUtils.formatDay(this.minuteTimeStamp)).append("\t");
        sb.append(TimeUtils.formatDateDefault(this.minuteTimeStamp)).append("\t");
        sb.append(String.format("%d", this.minuteTimeStamp)).append("\t");

        sb.append(String.format("%3d", this.wSteps)).append("\t");
        sb.append(String.format("%3d", this.rSteps)).append("\t");
        sb.append(String.format("%3d", this.distance)).append("\t");
        sb.append(String.format("%2d", this.sleepSecond)).append("\t");
        sb.append(String.format("%d", this.sleepState)).append("\t");
        sb.append(String.format("%3d", this.calories)).append("\t");
        sb.append(String.format("%2.1f", this.skinTemperature)).append("\t");
        sb.append(String.format("%3d", this.heartRate)).append("\t");
        sb.append(String.format("%d", this.isWear)).append("\t");
        sb.append(String.format("%d", this.skin_touch)).append("\t");
        sb.append(String.format("%2d", this.acttype)).append("\t");
        sb.append(String.format("%2d", this.uv)).append("\t");
        sb.append(String.format("%2d", this.voc)).append("\t");
        sb.append(String.format("%2d", this.alcohol)).append("\t");
        sb.append(String.format("%2d", this.activity_data)).append("\t");
        sb.append(String.format("%d", this.bphp)).append("\t");
        sb.append(String.format("%d", this.bplp));

        return sb.toString();
    }

    /**
     * Builds a brace-wrapped list of unquoted name:value pairs with long names. dataversion is
     * always "v2.0", and activetime and sedentarytime are always written as 0, whatever the fields
     * hold. skin_touch and activity_data are not included.
     */
    public String toUploadString() {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append(String.format("dataversion:%s,", "v2.0"));
        sb.append(String.format("activityutctime:%d,", this.minuteTimeStamp));
        sb.append(String.format("activetime:%d,", 0));
        sb.append(String.format("sedentarytime:%d,", 0));
        sb.append(String.format("wsteps:%d,", this.wSteps));
        sb.append(String.format("rsteps:%d,", this.rSteps));
        sb.append(String.format("distance:%d,", this.distance));
        sb.append(String.format("sleeptime:%d,", this.sleepSecond));
        sb.append(String.format("sleepstate:%d,", this.sleepState));
        sb.append(String.format("calories:%d,", this.calories));
        // %.1f rounds to one decimal place, so 36.56 prints as 36.6.
        sb.append(String.format("skin_temperature:%.1f,", this.skinTemperature));
        sb.append(String.format("heart_rate:%d,", this.heartRate));
        sb.append(String.format("acttype:%d,", this.acttype));
        sb.append(String.format("uv:%d,", this.uv));
        sb.append(String.format("voc:%d,", this.voc));
        sb.append(String.format("alcohol:%d,", this.alcohol));
        sb.append(String.format("iswear:%d,", this.isWear));
        sb.append(String.format("bphp:%d,", this.bphp));
        sb.append(String.format("bplp:%d", this.bplp));


        sb.append("}");

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the layout read by CREATOR.readFromParcel; both lists must
        // change together.
        dest.writeLong(this.minuteTimeStamp);
        dest.writeInt(this.wSteps);
        dest.writeInt(this.rSteps);
        dest.writeInt(this.distance);
        dest.writeInt(this.sleepSecond);
        dest.writeInt(this.sleepState);
        dest.writeInt(this.calories);
        dest.writeDouble(this.skinTemperature);
        dest.writeInt(this.heartRate);
        dest.writeInt(this.isWear);
        dest.writeInt(this.skin_touch);
        dest.writeInt(this.acttype);
        dest.writeInt(this.uv);
        dest.writeInt(this.voc);
        dest.writeInt(this.alcohol);
        dest.writeInt(this.bphp);
        dest.writeInt(this.bplp);
    }

    /**
     * Orders minutes by how close running steps are to 172, closest first. rSteps 170 (gap 2)
     * sorts before 180 (gap 8), and 164 and 180 tie at a gap of 8.
     */
    public static class paceAscendComparator implements Comparator<MinuteData> {

        @Override
        public int compare(MinuteData a, MinuteData b) {

            int distanceA = Math.abs(a.rSteps - 172);
            int distanceB = Math.abs(b.rSteps - 172);

            return distanceA - distanceB;
        }

    }

}
