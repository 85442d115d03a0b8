/*
 * Static wrappers over android.util.Log that write nothing unless the shared public flag enabled
 * is true. The untagged methods log under the fixed tag "Logs" and the tagged ones use the
 * caller's tag. logLongError skips the flag and writes a long message as several error entries.
 */
package com.quanelin.android.health.utils;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "Logs";

    /**
     * Defaults to false, so every method except logLongError stays silent until some caller sets
     * it to true.
     */
    public static boolean enabled = false;

    private DebugLog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void logInfo(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

    public static void logVerbose(String msg) {
        if (enabled) {
            Log.v(TAG, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void logInfoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * 分段输出较长的error日志，每段最多3072个字符。
     */
    public static void logLongError(String tag, String inhibitedMsg) {
        // A null or empty tag or message logs nothing at all.
        if (tag == null || tag.length() == 0
                || inhibitedMsg == null || inhibitedMsg.length() == 0) {
            return;
        }
        // A message of up to 3072 characters goes out as a single entry. A longer one loops,
        // logging a 3072-character head on each pass, and the last entry holds what is left once
        // the text is no longer than 3072.
        long segmentSize = 3 * 1024;
        long length = inhibitedMsg.length();
        if (length <= segmentSize) {
            Log.e(tag, inhibitedMsg);
        } else {
            while (inhibitedMsg.length() > segmentSize) {
                String logContent = inhibitedMsg.substring(0, (int) segmentSize);
                inhibitedMsg = inhibitedMsg.replace(logContent, "");
                Log.e(tag, logContent);
            }
            Log.e(tag, inhibitedMsg);
        }
    }

}
