/*
 * Builds the hex-string command frames sent over BLE for push notifications, switches, time sync
 * and alarms, and reads payloads back out of push responses. The frame builders serialize a
 * protobuf message and turn its bytes into hex. They then prefix the header fe01, a four-digit hex
 * length equal to the payload bytes plus 8, a type field and an address field. The result goes to
 * splitHexFrames, which cuts it into 40-character (20-byte) pieces. Switch, update and time-sync
 * frames get their header from wrapFrame, while alarm and raw-hex frames take the PushSession
 * header and build the same frame header inline. The class itself holds no mutable state.
 */
package com.calrovia.ble.protocol.push;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.call.DeviceAddressUtils;
import com.calrovia.ble.command.PacketBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Push通知指令帧构建器
 */
public class PushFrameBuilder {
    private static final String TAG = PushFrameBuilder.class.getSimpleName();

    public static final byte PUSH_COMMAND_TARGET_STATE_STEP = 1;

    public static final byte PUSH_COMMAND_TARGET_STATE_CALORIES = 2;

    public static final byte PUSH_COMMAND_TARGET_STATE_DISTANCE = 3;

    public static final byte PUSH_COMMAND_TARGET_STATE_EXERCISE_AMOUNT = 4;

    public static final byte PUSH_COMMAND_DELETE_FLAG_SAVE = 0;

    public static final byte PUSH_COMMAND_DELETE_FLAG_DELETE = 1;

    public static final byte PUSH_COMMAND_DELETE_FLAG_RESEND = 2;

    /**
     * Header shared by the PushMessage, PushSwitchMessage and PushTimeSyncMessage builders below;
     * only its type is set, to 1, and a new instance is built on each call.
     */
    public static PushHeader defaultHeader() {

        PushHeaderBuilder pushHeader = PushHeader.newBuilder();
        pushHeader.setType(1);
        return pushHeader.build();

    }

    /**
     * 构建目标通知设定指令的Hex字符串
     * <br>依次拼接：命令类型、设备信息、FE + 目标值(乘以100，6位)、FE + 施密特值(6位)、01、crc、period。
     * <br>命令类型为 "50" 时，crc 补零到 8 位，period 补零到 6 位。
     *
     * @param type    命令类型
     * @param target  目标值
     * @param schmitt 施密特值
     * @param crc     第一个附加字段
     * @param period  第二个附加字段
     * @return Hex字符串
     */
    public static String buildParamHexString(String type, float target, float schmitt, int crc, int period) {
        StringBuffer hexString = new StringBuffer();
        hexString.append(type);
        hexString.append(DeviceAddressUtils.getAddressHex());
        // Integer.toHexString gives lowercase digits. The target is multiplied by 100 and
        // truncated toward zero: 10.5 gives 1050, hex 41a, padded to 00041a. padLeft never
        // truncates, so a value above 0xffffff, or a negative value (eight hex digits), makes this
        // field longer than six.
        hexString.append("FE").append(padLeft(Integer.toHexString((int) (100 * target)), 6));
        // The schmitt value is truncated to an int with no scaling, so 3.9 becomes 3 and then
        // 000003.
        hexString.append("FE").append(padLeft(Integer.toHexString((int) (schmitt)), 6));
        hexString.append("01");
        String csInforString = Integer.toHexString(crc);
        // Only type "50" fixes the widths of the last two fields. For any other type, crc and
        // period are appended with as many hex digits as they need, e.g. crc 255 gives ff, so the
        // total length depends on the values.
        hexString.append(type.equals("50") ? padLeft(csInforString, 8) : csInforString);
        String phaseString = Integer.toHexString(period);
        hexString.append(type.equals("50") ? padLeft(phaseString, 6) : phaseString);
        return hexString.toString();
    }

    /**
     * Returns the payload decoded as UTF-8 text. If the bytes are not a valid PushResponse, the
     * stack trace is printed and an empty string is returned, so callers cannot tell a parse
     * failure from an empty payload.
     */
    public static String parseStringPayload(byte[] data) {
        String payload = "";
        try {
            PushResponse message = PushResponse.parseFrom(data);
            payload = message.getPayload().toStringUtf8();
        } catch (InvalidProtocolBufferException inv) {
            inv.printStackTrace();
        }
        return payload;
    }

