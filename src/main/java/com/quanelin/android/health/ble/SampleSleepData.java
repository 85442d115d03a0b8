/*
 * Builds a fixed list of sleep records from a constant table, with one record per table row. Each
 * record is tagged with the given broadcast id and uses a 300-second step. The records are laid
 * out back to back in time, so each one starts exactly where the previous row's samples end.
 */
package com.quanelin.android.health.ble;

import com.calrovia.ble.bean.PedometerSleepData;

import java.util.ArrayList;
import java.util.List;

public class SampleSleepData {

    /**
     * Each inner array becomes one record's samples. Rows may differ in length, and a row's length
     * sets how far the next record's start time moves.
     */
    public static Integer[][] sampleSleepTable = {
            {99, 99, 99, 99, 99, 99, 99, 65, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 94,
            71, 73, 99, 83, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 97, 87, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99},
            {67, 31, 36, 51, 32, 57, 54, 47, 8, 6, 18, 16, 0, 0, 40, 70, 55, 17, 7, 5, 0, 0, 0, 0, 20, 9, 0, 0, 18, 0,
            0, 0, 22, 0, 5, 0, 0, 32, 20, 25, 12, 21, 13, 13, 0, 0, 0, 0, 0, 27, 0, 0, 0, 40, 13, 0, 0, 0, 0, 0, 0, 19,
            19, 17, 111, 32, 16, 18, 12, 0, 0, 0, 3, 11, 0, 0, 25, 0, 0, 0, 32, 18, 0, 0, 39, 15, 7, 112, 112, 24, 0,
            10},
            {19, 35, 0, 26, 20, 0, 0, 0, 0, 0, 0, 33, 18, 10, 0, 21, 35, 0, 49, 98, 110, 110, 110, 110, 110, 110, 110,
            110, 116, 86, 59, 99, 99, 70, 78, 61, 67, 64, 99, 99, 76, 99, 99, 99, 66, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 72, 48, 87, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 80, 98, 99, 99, 99, 99, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99}};

    public static List<PedometerSleepData> createSampleSleepData(String broadcastId){
        List<PedometerSleepData> sampleSleepList = new ArrayList<>();
        long startUtc = 1532169299;
        // Rows are processed in table order, so the start times grow from the first row to the
        // last.
        for(Integer[] values:sampleSleepTable){
            PedometerSleepData sampleSleep = new PedometerSleepData();
            sampleSleep.setBroadcastId(broadcastId);
            sampleSleep.setDeltaUtc(300);
            sampleSleep.setUtc(startUtc);
            for(Integer value:values) {
                sampleSleep.addSleeps(value);
            }
            // Moves the start forward by the row's span, so a row of 10 values moves the next
            // start 3000 seconds later.
            startUtc = startUtc+values.length*300;
            sampleSleepList.add(sampleSleep);
        }
        return sampleSleepList;
    }
}
