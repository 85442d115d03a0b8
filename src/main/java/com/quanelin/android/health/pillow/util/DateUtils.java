/*
 * Converts between millisecond timestamps, Calendar values and day, month or year strings, steps a
 * timestamp forward or back by one unit, and packs a time into six bytes. All methods use the
 * default time zone and locale through Calendar.getInstance and new SimpleDateFormat. A new
 * formatter is made on each call, so no formatter is shared between threads.
 */
package com.quanelin.android.health.pillow.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    //格式化时间
    public static String formatDay(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // DateFormat.format(Object) accepts the boxed Long and treats it as epoch milliseconds.
        return sdf.format(date);
    }

    //解析时间
    public static long parseDay(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Gives local midnight at the start of that day; parsing stops after the pattern, so
            // trailing text is ignored rather than rejected.
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure is printed and returned as 0, the epoch instant itself, so callers
        // cannot tell it apart from a real result.
        return 0;
    }

    //格式化时间
    public static String formatMonth(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(date);
    }

    /**
     * 将传入的时间字符串解析成时间戳
     *
     * @param time String
     */
    public static long parseMonth(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        try {
            // A "yyyy-MM" string parses to local midnight on the first day of that month.
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * 将传入的时间字符串解析成时间戳
     *
     * @param time String
     */
    public static long parseYear(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        try {
            // A "yyyy" string parses to local midnight on the first day of January of that year.
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    //格式化时间
    public static String formatYear(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(date);
    }

    public static String nextDay(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        // Calendar.add carries over month and year ends, so the last day of a month steps into the
        // next month.
        calendar.add(Calendar.DATE, 1);
        long next = calendar.getTime().getTime(); //calendar.getTime()获取的是Date型日期
        return formatDay(next);
    }

    public static String previousDay(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        calendar.add(Calendar.DATE, -1);
        long next = calendar.getTime().getTime(); //calendar.getTime()获取的是Date型日期
        return formatDay(next);
    }

    public static String nextMonth(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        // If the day does not exist in the target month, add clamps it to that month's last day,
        // so the formatted month is still the next one.
        calendar.add(Calendar.MONTH, 1);
        long next = calendar.getTime().getTime(); //calendar.getTime()获取的是Date型日期
        return formatMonth(next);
    }

    public static String previousMonth(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        calendar.add(Calendar.MONTH, -1);
        long next = calendar.getTime().getTime(); //calendar.getTime()获取的是Date型日期
        return formatMonth(next);
    }

    public static String nextYear(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        calendar.add(Calendar.YEAR, 1);
        long next = calendar.getTime().getTime(); //calendar.getTime()获取的是Date型日期
        return formatYear(next);
    }

    public static String previousYear(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        calendar.add(Calendar.YEAR, -1);
        long next = calendar.getTime().getTime(); //calendar.getTime()获取的是Date型日期
        return formatYear(next);
    }

    /**
     * month is zero-based as in Calendar, so 0 is January. The default lenient Calendar rolls an
     * out-of-range day forward, e.g. day 32 of month 0 becomes day 1 of month 1.
     */
    public static long dayStartMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTime().getTime();
    }

    public static long nextDayStartMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        // Adds one calendar day after setting midnight, so the last day of a month gives midnight
        // on the first of the next.
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime().getTime();
    }


    public static Calendar toCalendar(long date) {
        Date d = new Date(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    /**
     * Keeps the same local time of day one calendar day later; across a daylight-saving change
     * that is not exactly 86,400,000 ms.
     */
    public static long tomorrowMillis(long dayMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dayMillis));
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime().getTime();
    }

    /**
     * Uses the same zero-based month as dayStartMillis, at 08:00:00 local time.
     */
    public static long eightAmMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 8, 0, 0);
        return calendar.getTime().getTime();
    }


    /**
     * Six bytes: two-digit year, month 1–12, day of month, hour 0–23, minute and second. Each byte
     * holds the plain binary number, e.g. 23:45:07 gives 23, 45, 7.
     */
    public static byte[] toBcdTimestamp(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        byte[] timestamp = new byte[6];
        // Drops the first two characters of the decimal year, so a four-digit year keeps its last
        // two digits as a number from 0 to 99.
        timestamp[0] = (byte) Integer.parseInt(String.valueOf(calendar.get(Calendar.YEAR)).substring(2));
        // Calendar months run from 0 to 11, so adding 1 stores 1 to 12.
        timestamp[1] = (byte) (calendar.get(Calendar.MONTH) + 1);
        timestamp[2] = (byte) calendar.get(Calendar.DATE);
        timestamp[3] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        timestamp[4] = (byte) calendar.get(Calendar.MINUTE);
        timestamp[5] = (byte) calendar.get(Calendar.SECOND);
        return timestamp;
    }
}
