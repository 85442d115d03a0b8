/*
 * Serializable read-only view of pillow sleep data: sleep time, sleep ratio, snore count,
 * stopped-snore count and snore rate, all as Strings.
 */
package com.quanelin.android.health.entity;

import java.io.Serializable;

public class PillowEntity implements Serializable{
    /**
     * This class has no setters or constructor that assign these fields, so they start null.
     */
    private String sleepTime;
    private String sleepRatio;
    private String snoreCount;//打鼾次数
    private String stopSnoreCount;//制止打鼾次数
    private String snoreRate;


    public String getSleepTime() {
        return sleepTime;
    }

    public String getSleepRatio() {
        return sleepRatio;
    }

    public String getSnoreCount() {
        return snoreCount;
    }

    public String getStopSnoreCount() {
        return stopSnoreCount;
    }

    public String getSnoreRate() {
        return snoreRate;
    }
}
