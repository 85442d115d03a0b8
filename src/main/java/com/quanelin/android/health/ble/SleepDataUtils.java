/*
 * Turns sleep status samples into per-day records. Samples come from a decoded packet (one
 * unsigned byte per sample) or from an integer array, each sample timed at start plus interval
 * times its position. buildDaySleepStatuses sorts the samples and finds their distinct calendar
 * days. For each day it takes an 18-hour window that ends at 13:59:59 of that day, or at the last
 * sample for the final day. It fills missing 300-second slots with 0xFF placeholders and stores
 * the window together with a hex string of its values.
 */
package com.quanelin.android.health.ble;

import android.util.Log;

import com.quanelin.android.health.entity.LsDaySleepStatus;
import com.quanelin.android.health.entity.LsSleepData;
import com.quanelin.android.health.entity.LsSleepStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SleepDataUtils {

    /**
     * These formatters are static and shared, and SimpleDateFormat keeps mutable state, including
     * its time zone. A zone set by one method therefore stays in effect for every later use of the
     * same formatter.
     */
    public final static SimpleDateFormat fullFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public final static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyyMMddHHmm");
    public final static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Masks the byte to the range 0..255, so a byte of -1 becomes 255.
     */
    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    /**
     * Each byte of the packet's source data becomes one status timed at the packet utc plus
     * timeOffset times the byte's position. With utc 1000 and offset 300, the third byte gets time
     * 1600.
     */
    public static List<LsSleepStatus> decodeSleepData(LsSleepData packet) {
        long startUtc = packet.getUtc();
        int deltaUtc = packet.getTimeOffset();
        List<LsSleepStatus> statusEntries = new ArrayList<>();
        byte[] data = DurationFormatter.toBytes(packet.getSrcData());
        int index = 0;
        for (byte b : data) {
            int v = toUnsigned(b);
            LsSleepStatus sleepStatus = new LsSleepStatus(v, startUtc + deltaUtc * index++);
            statusEntries.add(sleepStatus);
        }
        return statusEntries;
    }

    /**
     * Returns only the placeholders, not a merged list, and returns null when original is null or
     * empty. A slot is matched only by a sample at exactly that utc, so a sample that falls
     * between grid points leaves its slot to be filled with 0xFF.
     */
    public static List<LsSleepStatus> fillMissingStatuses(long startOfDay, long endOfDay, List<LsSleepStatus> original, int samplingInterval) {
        if(original == null || original.size() == 0) return null;
        // Counts the whole intervals in the range, and the slot at endOfDay itself is excluded.
        // For an 18-hour window at 300 seconds this gives 64800/300 = 216 slots, the last at start
        // + 64500.
        int count = (int) ((endOfDay - startOfDay) / samplingInterval);
        List<LsSleepStatus> missingStatusList = new ArrayList<LsSleepStatus>();
        for (int i = 0; i < count; i++) {
            long currUtc = startOfDay + i * samplingInterval;
            //判断每个采样时间点 是否有样本
            boolean findUtc = containsUtc(currUtc, original);
            if (!findUtc) {
                // The formatted string is used only in the log message. The call also leaves
                // fullFormat set to the Asia/Colombo zone.
                String localUtcString = formatUtc(TimeZone.getTimeZone("Asia/Colombo"), currUtc);
                missingStatusList.add(new LsSleepStatus(0xFF, currUtc));
                Log.e("LS-BLE", "fill sleep status in time >> " + currUtc + "(" + localUtcString + ")");
            }
        }
        return missingStatusList;
    }

    public static boolean containsUtc(long utc, List<LsSleepStatus> list) {
        for (LsSleepStatus status : list) {
            if (status.getUtc() == utc)
                return true;
        }
        return false;
    }

    /**
     * Adds the placeholders to original and sorts the result by LsSleepStatus natural order. When
     * nothing is missing, or original is empty, the same original list object is returned
     * unchanged. A window with no samples therefore gets no placeholders at all.
     */
    public static List<LsSleepStatus> getCompleteData(long startUtc, long endUtc, List<LsSleepStatus> original, int samplingInterval) {
        Log.e("LS-BLE", "get complete data,startUtc=" + startUtc + ";endUtc=" + endUtc);
        List<LsSleepStatus> missingList = SleepDataUtils.fillMissingStatuses(startUtc, endUtc, original, samplingInterval);
        List<LsSleepStatus> displayStatusList = null;
        if (missingList != null && missingList.size() > 0) {
            displayStatusList = new ArrayList<LsSleepStatus>();
            displayStatusList.addAll(missingList);
            displayStatusList.addAll(original);
            Collections.sort(displayStatusList);
        } else {
            displayStatusList = original;
        }
        return displayStatusList;
    }

    /**
     * Writes two uppercase hex digits per value, so 255 gives "FF" and 5 gives "05". A value above
     * 255 gives more digits, so the string no longer has a fixed width per sample.
     */
    public static String toHexString(List<LsSleepStatus> statusList) {
        StringBuffer dataStr = new StringBuffer();
        for (LsSleepStatus value : statusList) {
            dataStr.append(String.format("%02X", value.getValue()));
        }
        String dataString = dataStr.toString().trim();
        return dataString;
    }

    /**
     * Works like decodeSleepData but takes already-decoded integers, timing value i at startUtc +
     * samplingInterval * i.
     */
    public static List<LsSleepStatus> buildStatuses(Integer[] statusArray, long startUtc, int samplingInterval) {
        List<LsSleepStatus> statusList = new ArrayList<>();
        int index = 0;
        for (int value : statusArray) {
            statusList.add(new LsSleepStatus(value, startUtc + samplingInterval * index++));
        }
        return statusList;
    }

    /**
     * Compares year, month and day-of-month as seen in the device's default time zone.
     */
    private static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        return isSameDate && isSameMonth && isSameYear;
    }

    /**
     * Sorts the caller's list in place, which buildDaySleepStatuses relies on when it takes the
     * last element. Each stored Date is the time of the first sample of its day, not midnight. For
     * example, samples at 23:55 on one day and 00:05 on the next give those two exact times.
     */
    public static List<Date> collectDistinctDays(List<LsSleepStatus> sampleList) {
        if(sampleList == null || sampleList.size() == 0) return null;
        Collections.sort(sampleList);
        LsSleepStatus first = sampleList.get(0);
        Date firstDate = first.getDate();
        List<Date> dateList = new ArrayList<>();
        dateList.add(firstDate);

        for (LsSleepStatus status : sampleList) {
            // The returned string is discarded. The call's only effect is setting fullFormat to
            // the Asia/Colombo zone before later parse and format calls.
            formatUtc(TimeZone.getTimeZone("Asia/Colombo"), status.getUtc());
            boolean isSameDay = isSameDay(firstDate, status.getDate());
            if (!isSameDay) {
                firstDate = status.getDate();
                dateList.add(firstDate);
            }
        }
        return dateList;
    }

    public static List<LsSleepStatus> statusesForDate(Date date, List<LsSleepStatus> statusList) {
        return null;
    }

    /**
     * Converts seconds to milliseconds for Date and sets the zone on the shared fullFormat. That
     * zone then also applies to later parseUtc calls.
     */
    public static String formatUtc(TimeZone timeZone, long utc) {
        fullFormat.setTimeZone(timeZone);
        Date date = new Date(utc * 1000);
        String dateString = fullFormat.format(date);
        return dateString;
    }

    /**
     * Formats to minute precision in the device's default zone.
     */
    public static String formatLocalMinute(long utc) {
        minuteFormat.setTimeZone(TimeZone.getDefault());
        Date date = new Date(utc * 1000);
        String dateString = minuteFormat.format(date);
        return dateString;
    }

    /**
     * Parses in whatever zone fullFormat currently holds and returns epoch seconds. On a parse
     * failure it returns 0, for example for input that does not match "yyyyMMddHHmmss".
     */
    public static long parseUtc(String yyyyMMddHHmmss) {
        long utcResult = 0;
        try {
            Date date = fullFormat.parse(yyyyMMddHHmmss);
            utcResult = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return utcResult;
    }

    /**
     * Produces the same two-digit hex encoding as toHexString, but from raw integers.
     */
    public static String hexOfValues(Integer[] result) {
        StringBuffer dataStr = new StringBuffer();
        for (Integer value : result) {
            dataStr.append(String.format("%02X", value));
        }
        String dataString = dataStr.toString().trim();
        return dataString;
    }

    /**
     * Both ends of the range are inclusive.
     */
    public static List<LsSleepStatus> filterByRange(long startUtc, long endUtc, List<LsSleepStatus> source) {
        List<LsSleepStatus> result = new ArrayList<>();
        for (LsSleepStatus status : source) {
            if (status.getUtc() >= startUtc && status.getUtc() <= endUtc) {
                result.add(status);
            }
        }
        return result;
    }

    public static List<LsDaySleepStatus> buildDaySleepStatuses(List<LsSleepStatus> sampleList) {
        List<LsDaySleepStatus> daySleepStatusList = new ArrayList<>();
        // This call also sorts sampleList and leaves fullFormat in the Asia/Colombo zone before
        // the parse and format calls below.
        List<Date> distinctDays = SleepDataUtils.collectDistinctDays(sampleList);
        if (distinctDays == null) return daySleepStatusList;
        for(int i=0;i<distinctDays.size();i++){
            Date date = distinctDays.get(i);
            // dayFormat uses the default zone, and appending "135959" sets the window end to
            // 13:59:59 on that date.
            String startDate = dayFormat.format(date)+"135959";
            // On the final day the window ends at the last sample instead, since the list is
            // sorted by now.
            if(i==distinctDays.size()-1){
                LsSleepStatus lastStatus = sampleList.get(sampleList.size()-1);
                Date lastDate = lastStatus.getDate();
                startDate = fullFormat.format(lastDate);
            }
            long endUtc = parseUtc(startDate);
            // The window starts 18 hours, or 64800 seconds, before its end.
            long startUtc = endUtc-18*60*60;
            List<LsSleepStatus> daySampleList = SleepDataUtils.filterByRange(startUtc,endUtc, sampleList);
            // Uses a fixed 300-second grid whatever interval the samples had.
            List<LsSleepStatus> newList = SleepDataUtils.getCompleteData(startUtc, endUtc, daySampleList, 300);

            // The record's date is the first sample's time on that day.
            LsDaySleepStatus daySleepStatus = new LsDaySleepStatus(newList,date);
            String sleepString = SleepDataUtils.toHexString(newList);
            daySleepStatus.setHexSleepData(sleepString);
            daySleepStatus.setStartUtc(startUtc);
            daySleepStatus.setEndUtc(endUtc);
            daySleepStatusList.add(daySleepStatus);
        }
        return daySleepStatusList;
    }

}
