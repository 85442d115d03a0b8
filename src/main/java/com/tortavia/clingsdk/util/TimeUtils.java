/*
 * Static helpers that work on epoch timestamps in seconds and the device's default time zone:
 * converting them to Date, Calendar fields and formatted strings, finding the start of a day,
 * comparing days, and computing zone offsets and ages. Most methods multiply seconds by 1000
 * before handing them to Date or Calendar. getDayBeginTime underlies isSameDay, isBeforeNoon and
 * getTodayBeginTime, and the offset helpers stack: the raw offset plus the DST offset gives the
 * total, which getBeijingOffsetSeconds shifts by eight hours.
 */
package com.tortavia.clingsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * Time utilities to support more frequently used functions.
 */
public abstract class TimeUtils {

    private static String tag = TimeUtils.class.getSimpleName();
    protected TimeUtils() {

    }

    /**
     *
     * @param birthday_str
     * @return age
     */
    public static int getAge(String birthday_str) {
        Calendar c1 = Calendar.getInstance();
        int year = c1.get(Calendar.YEAR);
        int month = c1.get(Calendar.MONTH);
        int day = c1.get(Calendar.DAY_OF_MONTH);


        Calendar c2 = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The birthday must be in yyyy-MM-dd form; only its year, month and day fields are
        // compared.
        Date birthday = parseDate(birthday_str, sdf);
        // a birthday that does not parse gives no age
        if (birthday == null) {
            return 0;
        }
        c2.setTime(birthday);
        int year2 = c2.get(Calendar.YEAR);
        int month2 = c2.get(Calendar.MONTH);
        int day2 = c2.get(Calendar.DAY_OF_MONTH);

        // Age is the year difference, less one if this year's birthday is still ahead: with the
        // current month 3 day 10, a birthday in month 3 day 15 subtracts one, while a birthday in
        // month 1 does not. Calendar months are zero-based, but only their difference is used.
        int age = month - month2 >= 0 ? (month - month2 == 0 ? (day - day2 >= 0 ? year - year2 : year - year2 - 1) : year - year2) : year - year2 - 1;

        return age;
    }

