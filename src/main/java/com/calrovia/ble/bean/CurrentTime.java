package com.calrovia.ble.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date Time characteristic (0x2A08 layout): year (2 bytes, little-endian), month, day, hours,
 * minutes, seconds, read as local time.
 */
public class CurrentTime {
    private final Calendar calendar;

    public CurrentTime(byte[] value) {
        calendar = Calendar.getInstance();
        // clear() zeroes every field, including milliseconds, so getUtc carries no leftover time
        // from now.
        calendar.clear();
        // Little-endian year: bytes 0x01, 0x02 give 0x0201 = 513.
        int year = (value[0] & 0xFF) | ((value[1] & 0xFF) << 8);
        // Needs at least 7 bytes. Month is shifted to Calendar's 0-based months, and the default
        // lenient Calendar rolls out-of-range fields over instead of failing.
        calendar.set(year, (value[2] & 0xFF) - 1, value[3] & 0xFF, value[4] & 0xFF, value[5] & 0xFF, value[6] & 0xFF);
    }

    /**
     * seconds since 1970
     */
    public long getUtc() {
        // Milliseconds are zero after clear(), so the division loses nothing.
        return calendar.getTimeInMillis() / 1000L;
    }

    public String getTime() {
        // A fresh formatter each call, since SimpleDateFormat is not thread-safe; Locale.ENGLISH
        // keeps the digits Latin.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * the phone's time now in the same layout
     */
    public static byte[] getCurrentTime() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Casts keep the low 8 bits; year >> 8 is the high byte, and month goes back to 1-based.
        return new byte[]{(byte) (year & 0xFF), (byte) (year >> 8), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
    }
}
