package com.calrovia.ble.core.log;

import com.calrovia.ble.core.log.level.LogLevel;

/**
 * Base of the SDK's components: builds their log lines and prints them.
 */
public abstract class BaseDeviceProfile {

    /**
     * Prints at debug level. A null message is dropped, which is what getGeneralLogInfo returns
     * when show is false.
     */
    public void printLogMessage(String message) {
        if (message != null) {
            Logger.log(this, message, 3);
        }
    }

    public String getPrintLogInfo(String message, int level) {
        return "(" + level + ") " + message;
    }

    public String getGeneralLogInfo(String macAddress, String message, LogLevel level, String remark, boolean show) {
        if (macAddress != null) {
            // The action log takes the entry only when there is a MAC. Warnings and program
            // exceptions are recorded as failed; every other level is recorded as ok.
            LogManager.getInstance().log(macAddress, level, level != LogLevel.Warning_Message && level != LogLevel.Program_Exception, message, remark);
        }
        return show ? "[" + macAddress + "][" + level + "] " + message : null;
    }

    public String getSupperLogInfo(String macAddress, String message, LogLevel level, String remark, boolean show) {
        return getGeneralLogInfo(macAddress, message, level, remark, show);
    }

    public String getAdvancedLogInfo(String macAddress, String message, LogLevel level, String remark, boolean show) {
        return getGeneralLogInfo(macAddress, message, level, remark, show);
    }
}
