// Stand-in for the MIMC SDK's MIMCLog (not served): forwards log lines at or above the print level to the app's Logger.
package com.xiaomi.msg.logger;

public class MIMCLog {
    public static final int DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4;
    private static Logger logger;
    private static int printLevel = DEBUG;
    private static int saveLevel = DEBUG;

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void setLogPrintLevel(int level) {
        printLevel = level;
    }

    /** Kept for the SDK's API; this stand-in keeps no log file. */
    public static void setLogSaveLevel(int level) {
        saveLevel = level;
    }

    private static boolean on(int level) {
        return logger != null && level >= printLevel;
    }

    public static void d(String tag, String msg) {
        if (on(DEBUG)) logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (on(INFO)) logger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (on(WARN)) logger.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (on(ERROR)) logger.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (on(ERROR)) logger.e(tag, msg, tr);
    }
}