    private static StringBuffer encodeAlarmClocks(String type, List alarms) {
        StringBuffer hexString = null;
        if (alarms != null && alarms.size() > 0) {
            hexString = new StringBuffer();
            int count = alarms.size();
            // Four header bytes (0x91, 0x01, 0x01, count) are followed by nine bytes per alarm,
            // with the size taken from the full list size.
            byte[] dataBuff = new byte[1 + 1 + 1 + 1 + (count * 9)];


            dataBuff[0] = (byte) 0x91;
            dataBuff[1] = (byte) 0x01;
            dataBuff[2] = (byte) 0x01;
            dataBuff[3] = (byte) count;

            // At most five alarms are written. With more, the count byte still holds the list size
            // and the extra nine-byte slots stay zero.
            int length = alarms.size() < 5 ? alarms.size() : 5;
            // 每个闹钟依次写入：序号、开关、时、分、重复日、振动模式、振动时长、强度1、强度2
            int offset = 4;
            // Each byte goes to offset + i. Within a full iteration offset advances by eight and i
            // by one, so alarms sit nine bytes apart: alarm 0 fills bytes 4 to 12 and alarm 1
            // starts at 13.
            for (int i = 0; i < length; i++) {
                dataBuff[offset + i] = (byte) i;
                offset++;
                PedometerAlarmClock alarmClock = (PedometerAlarmClock) alarms.get(i);
                if (alarmClock != null) {
                    dataBuff[offset + i] = (byte) 0x00;
                    if (alarmClock.isEnableSwitch()) {
                        dataBuff[offset + i] = (byte) 0x01;
                    }
                    offset++;
                    // Hour and minute both come from the same time value through PacketBuilder,
                    // and encodeWeekDays packs the repeat days into a single byte.
                    dataBuff[offset + i] = (byte) (PacketBuilder.parseHour(alarmClock.getTime()));
                    offset++;
                    dataBuff[offset + i] = (byte) (PacketBuilder.parseMinute(alarmClock.getTime()));
                    offset++;
                    dataBuff[offset + i] = PacketBuilder.encodeWeekDays(alarmClock.getRepeatDay());
                    offset++;
                    dataBuff[offset + i] = (byte) alarmClock.getVibrationMode().getValue();
                    offset++;
                    // Vibration duration is capped at 60: 90 becomes 60, while 30 stays 30.
                    dataBuff[offset + i] = (byte) (alarmClock.getVibrationDuration() > 60 ? 60 : alarmClock.getVibrationDuration());
                    offset++;
                    dataBuff[offset + i] = (byte) alarmClock.getVibrationIntensity1();
                    offset++;
                    dataBuff[offset + i] = (byte) alarmClock.getVibrationIntensity2();
                }
            }
            // The whole buffer, including any zero slots, is turned into hex text. A null or empty
            // list returns null instead, a case buildAlarmFrames never passes in.
            hexString.append(ByteUtils.bytesToHexString(dataBuff));
        }

        return hexString;
    }

    /**
     * Frames a PushMessage carrying the UTF-8 text update mode, with frame type 20001 and the
     * given address.
     */
    public static List buildUpdateModeFrames(String addr) {
        List commands = null;
        String content = "update mode";
        ByteString payload = ByteString.copyFromUtf8(content);
        PushHeader h = PushFrameBuilder.defaultHeader();
        PushMessageBuilder b = PushMessage.newBuilder();
        b.setHeader(h);
        b.setPayload(payload);
        int type = 20001;
        byte[] data = b.build().toByteArray();
        commands = PushFrameBuilder.wrapFrame(addr, data, type);

        return commands;
    }

    /**
     * Cuts a hex string into full 40-character chunks plus one shorter remainder chunk, so 90
     * characters give chunks of 40, 40 and 10, and an empty string gives an empty list. Only type
     * 30001 hands the last chunk to ByteUtils.padRight with width 40. Spaces are removed after
     * slicing, so input that contains spaces yields chunks shorter than 40.
     */
    public static List splitHexFrames(String data, int type) {
        List commands = new ArrayList();

        String commandTmp;
        String command;
        int b = 20;
        int count = data.length() / (b * 2);
        int remain = data.length() % (b * 2);
        int i;
        for (i = 0; i < count; i++) {
            commandTmp = data.substring(i * b * 2, i * b * 2 + b * 2);
            commandTmp = commandTmp.replace(" ", "");
            command = commandTmp;
            commands.add(command);
        }
        if (remain > 0) {
            commandTmp = data.substring(count * b * 2, data.length());
            if (type == 30001) {
                commandTmp = ByteUtils.padRight(commandTmp, b * 2);
            }

            commandTmp = commandTmp.replace(" ", "");
            command = commandTmp;
            commands.add(command);
        }
        return commands;
    }

