package com.quanelin.android.health.ble;

/**
 * Time and byte helpers of the wristband code: the sleep packets' hex text, durations in the sleep log,
 * and the alarm clock's "HH:mm" times.
 */
public class DurationFormatter {

    /** "0a1B ff" (spaces allowed) to its bytes. */
    public static byte[] toBytes(String hex) {
        // Null gives an empty array; an odd trailing digit is dropped; non-hex text throws
        // NumberFormatException.
        String s = hex == null ? "" : hex.replaceAll("\\s", "");
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** Seconds as hours and minutes, e.g. 27000 gives "7h30m". */
    public static String format(long seconds) {
        return seconds / 3600 + "h" + seconds % 3600 / 60 + "m";
    }

    /** A part of a total, both in seconds, with its share, e.g. "2h0m (25%)". */
    public static String format(long part, long total) {
        // Integer division truncates, so 1 of 3 gives 33%. A total of zero or less gives 0%.
        return format(part) + " (" + (total > 0 ? part * 100 / total : 0) + "%)";
    }

    /** The hour of "HH:mm". */
    public static int parseHour(String time) {
        return Integer.parseInt(time.split(":")[0].trim());
    }

    /** The minute of "HH:mm". */
    public static int parseMinute(String time) {
        // Text without ":" throws ArrayIndexOutOfBoundsException; parts are trimmed, so " 7 : 05"
        // gives 5.
        return Integer.parseInt(time.split(":")[1].trim());
    }
}
