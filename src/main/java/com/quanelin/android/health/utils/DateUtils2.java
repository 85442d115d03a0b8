package com.quanelin.android.health.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils2 {

    private DateUtils2() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 页面上显示的日期 yyyy.MM.dd
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(date);
    }

    /**
     * 秒数时间戳 -> yyyyMMdd（手环数据）；日期选择器的 "2018-7-5" -> "2018-07-05"
     */
    public static String formatDate(String date) {
        if (date.matches("\\d+")) {
            // Seconds are multiplied by 1000 because Date takes milliseconds. The multiplication
            // is done in long, and the day follows the device time zone.
            return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(Long.parseLong(date) * 1000));
        }
        try {
            // parseDay is strict, so "2018-7-5" becomes "2018-07-05", while "2018-13-5" comes back
            // unchanged.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parseDay(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * 时间选择器选中的时间 HH:mm
     */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 秒数时间戳 -> yyyyMMddHHmm（手环数据）
     */
    public static String formatTime(String seconds) {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * 日期 "yyyy-M-d" 是否在今天之后
     */
    public static boolean isAfterToday(String date) {
        try {
            // This builds midnight at the start of tomorrow. A date is after today exactly when it
            // is not before that instant, and unparseable input counts as not after today.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            today.add(Calendar.DAY_OF_MONTH, 1);
            return !parseDay(date).before(today.getTime());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 按生日 "yyyy-MM-dd" 计算周岁
     */
    public static int getAge(String birthday) throws ParseException {
        Calendar birth = Calendar.getInstance();
        birth.setTime(parseDay(birthday));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtract one when this year's birthday has not come yet. For example, someone born in
        // August and checked in July gets the year difference minus one.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * 久坐提醒：结束时间 "H:mm" 至少比开始时间晚 frequency 小时
     */
    public static boolean isValidTimeRange(int frequency, String startTime, String endTime) {
        // Compared in minutes: 8:00 to 10:00 is 120 minutes, which is enough for frequency 2.
        // There is no wrap past midnight, so 22:00 to 1:00 fails.
        return toMinutes(endTime) - toMinutes(startTime) >= frequency * 60;
    }

    private static int toMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    private static Date parseDay(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        // Non-lenient, so impossible dates such as month 13 throw instead of rolling over. "M" and
        // "d" also accept two-digit values.
        format.setLenient(false);
        return format.parse(date);
    }
}