    /**
     * The payload is the ASCII text of type followed by 01 when enabled or 00 when disabled, e.g.
     * type 0a with enable true gives the four characters 0a01. The frame type is 20002.
     */
    public static List buildSwitchFrames(String addr, boolean enable, String type) {
        List commands = null;

        PushSwitchMessageBuilder b = PushSwitchMessage.newBuilder();
        PushHeader h = PushFrameBuilder.defaultHeader();
        b.setHeader(h);
        try {
            StringBuffer buffer = new StringBuffer();

            buffer.append(type);
            if (enable) {
                buffer.append("01");
            } else {
                buffer.append("00");
            }
            // Copying with the UTF-8 charset name can only throw if the charset is unsupported,
            // which every Java platform rules out. If it did throw, the message would be built
            // without a payload.
            ByteString bs = ByteString.copyFrom(buffer.toString(), "UTF-8");
            b.setPayload(bs);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int type2 = 20002;
        byte[] data = b.build().toByteArray();
        commands = PushFrameBuilder.wrapFrame(addr, data, type2);

        return commands;
    }

    /**
     * Works like buildSwitchFrames, except the text is type, type2, a fixed 01 and then the on/off
     * flag, e.g. 0a, 0b and enable false give 0a0b0100.
     */
    public static List buildTwoPartFrames(String addr, boolean enable, String type, String type2) {
        List commands = null;
        PushSwitchMessageBuilder b = PushSwitchMessage.newBuilder();
        PushHeader h = PushFrameBuilder.defaultHeader();
        b.setHeader(h);
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(type);
            buffer.append(type2);
            buffer.append("01");
            if (enable) {
                buffer.append("01");
            } else {
                buffer.append("00");
            }
            ByteString bs = ByteString.copyFrom(buffer.toString(), "UTF-8");
            b.setPayload(bs);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int type3 = 20002;
        byte[] data = b.build().toByteArray();
        commands = PushFrameBuilder.wrapFrame(addr, data, type3);
        return commands;
    }

    /**
     * The length field is the payload byte count (hex length / 2) plus 8, padded to four hex
     * digits, so a 10-byte message gives 18, written 0012. The type is appended as unpadded hex
     * (20001 gives 4e21), and addr is appended as given between the type and the payload.
     */
    public static List wrapFrame(String addr, byte[] data, int type) {
        List commands = null;
        String dataHex = ByteUtils.bytesToHex(data);
        StringBuffer buffer = new StringBuffer();
        buffer.append("fe01");
        buffer.append(padLeft(Integer.toHexString(dataHex.length() / 2 + 8), 4));
        buffer.append(Integer.toHexString(type));
        buffer.append(addr);
        buffer.append(dataHex);
        commands = PushFrameBuilder.splitHexFrames(buffer.toString(), type);


        return commands;
    }

    /**
     * When disabled, or with a null or empty list, the empty alarm frame is sent instead.
     * encodeAlarmClocks is therefore only reached with a non-empty list, and its result is
     * non-null.
     */
    public static List buildAlarmFrames(boolean enable, List alarms) {
        List commands = null;

        // 关闭时发送空的闹钟列表
        if (!enable || alarms == null || alarms.isEmpty()) {
            commands = buildEmptyFrame();
        } else {
            StringBuffer dataValue = encodeAlarmClocks("91", alarms);
            PushEnvelopeBuilder b = PushEnvelopeFactory.newBuilder();
            b.setHeader(PushSession.getSession());
            try {
                // The alarm bytes are stored as their hex text, so each nine-byte alarm becomes
                // eighteen payload characters.
                ByteString bs = ByteString.copyFrom(dataValue.toString(), "UTF-8");
                b.setPayload(bs);
            } catch (UnsupportedEncodingException exc) {
                exc.printStackTrace();
            }
            String dataHex = ByteUtils.bytesToHex(b.build().toByteArray());

            StringBuffer buffer = new StringBuffer();
            buffer.append("fe01");
            buffer.append(padLeft(Integer.toHexString(dataHex.length() / 2 + 8), 4));
            // 7531 is the hex form of 30001 and takes the type position, while 0000 fills the
            // address position. The split below is called with 5555555, which is not 30001, so the
            // final chunk is left unpadded.
            buffer.append("7531");
            buffer.append("0000");
            buffer.append(dataHex);
            commands = PushFrameBuilder.splitHexFrames(buffer.toString(), 5555555);
        }
        return commands;
    }

    /**
     * Every profile is reported as supported, because the switch has only a default branch
     * returning true.
     */
    public static boolean isProfileSupported(PacketProfile profile) {
        switch (profile) {
            default:
                return true;
        }
    }

    /**
     * Left-pads with zeros up to len characters and returns a longer src unchanged, never
     * truncated: ("1a", 4) gives 001a and ("12345", 4) gives 12345.
     */
    private static String padLeft(String src, int len) {
        String tmp = "";
        for (int i = 0; i < len - src.length(); i++) {
            tmp += "0";
        }
        return tmp + src;
    }

    /**
     * Returns the raw payload bytes as hex, where parseStringPayload decodes them as text. On a
     * parse failure, message stays null and an empty string is returned.
     */
    public static String extractHexPayload(byte[] data) {
        PushResponse message = null;
        try {
            message = PushResponse.parseFrom(data);
        } catch (InvalidProtocolBufferException inv) {
            inv.printStackTrace();
        }
        if (message != null && message.getPayload() != null) {
            return ByteUtils.bytesToHex(message.getPayload().toByteArray());
        }
        return "";
    }

    /**
     * Builds the zero-alarm frame with the same envelope, session header and inline frame header
     * as buildAlarmFrames. Its payload is the hex text of three bytes.
     */
    public static List buildEmptyFrame() {
        // 0x91 0x01 0x00：不含任何闹钟的闹钟数据
        String data = ByteUtils.bytesToHexString(new byte[]{(byte) 0x91, (byte) 0x01, (byte) 0x00});
        StringBuffer buffer = new StringBuffer();
        buffer.append(data);
        PushEnvelopeBuilder b = PushEnvelopeFactory.newBuilder();

        b.setHeader(PushSession.getSession());
        try {
            ByteString bs = ByteString.copyFrom(buffer.toString(), "UTF-8");
            b.setPayload(bs);
        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();
        }
        String dataHex = ByteUtils.bytesToHex(b.build().toByteArray());
        buffer = new StringBuffer();
        // 0xFE 01 帧头 2 字节
        buffer.append("fe01");
        // 数据长度 2 字节
        buffer.append(padLeft(Integer.toHexString(dataHex.length() / 2 + 8), 4));
        buffer.append("7531");
        buffer.append("0000");
        buffer.append(dataHex);
        List commands = PushFrameBuilder.splitHexFrames(buffer.toString(), 5555555);
        return commands;
    }

    /**
     * Frames a PushMessage whose payload is the single character 0, with frame type 20001 (the
     * same as the update-mode frames) and the given address.
     */
    public static List buildSetFrames(String addr) {
        List commands = null;
        // build payload.
        byte[] data = PushFrameBuilder.buildPayload(addr);
        commands = PushFrameBuilder.wrapFrame(addr, data, 20001);
        return commands;
    }

    /**
     * Produces the same payload text and frame type 20002 as buildSwitchFrames.
     */
    public static List buildFlagFrames(String addr, boolean enable, String type) {
        List commands = null;
        PushSwitchMessageBuilder b = PushSwitchMessage.newBuilder();
        PushHeader h = PushFrameBuilder.defaultHeader();
        b.setHeader(h);
        try {
            StringBuffer buffer = new StringBuffer();

            buffer.append(type);
            if (enable) {
                buffer.append("01");
            } else {
                buffer.append("00");
            }
            ByteString bs = ByteString.copyFrom(buffer.toString(), "UTF-8");
            b.setPayload(bs);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int type2 = 20002;
        byte[] data = b.build().toByteArray();
        commands = PushFrameBuilder.wrapFrame(addr, data, type2);
        return commands;
    }

    /**
     * Frames the time-sync message with frame type 20003.
     */
    public static List buildDataFrames(String addr) {
        List commands = null;
        // build payload.
        byte[] data = PushFrameBuilder.buildTimeSyncPayload(addr);
        commands = PushFrameBuilder.wrapFrame(addr, data, 20003);

        return commands;
    }

    /**
     * Uses the same envelope and inline frame header as the alarm frames, but the payload is the
     * hex text of any byte array, e.g. bytes 0x01 0x02 become the characters 0102.
     */
    public static List buildHexFrames(byte[] payload) {
        List commands = null;
        StringBuffer buffer = new StringBuffer();
        buffer.append(ByteUtils.bytesToHexString(payload));
        PushEnvelopeBuilder b = PushEnvelopeFactory.newBuilder();
        b.setHeader(PushSession.getSession());
        try {
            ByteString bs = ByteString.copyFrom(buffer.toString(), "UTF-8");
            b.setPayload(bs);
        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();
        }
        String dataHex = ByteUtils.bytesToHex(b.build().toByteArray());
        buffer = new StringBuffer();
        // 0xFE 01 帧头 2 字节
        buffer.append("fe01");
        // 数据长度 2 字节
        buffer.append(padLeft(Integer.toHexString(dataHex.length() / 2 + 8), 4));
        buffer.append("7531");
        buffer.append("0000");
        buffer.append(dataHex);
        commands = PushFrameBuilder.splitHexFrames(buffer.toString(), 5555555);
        return commands;
    }

    /**
     * Maps a one-byte hex code to a PacketProfile, ignoring case. Codes are compared as whole
     * strings, so null, empty, unlisted or padded input such as 0x50 or " C7" gives UNKNOWN.
     */
    public static PacketProfile parseProfile(String hexString) {
        PacketProfile profile = PacketProfile.UNKNOWN;
        if (hexString != null && hexString.length() > 0) {
            if (hexString.equalsIgnoreCase("C7")) {
                profile = PacketProfile.PEDOMETER_DATA_C7;
            } else if (hexString.equalsIgnoreCase("ca")) {
                profile = PacketProfile.PEDOMETER_DATA_CA;
            } else if (hexString.equalsIgnoreCase("c9")) {
                profile = PacketProfile.PEDOMETER_DATA_C9;
            } else if (hexString.equalsIgnoreCase("ce")) {
                profile = PacketProfile.PEDOMETER_DATA_CE;
            } else if (hexString.equalsIgnoreCase("cc")) {
                profile = PacketProfile.WEIGHT_DATA_CC;
            } else if (hexString.equalsIgnoreCase("c3")) {
                profile = PacketProfile.WEIGHT_DATA_C3;
            } else if (hexString.equalsIgnoreCase("80")) {
                profile = PacketProfile.PEDOMETER_DATA_80;
            } else if (hexString.equalsIgnoreCase("82")) {
                profile = PacketProfile.PEDOMETER_DATA_82;
            } else if (hexString.equalsIgnoreCase("8b")) {
                profile = PacketProfile.PEDOMETER_DATA_8B;
            } else if (hexString.equalsIgnoreCase("83")) {
                profile = PacketProfile.PEDOMETER_DATA_83;
            } else if (hexString.equalsIgnoreCase("8c")) {
                profile = PacketProfile.PEDOMETER_DATA_8C;
            } else if (hexString.equalsIgnoreCase("50")) {
                profile = PacketProfile.PEDOMETER_DEVIE_INFO;
            } else if (hexString.equalsIgnoreCase("51")) {
                profile = PacketProfile.DAILY_MEASUREMENT_DATA;
            } else if (hexString.equalsIgnoreCase("52")) {
                profile = PacketProfile.SLEEP_DATA;
            } else if (hexString.equalsIgnoreCase("98")) {
                profile = PacketProfile.GLUCOSE_METER_98;
            } else if (hexString.equalsIgnoreCase("99")) {
                profile = PacketProfile.GLUCOSE_METER_99;
            }
        }
        return profile;
    }

    /**
     * Serializes a default-header PushMessage whose payload is the UTF-8 text 0.
     */
    private static byte[] buildPayload(String addr) {
        byte[] data = null;

        PushHeader h = PushFrameBuilder.defaultHeader();
        PushMessageBuilder b = PushMessage.newBuilder();
        b.setHeader(h);
        String content = "" + (0);
        ByteString payload = ByteString.copyFromUtf8(content);
        b.setPayload(payload);

        data = b.build().toByteArray();
        return data;
    }

    /**
     * Serializes a PushTimeSyncMessage with type 1, size 2, the current whole-hour UTC offset and
     * the current time in seconds. Both values are read from one Calendar, so they describe the
     * same instant.
     */
    private static byte[] buildTimeSyncPayload(String addr) {
        byte[] data = null;
        PushTimeSyncMessageBuilder b = PushTimeSyncMessage.newBuilder();
        PushHeader h = PushFrameBuilder.defaultHeader();
        b.setHeader(h);
        b.setType(1);
        b.setSize(2);
        Calendar instance = Calendar.getInstance();
        // The offset includes daylight saving; integer division drops partial hours. A
        // +5:30 zone gives 5 and a -3:30 zone gives -3.
        int timezone = instance.getTimeZone().getOffset(instance.getTimeInMillis()) / ((60 * 1000) * 60);
        b.setTimezone(timezone);
        // Milliseconds are divided by 1000 before the int cast, so the field holds whole seconds
        // since the epoch.
        int timestamp = (int) (instance.getTimeInMillis() / 1000L);
        b.setTimestamp(timestamp);
        data = b.build().toByteArray();
        return data;
    }


}