    /**
     *
     * @return timestamp in millisecond
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     *
     * @param timestamp
     * @param sep
     * @return format string
     */
    public static String formatMonthDay(long timestamp, String sep) {
        Calendar c = Calendar.getInstance();
        Date date = new Date(timestamp * 1000);
        c.setTime(date);
        String format = "";
        // Calendar.MONTH is zero-based, so adding one gives 1 to 12.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        if (sep == null) {
            sep = " ";
        }
        return String.format(format, month, sep, day);
    }

    public static String formatDate(Date date, SimpleDateFormat formatter) {
        Long milliseconds = date.getTime();
        return formatter.format(new Date(milliseconds));
    }

    public static String formatDateInZone(Date date, SimpleDateFormat formatter, TimeZone tz) {
        Long milliseconds = date.getTime();
        // The formatter's zone is changed in place and stays set for the caller's later uses.
        formatter.setTimeZone(tz);
        return formatter.format(new Date(milliseconds));
    }

    public static Date parseDate(String timeStr, SimpleDateFormat format) {
        Date date = null;
        try {
            // Returns null on a parse failure, which getAge checks for.
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static boolean isBeforeNoon(long timestamp) {
        long beginningOfDay = getDayBeginTime(timestamp);
        // 43200 seconds is twelve hours after the day's start in the default zone.
        long noon = beginningOfDay + 43200;
        return timestamp < noon;
    }

    public static boolean isSameDay(long time1, long time2) {
        // Compares day starts, so times of 00:10 and 23:50 on the same local date give true.
        return getDayBeginTime(time1) == getDayBeginTime(time2);
    }

    /**
     *
     * @return timestamp in seconds
     */
    public static long getCurrentTimeSeconds() {
        // Integer division truncates, dropping the sub-second part.
        return System.currentTimeMillis() / 1000;
    }

    /**
     *
     * @param timestamp
     * @return format string
     */
    public static String formatDay(long timestamp) {
        Date date = new Date(timestamp * 1000);
        String strFormatTemplate = "yyyy/MM/dd";
        SimpleDateFormat formatter = new SimpleDateFormat(strFormatTemplate, Locale.US);
        String strDate = TimeUtils.formatDate(date, formatter);
        return strDate;
    }

    /**
     *
     * @return timestamp in seconds which match beginning of today
     */
    public static long getTodayBeginTime() {
        return getDayBeginTime(getCurrentTimeSeconds());
    }

    /**
     *
     * @param timestamp
     * @return format string
     */
    public static String formatDateTimeMinute(long timestamp) {
        Date date = new Date(timestamp * 1000);
        String strFormatTemplate = "yyyy/MM/dd HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(strFormatTemplate, Locale.US);
        String strDate = TimeUtils.formatDate(date, formatter);
        return strDate;
    }

    /**
     *
     * @return timezone offset in seconds
     */
    public static int getRawOffsetSeconds() {
        // Excludes daylight saving; a zone at UTC+8 gives 28800.
        return TimeZone.getDefault().getRawOffset() / 1000;
    }

    /**
     *
     * @param timestamp
     * @return format string
     */
    public static String formatDateTimeSecond(long timestamp) {
        Date date = new Date(timestamp * 1000);
        String strFormatTemplate = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(strFormatTemplate, Locale.US);
        String strDate = TimeUtils.formatDate(date, formatter);
        return strDate;
    }

    /**
     *
     * @return total offset in seconds
     */
    public static int getTotalOffsetSeconds() {
        // For example a raw offset of -18000 during daylight saving of 3600 gives -14400.
        int seconds = getRawOffsetSeconds();
        seconds += getDstOffsetSeconds();
        return seconds;
    }

    /**
     *
     * @param timestamp
     * @return default format string
     */
    public static String formatDateDefault(long timestamp) {
        Date date = new Date(timestamp * 1000);
        String strFormatTemplate = "";
        SimpleDateFormat formatter = new SimpleDateFormat(strFormatTemplate, Locale.US);
        String strDate = TimeUtils.formatDate(date, formatter);
        return strDate;
    }

    public static int getBeijingOffsetSeconds() {
        int seconds = getTotalOffsetSeconds();
        // With a total of -14400 this gives -43200; a zone already at UTC+8 without DST gives 0.
        seconds -= 8 * 3600; // Offset relative to UTC+8.
        return seconds;
    }

    /**
     *
     * @param duration
     * @return format string
     */
    public static String formatDuration(long duration) {
        long seconds, minutes, hours;
        // Works on the absolute value, so -3725 and 3725 both split into 1 hour, 2 minutes, 5
        // seconds.
        long timeLeft = Math.abs(duration);
        hours = timeLeft / 3600;
        timeLeft -= hours * 3600;
        minutes = timeLeft / 60;
        timeLeft -= minutes * 60;
        seconds = timeLeft;
        String format = "";
        if (duration < 0) {
            format += "";
        }
        // Hours are passed only when nonzero, so the two branches supply three or two values.
        return hours > 0 ? String.format(Locale.US, format, hours, minutes, seconds) : String.format(Locale.US, format, minutes, seconds);
    }

    /**
     *
     * @param timestamp
     * @return format string
     */
    public static String formatHourMinute(long timestamp) {
        Calendar c = Calendar.getInstance();
        Date date = new Date(timestamp * 1000);
        c.setTime(date);
        // HOUR_OF_DAY gives the 24-hour value, 0 to 23.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String format = "";
        return String.format(Locale.US, format, hour, minute);
    }

    public static boolean isCurrentlyBeforeNoon() {
        return isBeforeNoon(getCurrentTimeSeconds());
    }

    /**
     *
     * @return DST offset in seconds
     */
    public static int getDstOffsetSeconds() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getCurrentTimeMillis());
        TimeZone tz = c.getTimeZone();
        int seconds = 0;
        // Daylight saving is checked at the current moment in the default zone, not for any given
        // timestamp.
        if (tz.inDaylightTime(new Date())) {
            seconds = tz.getDSTSavings() / 1000;
            TagLogger.logInfo(tag, "daylight saving %d", seconds);
        } else {
            TagLogger.logInfo(tag, "NOT daylight saving %d", seconds);
        }
        return seconds;
    }

    public static long getDayBeginTime(long ts) {
        Calendar c = Calendar.getInstance();
        // The input is whole seconds times 1000, so its milliseconds are already zero and clearing
        // hour, minute and second is enough for an exact midnight in the default zone.
        c.setTime(new Date(ts * 1000));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Date date = c.getTime();
        Long timestamp = date.getTime() / 1000;
        TagLogger.logInfo(tag, "getDayBeginTimeWithTime: time:%d, begin:%d", ts, timestamp);
        return timestamp;
    }

    public static int getDayOfWeek(long timestamp) {
        Calendar c = Calendar.getInstance();
        Date date = new Date(timestamp * 1000);
        c.setTime(date);
        // Calendar numbers days from SUNDAY as 1 through SATURDAY as 7.
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDaysSince(long timestamp) {
        long current = getCurrentTimeSeconds();
        // Counts whole 24-hour spans, truncating toward zero: 36 hours ago gives 1, 12 hours ahead
        // gives 0, 36 hours ahead gives -1.
        return (int) ((current - timestamp) / 24 / 3600);
    }

}
