/*
 * Sends tagged messages to android.util.Log at the priority named by a one-letter level. While
 * file logging is on, it also appends each message to a per-day text file in external storage.
 * Every public helper passes its input to log(tag, msg, level); the Object variants call
 * toString() first, so a null msg throws NullPointerException. All state is static and set by the
 * field initialisers. writeToFile and deleteOldLogFile build the daily file name the same way,
 * which is how the delete finds the file written dayOffset days earlier.
 */
package com.quanelin.android.health.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 输出日志等级控制
 */
public class FileLogger {

    /**
     * Master switch, checked first in log; when it is false neither logcat nor the file receives
     * anything.
     */
    private static Boolean logEnabled = true; // LOG输出是否开启
    private static Boolean fileLogEnabled = true; // 保存log到文件是否开启
    /**
     * Threshold letter; with the default 'v', each of the four priority branches in log matches
     * its own level.
     */
    private static char level = 'v'; // 输出日志等级的开关
    private static String logDir = Environment.getExternalStorageDirectory() + File.separator; // log存放目录
    /**
     * Number of days back from today whose file deleteOldLogFile removes; 0 means today's file.
     */
    private static int dayOffset = 0; // log时间偏移天数
    private static String fileName = ("Log.txt"); // 后缀名
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    private FileLogger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static void warnObject(String tag, Object msg) { // 警告信息
        log(tag, msg.toString(), 'w');
    }

    public static void errorObject(String tag, Object msg) { // 错误信息
        log(tag, msg.toString(), 'e');
    }

    public static void debugObject(String tag, Object msg) {// 调试信息
        log(tag, msg.toString(), 'd');
    }

    public static void infoObject(String tag, Object msg) {
        log(tag, msg.toString(), 'i');
    }

    public static void verboseObject(String tag, Object msg) {
        log(tag, msg.toString(), 'v');
    }

    public static void warn(String tag, String msg) { // 警告信息
        log(tag, msg, 'w');
    }

    public static void error(String tag, String msg) { // 错误信息
        log(tag, msg, 'e');
    }

    public static void debug(String tag, String msg) {// 调试信息
        log(tag, msg, 'd');
    }

    public static void info(String tag, String msg) {
        log(tag, msg, 'i');
    }

    public static void verbose(String tag, String msg) {
        log(tag, msg, 'v');
    }

    public static void log(String tag, String msg, char level) {
        if (logEnabled) {
            // A branch needs the call's level plus a matching threshold or 'v'. With threshold
            // 'e', a 'w' call fails every test and reaches the final branch as Log.v. An 'i' call
            // passes only when the threshold is 'd' or 'v'.
            if ('e' == level && ('e' == FileLogger.level || 'v' == FileLogger.level)) { // 显示错误信息
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == FileLogger.level || 'v' == FileLogger.level)) {
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == FileLogger.level || 'v' == FileLogger.level)) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == FileLogger.level || 'v' == FileLogger.level)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
            // The file write depends only on fileLogEnabled, not on which branch matched, so the
            // file receives every message that reaches this point.
            if (fileLogEnabled) {
                writeToFile(String.valueOf(level), tag, msg);
            }
        }
    }


    // 将日志信息写入文件
    private static void writeToFile(String level, String tag, String msg) {
        Date now = new Date(); // 当前时间
        String filedate = dateFormat.format(now);
        // Fields are separated by four spaces and the entry ends with "\r\n". newLine() then adds
        // one more line separator, so consecutive entries are separated by a blank line.
        String needWriteMessage = dateTimeFormat.format(now) + "    " + level
                + "    " + tag + "    " + msg + "\r\n";
        // The name is the yyyy-MM-dd date followed by "Log.txt", so each calendar day gets its own
        // file in logDir.
        File file = new File(logDir, filedate + fileName);
        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        try {
            // true opens the file in append mode, so earlier entries from the same day are kept.
            filerWriter = new FileWriter(file, true);
            bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            // A write failure only prints a stack trace; the logging call itself never throws
            // IOException.
            e.printStackTrace();
        }
    }

    /**
     * 删除制定的日志文件
     */
    public static void deleteOldLogFile() {
        Date now = getLogDate();
        String filedate = dateFormat.format(now);
        File file = new File(logDir, filedate + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    private static Date getLogDate() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar is lenient by default, so subtracting past the start of a month rolls back. For
        // example, day 2 with dayOffset 3 gives the second-to-last day of the previous month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - dayOffset); // 日志时间偏移
        now = calendar.getTime();
        return now;
    }
}
