package com.calrovia.ble.core.log;

import com.calrovia.ble.core.log.level.LogLevel;

/**
 * Action log per device: what was done, whether it worked, and on which characteristic.
 */
public class LogManager {
    private static LogManager instance;

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public void log(String macAddress, LogLevel level, boolean success, String message, String remark) {
        // Failed entries print as warnings (level 2) and successful ones as debug (3). A null
        // remark leaves out the parentheses.
        Logger.log(this, "[" + macAddress + "][" + level + "][" + (success ? "ok" : "failed") + "] " + message
                + (remark == null ? "" : " (" + remark + ")"), success ? 3 : 2);
    }

    /**
     * addLog and logMessage are other names for log.
     */
    public void addLog(String macAddress, LogLevel level, boolean success, String message, String remark) {
        log(macAddress, level, success, message, remark);
    }

    public void logMessage(String macAddress, LogLevel level, boolean success, String message, String remark) {
        log(macAddress, level, success, message, remark);
    }
}
