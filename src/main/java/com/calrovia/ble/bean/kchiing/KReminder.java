package com.calrovia.ble.bean.kchiing;

import com.calrovia.ble.bean.DeviceMessage;

/**
 * A Kchiing reminder: a text the band shows at a time, sent as several commands.
 */
public class KReminder extends DeviceMessage {
    private final int cmd;
    private final String content;
    private final int hour;
    private final int minute;

    /**
     * Values are kept as given. hour and minute are not range-checked here and are later cut to
     * one byte each.
     */
    public KReminder(int cmd, String content, int hour, int minute) {
        this.cmd = cmd;
        this.content = content;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Replaces the DeviceMessage command with the one given at construction.
     */
    @Override
    public int getCmd() {
        return cmd;
    }

    public String getContent() {
        return content;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
