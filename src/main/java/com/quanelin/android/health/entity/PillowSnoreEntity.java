/*
 * Holds one snore record as three Strings: a stop-snore value, a date-time and a snore time, with
 * get/set and a toString.
 */
package com.quanelin.android.health.entity;

public class PillowSnoreEntity {
    private String stopSnore;
    private String dateTime;
    private String snoreTime;

    public String getStopSnore() {
        return stopSnore;
    }

    public void setStopSnore(String stopSnore) {
        this.stopSnore = stopSnore;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSnoreTime() {
        return snoreTime;
    }

    public void setSnoreTime(String snoreTime) {
        this.snoreTime = snoreTime;
    }

    /**
     * With stopSnore 1, dateTime d and snoreTime 5 this gives PillowSnoreEntity{stopSnore='1',
     * dateTime='d', snoreTime='5'}; null fields print as null inside the quotes.
     */
    @Override
    public String toString() {
        return "PillowSnoreEntity{" +
                "stopSnore='" + stopSnore + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", snoreTime='" + snoreTime + '\'' +
                '}';
    }
}
