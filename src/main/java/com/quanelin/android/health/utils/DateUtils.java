package com.quanelin.android.health.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息列表的日期
 */
public class DateUtils {

    private DateUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 毫秒时间戳 -> yyyy-MM-dd HH:mm，其他文字原样显示
     */
    public static String formatDate(String date) {
        // Only all-digit strings are treated as millisecond timestamps. null and any other text
        // come back unchanged.
        if (date == null || !date.matches("\\d+")) {
            return date;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(date)));
    }
}
