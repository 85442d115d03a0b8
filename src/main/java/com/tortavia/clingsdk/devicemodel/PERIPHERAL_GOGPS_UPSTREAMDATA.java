/*
 * Mutable record of one GPS workout sample: time, position, speed, distance, heart rate, stamina,
 * calories and cadence, with matching maximum fields for distance and calories. Its toString
 * writes each field as name:value for logging.
 */
package com.tortavia.clingsdk.devicemodel;

import com.tortavia.clingsdk.util.TimeUtils;

public class PERIPHERAL_GOGPS_UPSTREAMDATA {
    /**
     * Printed twice by toString, as the raw number and as text from
     * TimeUtils.formatDateTimeSecond.
     */
    public long timestamp;
    public int secondindex;
    public int speed;
    public double longitude;
    public double latitude;
    public double altitude;
    public int distance_km;
    public int distance_km_max;
    /**
     * The short fields hold 16-bit values; %d prints them as signed decimals.
     */
    public short heartrate;
    public short stamina;
    public short stamina_aerobic;
    public short stamina_anerobic;
    public int kcal;
    public int kcal_max;
    public short cadance;

    @Override
    public String toString() {
        String sDataObj = "";
        // Doubles use %f, so each coordinate prints with six decimal places, e.g. 12.5 becomes
        // 12.500000.
        sDataObj += String.format("timestamp:%d(%s), ",timestamp, TimeUtils.formatDateTimeSecond(timestamp));
        sDataObj += String.format(", secondindex:%d, ",secondindex);
        sDataObj += String.format("speed:%d, ", speed);
        sDataObj += String.format("longitude:%f, ", longitude);
        sDataObj += String.format("latitude:%f, ", latitude);
        sDataObj += String.format("altitude:%f, ", altitude);
        sDataObj += String.format(", distance_km:%d, ",distance_km);
        sDataObj += String.format(", distance_km_max:%d, ",distance_km_max);
        sDataObj += String.format(", heartrate:%d, ",heartrate);
        sDataObj += String.format(", stamina:%d, ",stamina);
        sDataObj += String.format(", stamina_aerobic:%d, ",stamina_aerobic);
        sDataObj += String.format(", stamina_anerobic:%d, ",stamina_anerobic);
        sDataObj += String.format(", kcal:%d, ",kcal);
        sDataObj += String.format(", kcal_max:%d, ",kcal_max);
        sDataObj += String.format(", cadance:%d ",cadance);
        return sDataObj;
    }
}
