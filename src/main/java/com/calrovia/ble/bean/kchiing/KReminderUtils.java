package com.calrovia.ble.bean.kchiing;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a reminder into commands of at most 20 bytes: command, index, count, then a part of
 * "hour minute text"; null for no reminder.
 */
public class KReminderUtils {
    /**
     * 17 body bytes plus the 3 header bytes make a 20-byte command.
     */
    private static final int PART = 17;

    public static List formatKReminders(KReminder reminder) {
        if (reminder == null) {
            return null;
        }
        // Null content is sent as empty text, so the body always holds at least hour and minute.
        byte[] text = (reminder.getContent() == null ? "" : reminder.getContent()).getBytes(Charset.forName("UTF-8"));
        byte[] body = new byte[text.length + 2];
        body[0] = (byte) reminder.getHour();
        body[1] = (byte) reminder.getMinute();
        System.arraycopy(text, 0, body, 2, text.length);
        // Ceiling division. A 16-byte text gives an 18-byte body and two commands of 17 and 1
        // bytes. Index and count are single bytes.
        int count = (body.length + PART - 1) / PART;
        List<byte[]> commands = new ArrayList<byte[]>();
        for (int i = 0; i < count; i++) {
            int length = Math.min(PART, body.length - i * PART);
            byte[] command = new byte[length + 3];
            command[0] = (byte) reminder.getCmd();
            command[1] = (byte) i;
            command[2] = (byte) count;
            System.arraycopy(body, i * PART, command, 3, length);
            commands.add(command);
        }
        return commands;
    }
}
