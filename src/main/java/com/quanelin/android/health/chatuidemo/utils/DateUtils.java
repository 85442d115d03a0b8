package com.quanelin.android.health.chatuidemo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息的时间标签
 */
public class DateUtils {

    /**
     * 相隔不到一分钟的消息共用一个时间标签
     */
    private static final long INTERVAL_MS = 60 * 1000;

    /**
     * 今天的消息只显示 HH:mm，其他显示 yyyy-MM-dd HH:mm
     */
    public static String formatTime(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Both year and day of year must match, so the same date one year earlier is not today.
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        // A new formatter is made per call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        // The comparison is strict, so times exactly 60000 ms apart get separate labels. Argument
        // order does not matter.
        return Math.abs(time1 - time2) < INTERVAL_MS;
    }
}
