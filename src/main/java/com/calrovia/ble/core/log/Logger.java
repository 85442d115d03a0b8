package com.calrovia.ble.core.log;

import android.util.Log;

/**
 * Debug log of the SDK: level 1 error, 2 warning, 3 debug.
 */
public class Logger {

    public static void log(Object source, String message, int level) {
        String tag = source == null ? "LsBle" : source.getClass().getSimpleName();
        // Any level of 1 or below prints as an error, and any level above 2 as debug. A null
        // source logs under the tag LsBle.
        if (level <= 1) {
            Log.e(tag, message);
        } else if (level == 2) {
            Log.w(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
