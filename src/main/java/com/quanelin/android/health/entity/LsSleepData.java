package com.quanelin.android.health.entity;

import com.calrovia.ble.bean.PedometerSleepData;

import java.util.List;

/**
 * 手环上传的一包睡眠/心率数据，srcData 为每个采样值两位十六进制拼成的字符串
 */
public class LsSleepData {
    private String deviceMac;
    private long utc;
    private int timeOffset;
    private String srcData;

    public LsSleepData() {
    }

    /**
     * Copies one packet and hex-encodes its sleep samples. A null sleepData throws
     * NullPointerException.
     */
    public LsSleepData(PedometerSleepData sleepData) {
        this.deviceMac = sleepData.getBroadcastId();
        this.utc = sleepData.getUtc();
        this.timeOffset = sleepData.getDeltaUtc();
        this.srcData = formatSleepStatus(sleepData.getSleeps());
    }

    /**
     * Writes each value's intValue() as at least two upper-case hex digits, e.g. [3, 10, 255]
     * gives "030AFF". A null list gives "". Only 0..255 keep two digits per value: 256 gives
     * "100", and -1 gives "FFFFFFFF". A null element throws NullPointerException.
     */
    public static String formatSleepStatus(List<? extends Number> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Number value : values) {
                sb.append(String.format("%02X", value.intValue()));
            }
        }
        return sb.toString();
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getSrcData() {
        return srcData;
    }

    public void setSrcData(String srcData) {
        this.srcData = srcData;
    }

    @Override
    public String toString() {
        return "LsSleepData{deviceMac=" + deviceMac + ", utc=" + utc + ", timeOffset=" + timeOffset
                + ", srcData=" + srcData + "}";
    }
}
