/*
 * Static builders that turn settings objects and plain values into the byte arrays sent to
 * pedometers and A6 weight scales, plus helpers for parsing times, week-day masks, heart-rate
 * zones and addresses. Most builders put a command code at the front and then write fields at a
 * running index. That code is a local constant or a PacketProfile value, one byte or, through
 * shortToBytes, two. Others assemble hex text and decode it with ByteUtils. buildConfigPacket
 * sends four A6 setting types to their builders and wraps the bytes in a ConnectionListener with
 * the matching profile. The user-info and device-info builders share one weight, height and target
 * encoding, and buildPhoneCommandResponse also hangs up a call on the phone.
 */
package com.calrovia.ble.command;

import android.content.Context;
import android.text.TextUtils;

import com.calrovia.ble.core.log.Logger;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.bean.BehaviorRemindInfo;
import com.calrovia.ble.bean.DeviceFlashInfo;
import com.calrovia.ble.bean.DeviceFunctionInfo;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerAutoRecognition;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerControlStatus;
import com.calrovia.ble.bean.PedometerEncourage;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.PedometerHeartRateAlert;
import com.calrovia.ble.bean.PedometerHeartRateRange;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerSportsInfo;
import com.calrovia.ble.bean.PedometerSwimmingInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PedometerWeather;
import com.calrovia.ble.bean.PedometerWeatherFuture;
import com.calrovia.ble.bean.SportNotify;
import com.calrovia.ble.bean.WeightInitForA6;
import com.calrovia.ble.bean.WeightScaleTarget;
import com.calrovia.ble.bean.WeightScaleTime;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BindUserState;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceFunctionType;
import com.calrovia.ble.bean.constant.DeviceLanguage;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DialPeaceStyle;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.MessageRemindCmd;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.PedometerEncourageType;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;
import com.calrovia.ble.bean.constant.PhoneGpsStatus;
import com.calrovia.ble.bean.constant.UnitType;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.call.CallHangup;
import com.calrovia.ble.call.DataDecoder;
import com.calrovia.ble.call.DeviceAddressUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every member is static and the class holds no mutable fields, so results depend only on the
 * arguments plus, for a few builders, the clock, time zone, random source or phone state read at
 * call time.
 */
public final class PacketBuilder {
    /**
     * Single-byte command codes placed at byte 0 by buildRandomToken, buildDeviceIdCommand (both
     * 33), buildKeyCommand (32), buildDisconnectCommand (34), buildBindUserPacket (81),
     * buildUnbindUserPacket (83) and buildDeviceUnitPacket (65).
     */
    public static final byte DOWNLOAD_INFORMATION_RESULT_COMMAND = (byte) 32;
    public static final byte DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND = (byte) 33;
    public static final byte DOWNLOAD_INFORMATION_ENABLE_DISCONNECT_COMMAND = (byte) 34;
    public static final byte DOWNLOAD_INFORMATION_CURRENT_TIME_COMMAND = (byte) 1;
    public static final byte DOWNLOAD_INFORMATION_UTC_COMMAND = (byte) 2;
    public static final byte DOWNLOAD_INFORMATION_USER_NAME_COMMAND = (byte) 3;
    public static final byte DOWNLOAD_INFORMATION_USER_MESSAGE_COMMAND = (byte) 4;
    public static final byte DOWNLOAD_INFORMATION_CURRENT_STATE_COMMAND = (byte) 5;
    public static final byte DOWNLOAD_INFORMATION_TARGET_STATE = (byte) 6;
    public static final byte DOWNLOAD_INFORMATION_DAY_TARGET_COMMAND = (byte) 7;
    public static final byte DOWNLOAD_INFORMATION_WEEK_TARGET_COMMAND = (byte) 8;
    public static final byte DOWNLOAD_INFORMATION_DEVICE_NAME_COMMAND = (byte) 9;
    public static final byte DOWNLOAD_INFORMATION_DISPLAY_AND_FUNCTION_COMMAND = (byte) 65;
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_COMMAND = (byte) 64;
    public static final byte DOWNLOAD_INFORMATION_ALARM_CLOCK_COMMAND = (byte) 66;
    public static final byte DOWNLOAD_INFORMATION_DRINKING_REMINDER_COMMAND = (byte) 67;
    public static final byte DOWNLOAD_INFORMATION_EXERCISE_REMINDER_COMMAND = (byte) 68;
    public static final byte DOWNLOAD_INFORMATION_COMFIRM_INFORMATION_COMMAND = (byte) 80;
    public static final byte DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_IN_PRODUCT_COMMAND = (byte) 81;
    public static final byte DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_AND_SET_INFORMATION_IN_PRODUCT = (byte) 82;
    public static final byte DOWNLOAD_INFORMATION_DELETE_PAIRED_INFORMATION_COMMAND = (byte) 83;
    /** what an A2/A3 scale sends while pairing: its password, its random number, one user of its list */
    public static final byte UPLOAD_INFORMATION_PASSWORD_COMMAND = (byte) 0xA0;
    public static final byte UPLOAD_INFORMATION_RANDOM_NUMBER_COMMAND = (byte) 0xA1;
    public static final byte UPLOAD_INFORMATION_USER_LIST_COMMAND = (byte) 0xA2;
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_INVALID_SUBCOMMAND = (byte) 0;
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_DELETE_ALL_MEMORY_DATA_SUBCOMMAND = (byte) 1;
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_POWER_OFF_SUBCOMMAND = (byte) 2;
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_FLIGHT_MODE_SUBCOMMAND = (byte) 3;
    /**
     * PUSH holds the same 30001 as ECI_push_pedometerDataToDevice, so either name matches the same
     * code.
     */
    public static final int PUSH = 30001;
    public static final int CLOCK = 5555555;
    /**
     * Each request code pairs with a response code exactly 10000 higher: auth request 10001 with
     * 20001, forward 10002 with 20002, init 10003 with 20003.
     */
    public static final int ECI_req_auth = 10001;//设备认证请求
    public static final int ECI_resp_auth = 20001;//设备认证返回
    public static final int ECI_req_sendDataToManufacturerSvr = 10002;// 请求转发数据到厂商
    public static final int ECI_resp_sendDataToManufacturerSvr = 20002;//转发数据到厂商返回
    public static final int ECI_req_init = 10003;//初始化数据请求
    public static final int ECI_resp_init = 20003;//初始化数据返回
    public static final int ECI_push_pedometerDataToDevice = 30001;//推送信令头
    public static final int A6_MEASURED_DATA = 0;// 测量完成标志
    public static final int A6_BIND = 1;// 绑定标志
    public static final int A6_UNBIND = 2;// 解绑标志

    public static final String HEADER = "fe01";

    public static final String DEFAULT_TIME_ZONE = "08";// 默认时区信息
    /**
     * Appended as the last hex byte by buildSyncCommand and placed right after the time zone by
     * buildPairingConfirmCommand.
     */
    public static final String DEFAULT_PHONE_PLATFORM = "02";// 手机平台
    /**
     * Only four pairings of type and object class are handled: user info, target, time and unit
     * for the A6 scale, each sent to its own builder with its own PacketProfile. The object must
     * be an instance of the class that goes with the type, or no branch matches.
     */
    public static ConnectionListener buildConfigPacket(DeviceConfigInfoType commndtype, Object obj) {
        byte[] command = null;
        ConnectionListener request = null;
        if (obj != null) {
            if (DeviceConfigInfoType.A6_WEIGHT_SCALE_USER_INFO == commndtype && obj instanceof WeightUserInfo) {
                request = new ConnectionListener();
                request.setProfile(PacketProfile.PUSH_USER_INFO_TO_WEIGHT_FOR_A6);
                command = PacketBuilder.buildWeightUserCommand((WeightUserInfo) obj);
            } else if (DeviceConfigInfoType.A6_WEIGHT_SCALE_TARGET == commndtype && obj instanceof WeightScaleTarget) {
                request = new ConnectionListener();
                request.setProfile(PacketProfile.PUSH_TARGET_TO_WEIGHT_FOR_A6);
                command = PacketBuilder.buildWeightTargetCommand((WeightScaleTarget) obj);
            } else if (DeviceConfigInfoType.A6_WEIGHT_SCALE_TIME == commndtype && obj instanceof WeightScaleTime) {
                request = new ConnectionListener();
                request.setProfile(PacketProfile.PUSH_TIME_TO_WEIGHT_FOR_A6);
                command = PacketBuilder.buildWeightTimeCommand((WeightScaleTime) obj);
            } else if (DeviceConfigInfoType.A6_WEIGHT_SCALE_UNIT == commndtype && obj instanceof UnitType) {
                request = new ConnectionListener();
                request.setProfile(PacketProfile.PUSH_UNIT_TO_WEIGHT_FOR_A6);
                command = PacketBuilder.buildWeightUnitCommand((UnitType) obj);
            }
        }

        // Data is attached only when a branch matched; a null obj, an unhandled type or an obj of
        // the wrong class all return null rather than an empty request.
        if (request != null) {
            request.setData(command);
        }

        return request;
    }

    /**
     * the type as the device knows it; none means all
     */
    public static MessageType getMessageType(MessageType messageType) {
        return messageType == null ? MessageType.ALL : messageType;
    }

    /**
     * null and ALL both give DefaultMessage, and any MessageType without a case here gives
     * Unknown, so a new MessageType constant encodes as Unknown until a case is added.
     */
    public static MessageRemindCmd toMessageRemindCmd(MessageType messageType) {
        MessageRemindCmd value;
        if (messageType == null) {
            value = MessageRemindCmd.DefaultMessage;
        } else {
            switch (messageType) {
                case ALL:
                    value = MessageRemindCmd.DefaultMessage;
                    break;
                case WECHAT:
                    value = MessageRemindCmd.Wechat;
                    break;
                case QQ:
                    value = MessageRemindCmd.QQ;
                    break;
                case FACEBOOK:
                    value = MessageRemindCmd.FaceBook;
                    break;
                case SMS:
                    value = MessageRemindCmd.Sms;
                    break;
                case TWITTER:
                    value = MessageRemindCmd.Twitter;
                    break;
                case LINE:
                    value = MessageRemindCmd.Line;
                    break;
                case GMAIL:
                    value = MessageRemindCmd.Gmail;
                    break;
                case INCOMING_CALL:
                    value = MessageRemindCmd.IncomingCall;
                    break;
                case KAKAO:
                    value = MessageRemindCmd.Kakao;
                    break;
                case WHATSAPP:
                    value = MessageRemindCmd.WhatsApp;
                    break;
                case INSTAGRAM:
                    value = MessageRemindCmd.Instagram;
                    break;
                case SE_WELLNESS:
                    value = MessageRemindCmd.SeWellness;
                    break;
                default:
                    value = MessageRemindCmd.Unknown;
                    break;
            }
        }
        return value;
    }

    /**
     * Packs a fresh random int big-endian after the broadcast-id command, so a random value of
     * 0x12345678 gives 21 12 34 56 78. A new Random is created on each call and nothing is stored,
     * so the token must be kept by the caller if it is needed later.
     */
    public static byte[] buildRandomToken() {
        byte[] content = new byte[5];
        Random random = new Random();
        int randomValue = random.nextInt();
        content[0] = DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND;
        content[1] = (byte) ((randomValue >> 24) & 0xff);
        content[2] = (byte) ((randomValue >> 16) & 0xff);
        content[3] = (byte) ((randomValue >> 8) & 0xff);
        content[4] = (byte) ((randomValue) & 0xff);
        return content;
    }

    /**
     * build a 0x57 command carrying one parameter byte
     */
    public static byte[] buildSimpleCommand(int command) {
        // Byte 2 is never written and stays 0, so the result is always 57 xx 00, with xx the low 8
        // bits of command; 300 (0x12C) is sent as 0x2C.
        byte[] mcmd = new byte[3];
        mcmd[0] = (byte) 0x57;
        mcmd[1] = (byte) command;
        return mcmd;
    }

    /**
     * build heart rate range
     *
     * @param minRange lower heart rate
     * @param maxRange hight heart rate
     * @return command data
     */
    public static byte[] buildHeartRateRangeCommand(int minRange, int maxRange) {
        // Three bytes: command, then the low 8 bits of each bound. Bounds above 255 wrap (256
        // becomes 0), and nothing checks that minRange is below maxRange.
        byte cmd = (byte) PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE.getCommndValue();
        byte minRangeHeaderRate = (byte) (minRange & 0xff);
        byte hightRangeHeartRate = (byte) (maxRange & 0xff);
        return new byte[]{cmd, minRangeHeaderRate, hightRangeHeartRate};
    }

    /**
     * @param code    message type code
     * @param message text, sent as UTF-8 and padded with spaces
     */
    public static byte[] buildStringMessage(int code, String message) {
        // A null message returns null; otherwise the result is always 18 bytes: 0x03, the code,
        // the UTF-8 text from index 2, and spaces up to index 17. The text may use at most 16
        // bytes, because longer text runs past the array and throws
        // ArrayIndexOutOfBoundsException, which the catch below does not handle.
        if (message == null) return null;
        byte[] result = new byte[18];
        try {
            byte[] content = message.getBytes("UTF-8");
            result[0] = 0x03;
            result[1] = (byte) code;
            for (int a = 0; a < content.length; a++) {
                int index = a + 2;
                result[index] = content[a];
            }
            // Starting at content.length + 1 and writing at i + 1 puts the first space at
            // content.length + 2, right after the text: for "hi" (2 bytes) spaces fill indices 4
            // through 17.
            for (int i = content.length + 1; i < result.length - 1; i++) {
                result[i + 1] = (byte) 0x20;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public static byte[] buildHeartRateZones(int age, List<PedometerHeartRateRange> pedometerHeartRateRanges) {
        // Ages outside 1..70 fall back to 40 rather than to the nearest bound, so an age of 75
        // yields the zones for 40, not for 70.
        if (age < 1) {
            age = 40;
        } else if (age > 70) {
            age = 40;
        }
        byte cmd = (byte) PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE.getCommndValue();
        byte ageB = (byte) (age & 0xff);
        // Defaults come from calculateHeartRateZones: for age 30 the maximum is 190 and the six
        // bounds are 114, 133, 133, 161, 161, 190.
        int[] target = calculateHeartRateZones(age);
        // Caller ranges replace the defaults only when at least three are given, and only the
        // first three are read, as min/max pairs into slots 0–1, 2–3 and 4–5; with fewer than
        // three, all defaults stay.
        if (pedometerHeartRateRanges != null && pedometerHeartRateRanges.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                target[i * 2] = pedometerHeartRateRanges.get(i).getMin();
                target[i * 2 + 1] = pedometerHeartRateRanges.get(i).getMax();
            }
        }
        byte[] b = new byte[target.length];
        for (int i = 0; i < target.length; i++) {
            b[i] = (byte) (target[i] & 0xff);
        }
        int a = 0;
        // The final layout is always eight bytes: command, age, then the six bounds, each cut to
        // its low 8 bits.
        byte[] result = new byte[b.length + 2];
        result[a] = cmd;
        a = a + 1;
        result[a] = ageB;
        a = a + 1;
        System.arraycopy(b, 0, result, a, b.length);
        a = a + b.length;
        return result;
    }

    /**
     * @param scene scene code
     * @param onOff 0 off  1 on
     * @return command data
     */
    public static byte[] buildHexCommand(int scene, boolean onOff) {
        // Built as hex text and parsed back: the 16-bit command in hex, then scene and the on/off
        // flag, each written as a decimal string padded to two characters and then read as hex.
        // The decimal digits of scene therefore become the hex digits of the byte: scene 12 is
        // sent as 0x12, and onOff true as 0x01.
        String cmd = ByteUtils.bytesToHex(ByteUtils.shortToBytes((short) PacketProfile.DEVICE_A6_MEASURE_SETTING.getCommndValue()));
        byte[] command = ByteUtils.hexToBytes((cmd + ByteUtils.padLeft(scene + "", 2) + ByteUtils.padLeft((onOff ? 1 : 0) + "", 2)).toCharArray());
        return command;
    }

    /**
     * Nine bytes: command, type, enable flag, start hour and minute, end hour and minute parsed
     * from "HH:mm" text, then the interval as the two bytes from ByteUtils.toShortBytes. A null
     * info returns null, and a time without a colon encodes as 0:00.
     */
    public static byte[] buildBehaviorRemindCommand(BehaviorRemindInfo info) {
        byte[] commnd = null;
        if (info != null) {
            int cmd = PacketProfile.PUSH_BEHAVIOR_REMINDER.getCommndValue();
            commnd = new byte[9];
            commnd[0] = (byte) cmd;
            commnd[1] = (byte) info.getType();
            commnd[2] = (byte) (!info.isEnable() ? 0 : 1);
            commnd[3] = (byte) parseHour(info.getStartTime());
            commnd[4] = (byte) parseMinute(info.getStartTime());
            commnd[5] = (byte) parseHour(info.getEndTime());
            commnd[6] = (byte) parseMinute(info.getEndTime());
            byte[] intervalTime = ByteUtils.toShortBytes(info.getIntervalTime());
            System.arraycopy(intervalTime, 0, commnd, 7, 2);
        }
        return commnd;
    }

    /**
     * Takes the text before the last colon, so "7:05" gives 7. Null, or text with no colon, gives
     * 0, and non-numeric text makes Integer.parseInt throw NumberFormatException, which none of
     * the builders here catches.
     */
    public static int parseHour(String time) {
        int hour = 0;
        if (time != null && time.lastIndexOf(":") != -1) {
            hour = Integer.parseInt(time.substring(0, time.lastIndexOf(":")));
        }
        return hour;
    }

    /**
     * Takes the text after the last colon, so "7:05" gives 5, with the same null and no-colon rule
     * as parseHour.
     */
    public static int parseMinute(String time) {
        int minute = 0;
        if (time != null && time.lastIndexOf(":") != -1) {
            minute = Integer.parseInt(time.substring(time.lastIndexOf(":") + 1, time.length()));
        }
        return minute;
    }

    /**
     * Output is the command, a zero byte, the info type, then the start and end addresses parsed
     * from hex strings and written through ByteUtils.toBytes. If anything in the try throws, such
     * as non-hex address text or a null info type, the single zero byte allocated before the try
     * is returned. Only a null flashInfo returns null.
     */
    public static byte[] buildFlashInfoCommand(DeviceFlashInfo flashInfo) {
        byte[] commandBytes = null;
        if (flashInfo != null) {
            commandBytes = new byte[1];
            try {
                int cmd = PacketProfile.QUERY_DEVICE_CONFIG_INFO.getCommndValue();
                int infoType = flashInfo.getFlashInfoType().getValue();
                int startAddress = Integer.parseInt(flashInfo.getStartAddress(), 16);
                int endAddress = Integer.parseInt(flashInfo.getEndAddress(), 16);
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                byteArray.write(cmd);
                byteArray.write(0x00);
                byteArray.write(infoType);
                byteArray.write(ByteUtils.toBytes(startAddress));
                byteArray.write(ByteUtils.toBytes(endAddress));
                commandBytes = byteArray.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return commandBytes;
    }

    /**
     * Ten bytes: command, the type's 16-bit code at indices 1–2, then a seven-byte record at 3–9
     * whose last byte is a bit field. One type per packet means at most one bit is set: HEARTBEAT
     * 0x01, LIFT_WRIST_POWER_SWITCH 0x02, MANUAL_EXERCISE_MODE 0x04,
     * LOW_BATTERY_VIBRATION_REMINDER 0x08, SCROLL_DISPLAY 0x10. A disabled switch, or any other
     * type, leaves the whole record zero.
     */
    public static byte[] buildFunctionSwitchCommand(DeviceFunctionInfo deviceFunctionInfo) {
        byte[] commnd = null;
        if (deviceFunctionInfo != null && deviceFunctionInfo.getType() != null) {
            int cmd = PacketProfile.PUSH_FUNCTION_SWITCH.getCommndValue();
            commnd = new byte[10];
            commnd[0] = (byte) cmd;
            byte[] typejk = ByteUtils.shortToBytes((short) deviceFunctionInfo.getType().command);
            int a = 0;
            System.arraycopy(typejk, 0, commnd, a + 1, typejk.length);
            a = a + typejk.length;
            byte[] record = new byte[7];
            if (deviceFunctionInfo.getType() == DeviceFunctionType.LIFT_WRIST_POWER_SWITCH) {
                record[6] = (byte) (record[6] | (deviceFunctionInfo.isEnable() ? 0x02 : 0x00));
            }
            if (deviceFunctionInfo.getType() == DeviceFunctionType.MANUAL_EXERCISE_MODE) {
                record[6] = (byte) (record[6] | (deviceFunctionInfo.isEnable() ? 0x04 : 0x00));
            }
            if (deviceFunctionInfo.getType() == DeviceFunctionType.LOW_BATTERY_VIBRATION_REMINDER) {
                record[6] = (byte) (record[6] | (deviceFunctionInfo.isEnable() ? 0x08 : 0x00));
            }
            if (deviceFunctionInfo.getType() == DeviceFunctionType.HEARTBEAT) {
                record[6] = (byte) (record[6] | (deviceFunctionInfo.isEnable() ? 0x01 : 0x00));
            }
            if (deviceFunctionInfo.getType() == DeviceFunctionType.SCROLL_DISPLAY) {
                record[6] = (byte) (record[6] | (deviceFunctionInfo.isEnable() ? 0x10 : 0x00));
            }

            // Copying at a + 1 places the record right after the command byte and the two type
            // bytes, so it fills indices 3 through 9 exactly.
            System.arraycopy(record, 0, commnd, a + 1, record.length);
            a = a + record.length + 1;

        }
        return commnd;
    }

    public static byte[] buildDeviceMessage(DeviceMessage deviceMessage) {
        // No framing is added: the message's own data goes out as it is, and a null message gives
        // null.
        return deviceMessage == null ? null : deviceMessage.getData();
    }

    /**
     * A disconnect time of zero or less returns null even when anti-lost is on. Otherwise three
     * bytes are sent: command, 1 or 0 for the switch, and the low 8 bits of the time, so 300 is
     * sent as 44.
     */
    public static byte[] buildAntiLostCommand(PedometerAntiLostInfo pedometerAntiLostInfo) {
        byte[] commnd = null;
        if (pedometerAntiLostInfo != null && pedometerAntiLostInfo.getEnableDisconnectTime() > 0) {
            int cmd = PacketProfile.PUSH_ANTI_LOST.getCommndValue();
            commnd = new byte[3];
            commnd[0] = (byte) cmd;
            commnd[1] = 0;
            if (pedometerAntiLostInfo.isEnableAntiLost()) {
                commnd[1] = 1;
            }
            commnd[2] = (byte) (pedometerAntiLostInfo.getEnableDisconnectTime());
        }
        return commnd;
    }

    public static byte[] buildControlStatusCommand(PedometerControlStatus status) {
        // Six bytes, with only the command at index 0 and the work status at index 5; indices 1–4
        // stay zero. status must not be null, since there is no check.
        int cmd = PacketProfile.PUSH_CONTROL_STATUS.getCommndValue();
        byte[] commnd = new byte[6];
        commnd[0] = (byte) cmd;
        commnd[5] = (byte) status.getWorkStaus();
        return commnd;
    }

    /**
     * Seven bytes: command, enable flag, goal type, then the target as the four bytes from
     * ByteUtils.toBytes at indices 3–6. Calorie targets are multiplied by ten and truncated, so
     * 250.57 becomes 2505, and other types truncate the target to an int.
     */
    public static byte[] buildEncourageCommand(PedometerEncourage encourage) {
        byte[] commnd = null;
        if (!DeviceAddressUtils.isEmpty(encourage)) {
            int cmd = PacketProfile.PUSH_ENCOURAGE_MULTI.getCommndValue();
            commnd = new byte[7];
            commnd[0] = (byte) cmd;
            commnd[1] = (byte) (encourage.isEnable() ? 1 : 0);
            commnd[2] = (byte) encourage.getPedometerEncourageType().
                    getCommand();
            byte[] target = ByteUtils.toBytes(encourage.getPedometerEncourageType() == PedometerEncourageType.CALORIE ? (int) (encourage.getTarget() * 10) : (int) (encourage.getTarget()));
            System.arraycopy(target, 0, commnd, 3, target.length);
            target = null;
        }
        return commnd;
    }

    /**
     * The packet carries one reminder block and a count of 1. A block is the index, the content
     * length, the content bytes, then eight setting bytes: enable, hour, minute, weekday mask,
     * vibration mode, duration capped at 60, and two intensities.
     */
    public static byte[] buildEventReminderCommand(PedometerEventReminder pedometerEventReminder) {
        byte[] commnd = null;
        if (!DeviceAddressUtils.isEmpty(pedometerEventReminder)) {
            int cmd = PacketProfile.PUSH_EVENT_REMINDER.getCommndValue();
            List<byte[]> reminders = new ArrayList<byte[]>();

            int index = pedometerEventReminder.getIndex();
            // The length byte is the number of bytes after encoding with the platform default
            // charset, not a character count.
            byte[] content = ByteUtils.truncate(pedometerEventReminder.getReminderContent(), 24).getBytes();
            int length = content.length;
            byte[] abytes = new byte[content.length + 10];
            int i = 0;
            abytes[i] = (byte) (index);
            i = i + 1;
            abytes[i] = (byte) (length);
            i = i + 1;
            System.arraycopy(content, 0, abytes, i, content.length);
            i = i + content.length;
            abytes[i] = (byte) (pedometerEventReminder.isEnable() ? 1 : 0);
            i = i + 1;
            abytes[i] = (byte) pedometerEventReminder.getHour();
            i = i + 1;
            abytes[i] = (byte) pedometerEventReminder.getMin();
            i = i + 1;
            abytes[i] = encodeWeekDays(pedometerEventReminder.getRepeatDay());
            i = i + 1;
            abytes[i] = (byte) pedometerEventReminder.getVibrationMode().getValue();
            i = i + 1;
            abytes[i] = (byte) ((pedometerEventReminder.getVibrationDuration() > 60) ? 60 : pedometerEventReminder.getVibrationDuration());
            i = i + 1;
            abytes[i] = (byte) pedometerEventReminder.getVibrationIntensity1();
            i = i + 1;
            abytes[i] = (byte) pedometerEventReminder.getVibrationIntensity2();
            i = i + 1;
            reminders.add(abytes);
            abytes = null;

            // Final packet: command, block count, then the blocks back to back; a five-byte
            // content gives a 15-byte block and a 17-byte packet.
            i = 0;
            int size = reminders.size();
            for (byte[] b : reminders) {
                i += b.length;
            }
            commnd = new byte[i + 2];
            int a = 0;
            commnd[a] = (byte) cmd;
            a = a + 1;
            commnd[a] = (byte) size;
            a = a + 1;
            for (byte[] b : reminders) {
                System.arraycopy(b, 0, commnd, a, b.length);
                a = a + b.length;
            }
        }
        return commnd;
    }


    /**
     * Eight bytes, with indices 1–4 left zero. Index 5 takes the larger and index 6 the smaller of
     * the two rates, so swapped input (min 150, max 60) still sends 150 then 60; index 7 is the
     * enable flag.
     */
    public static byte[] buildHeartRateAlertCommand(PedometerHeartRateAlert heartRateAlert) {
        byte[] commnd = null;
        if (heartRateAlert != null) {
            int cmd = PacketProfile.PUSH_HEART_RATE_ALERT.getCommndValue();
            commnd = new byte[8];
            int minHeartRate = heartRateAlert.getMinHeartRate();
            int maxHeartRate = heartRateAlert.getMaxHeartRate();
            commnd[0] = (byte) cmd;
            commnd[5] = (byte) (minHeartRate > maxHeartRate ? minHeartRate : maxHeartRate);
            commnd[6] = (byte) (minHeartRate >= maxHeartRate ? maxHeartRate : minHeartRate);
            commnd[7] = (byte) (heartRateAlert.isEnable() ? 1 : 0);
        }
        return commnd;
    }

    /**
     * Nine bytes: command, two zero bytes from the unfilled durationB array, speed through
     * ByteUtils.toShortBytes, then distance through ByteUtils.toBytes. The nine-byte size holds
     * two speed bytes and four distance bytes.
     */
    public static byte[] buildSportsInfoCommand(PedometerSportsInfo info) {
        byte[] commandByte = null;
        if (info != null) {
            int cmd = PacketProfile.PUSH_SPORTS_INFO.getCommndValue();
            commandByte = new byte[9];
            int a = 0;
            commandByte[a] = (byte) cmd;
            a = a + 1;

            byte[] durationB = new byte[2];
            System.arraycopy(durationB, 0, commandByte, a, durationB.length);
            a = a + durationB.length;

            byte[] speed = ByteUtils.toShortBytes(info.getSpeed());
            System.arraycopy(speed, 0, commandByte, a, speed.length);
            a = a + speed.length;

            byte[] distance = ByteUtils.toBytes(info.getDistance());
            System.arraycopy(distance, 0, commandByte, a, distance.length);
            a = a + distance.length;

        }
        return commandByte;
    }

    /**
     * Six bytes: command, the constant 1 written through ByteUtils.toBytes, then the low 8 bits of
     * the pool length at the next index, which is index 5 when toBytes gives four bytes.
     */
    public static byte[] buildSwimmingCommand(PedometerSwimmingInfo info) {
        byte[] commandByte = null;
        if (info != null) {
            int a = 0;
            int cmd = PacketProfile.PUSH_SWIMMING_INFO.getCommndValue();
            commandByte = new byte[6];
            commandByte[a] = (byte) cmd;
            a = a + 1;
            byte[] poolType = ByteUtils.toBytes(1);
            System.arraycopy(poolType, 0, commandByte, a, poolType.length);
            a = a + poolType.length;

            commandByte[a] = (byte) (info.getPoolLength() & 0xFF);
        }
        return commandByte;
    }

    /**
     * Fifteen bytes: command, clear-data flag, four weight bytes, four height bytes, target type,
     * four target bytes. buildDeviceInfoCommand repeats the weight, height and target encoding, so
     * a layout change here has to be mirrored there.
     */
    public static byte[] buildUserInfoCommand(PedometerUserInfo personalParameters) {
        byte[] commandByte = null;
        if (personalParameters != null) {
            int cmd = PacketProfile.PUSH_USER_INFO_TO_PEDOMETER.getCommndValue();
            commandByte = new byte[15];
            int a = 0;
            commandByte[a] = (byte) cmd;
            a = a + 1;

            commandByte[a] = 0;//initType;
            if (personalParameters.isClearData()) {
                commandByte[a] = 1;
            }
            a = a + 1;

            float weight = 60;
            byte[] cmdByte = null;
            // A positive weight is clamped to 5..300 before floatToHex, so 350 is sent as 300 and
            // 2 as 5. A weight of zero or less sends the fixed four bytes in the else branch, not
            // the 60 preset above.
            if (personalParameters.getWeight() > 0) {
                weight = personalParameters.getWeight();
                if (weight > 300) {
                    weight = 300;
                }
                if (weight < 5) {
                    weight = 5;
                }
                cmdByte = ByteUtils.hexStringToBytes(ByteUtils.floatToHex(weight));
                commandByte[a] = cmdByte[0];
                a = a + 1;

                commandByte[a] = cmdByte[1];
                a = a + 1;
                commandByte[a] = cmdByte[2];
                a = a + 1;

                commandByte[a] = cmdByte[3];
                a = a + 1;
            } else {
                commandByte[a] = (byte) 0xff;
                a = a + 1;
                commandByte[a] = 0;
                a++;
                commandByte[a] = 0x02;
                a++;
                commandByte[a] = 0x58;
                a = a + 1;
            }
            cmdByte = null;
            float height = 1.7f;
            // Height follows the same pattern with bounds 0.5..3.0, so 1.85 is sent as it is and
            // 3.4 as 3.0, while a non-positive height sends its own fixed four-byte pattern.
            if (personalParameters.getHeight() > 0) {
                height = personalParameters.getHeight();
                if (height > 3.0f) {
                    height = 3.0f;
                }
                if (height < 0.5) {
                    height = 0.5f;
                }
                cmdByte = ByteUtils.hexStringToBytes(ByteUtils.floatToHex(height));

                commandByte[a] = cmdByte[0];
                a = a + 1;

                commandByte[a] = cmdByte[1];
                a = a + 1;

                commandByte[a] = cmdByte[2];
                a = a + 1;

                commandByte[a] = cmdByte[3];
                a = a + 1;
            } else {
                commandByte[a] = (byte) 0xfe;
                a = a + 1;
                commandByte[a] = 0;
                a++;
                commandByte[a] = 0x00;
                a++;
                commandByte[a] = (byte) 0xAF;
                a = a + 1;
            }
            PedometerTargetState targetState = personalParameters.getTargetState();
            commandByte[a] = (byte) (targetState == null ? 0 : targetState.getValue());
            a = a + 1;

            String targetHex = "";
            byte[] targetByte = new byte[4];
            // The four target bytes depend on the target type. STEP sends the step count from its
            // hex text padded by ByteUtils.padHex to eight digits (100000 is 186a0 in hex). The
            // three float types go through floatToHex. A null or other type keeps targetHex
            // shorter than two characters, so the zero-filled array is sent.
            if (personalParameters.getTargetState() == PedometerTargetState.STEP) {
                targetHex = ByteUtils.padHex(Long.toHexString(personalParameters.getWeekTargetSteps()), 8);
            } else if (personalParameters.getTargetState() == PedometerTargetState.CALORIES_KAL) {
                targetHex = ByteUtils.floatToHex(personalParameters.getWeekTargetCalories());
            } else if (personalParameters.getTargetState() == PedometerTargetState.DISTANCE_M) {
                targetHex = ByteUtils.floatToHex(personalParameters.getWeekTargetDistance());
            } else if (personalParameters.getTargetState() == PedometerTargetState.EXERCISE_AMOUNT) {
                targetHex = ByteUtils.floatToHex(personalParameters.getWeekTargetExerciseAmount());
            }
            if (targetHex != null && targetHex.length() > 1) {
                targetByte = ByteUtils.hexStringToBytes(targetHex);
            }

            commandByte[a] = targetByte[0];
            a = a + 1;
            commandByte[a] = targetByte[1];
            a = a + 1;
            commandByte[a] = targetByte[2];
            a = a + 1;
            commandByte[a] = targetByte[3];
            a = a + 1;
        }
        return commandByte;
    }

    /**
     * Needs an info and a future list that DeviceAddressUtils.isEmpty reports as non-empty, or
     * null is returned. Size is futures × 5 + 6: command, update time through toBytes, forecast
     * count, then per day a weather code, two temperature bytes and the AQI as 16 bits. Two days
     * give a 16-byte packet.
     */
    public static byte[] buildWeatherCommand(PedometerWeather info) {
        byte[] commandByte = null;
        if (!(DeviceAddressUtils.isEmpty(info) || DeviceAddressUtils.isEmpty(info.getWeatherFutures()))) {
            int cmd = PacketProfile.PUSH_WEATHER.getCommndValue();
            List<PedometerWeatherFuture> futures = info.getWeatherFutures();
            if (futures.size() > 0) {
                commandByte = new byte[futures.size() * 5 + 6];

                int a = 0;
                commandByte[a] = (byte) cmd;
                a = a + 1;

                byte[] update = ByteUtils.toBytes(info.getUpdateTime());
                System.arraycopy(update, 0, commandByte, a, update.length);
                a = a + update.length;

                commandByte[a] = (byte) futures.size();
                a = a + 1;
                for (int i = 0; i < futures.size(); i++) {
                    PedometerWeatherFuture future = futures.get(i);
                    commandByte[a] = (byte) future.getWeatherState().
                            getCommand();
                    a = a + 1;
                    // Temperatures are cast straight to a byte, so -5 goes out as 0xFB.
                    commandByte[a] = (byte) future.getTemperature1();
                    a = a + 1;
                    commandByte[a] = (byte) future.getTemperature2();
                    a = a + 1;
                    byte[] aqi = ByteUtils.shortToBytes((short) future.getAqi());
                    System.arraycopy(aqi, 0, commandByte, a, aqi.length);
                    a = a + aqi.length;
                }
            } else {
                commandByte = new byte[1];
                commandByte[0] = (byte) cmd;
            }
        }
        return commandByte;
    }

    /**
     * 发送sport mode请求包
     *
     * @return
     */
    public static byte[] buildSportNotifyCommand(SportNotify sportNotify, PhoneGpsStatus phoneGpsStatus) {
        byte[] commandByte = null;
        if (sportNotify != null) {
            commandByte = new byte[10];
            commandByte[0] = (byte) PacketProfile.SPORTS_MODE_NOTIFY.getCommndValue();
            commandByte[1] = (byte) sportNotify.getRequestType();
            if (sportNotify.getRequestType() == 1) {
                if (phoneGpsStatus == null) {
                    commandByte[2] = (byte) PhoneGpsStatus.Unavailable.getGpsStatus();
                } else {
                    commandByte[2] = (byte) phoneGpsStatus.getGpsStatus();
                }
                for (int i = 0; i < 7; i++) {
                    commandByte[i + 3] = 0;
                }
            } else {
                commandByte[2] = 1;
                for (int i = 0; i < 7; i++) {
                    commandByte[i + 3] = 0;
                }

            }
        }
        return commandByte;
    }

    /**
     * Built as hex text: the 16-bit command, an option mask, then only the fields whose flags are
     * set, in bit order. The bits are MTU 0x01, slave latency 0x02, supervisory timeout 0x04, UTC
     * 0x08, time zone 0x10, timestamp 0x20. MTU plus UTC gives mask 0x09, then the MTU byte, then
     * the UTC bytes. init must not be null.
     */
    public static byte[] buildWeightInitCommand(WeightInitForA6 init) {
        int index = 0;
        String cmd = ByteUtils.bytesToHex(ByteUtils.shortToBytes((short) PacketProfile.DEVICE_A6_RESPONSE_INIT.getCommndValue()));
        StringBuffer sb = new StringBuffer();
        sb.append(cmd);
        int option = 0;
        if (init.isMtu()) {
            option = option | 0x01;
        }
        if (init.isSlaveLatency()) {
            option = option | 0x02;
        }
        if (init.isSupervisoryTimeOut()) {
            option = option | 0x04;
        }
        if (init.isSettingUtc()) {
            option = option | 0x08;
        }
        if (init.isSettingTimeZone()) {
            option = option | 0x10;
        }
        if (init.isSettingTimeStamp()) {
            option = option | 0x20;
        }
        // Single-byte fields are padded to two hex digits. A value above 0xFF, or a negative one
        // (which toHexString writes as eight digits), gives a longer string and shifts every later
        // field, so MTU, latency, timeout and time zone must stay within 0..255.
        sb.append(ByteUtils.padLeft(Integer.toHexString(0xFF & option), 2));
        if (init.isMtu()) {
            sb.append(ByteUtils.padLeft(Integer.toHexString(init.getMtu()), 2));
        }
        if (init.isSlaveLatency()) {
            sb.append(ByteUtils.padLeft(Integer.toHexString(init.getSlaveLatency()), 2));
        }
        if (init.isSupervisoryTimeOut()) {
            sb.append(ByteUtils.padLeft(Integer.toHexString(init.getSupervisoryTimeOut()), 2));
        }
        if (init.isSettingUtc()) {
            sb.append(ByteUtils.bytesToHex(ByteUtils.toBytes(init.getUtc())));
        }
        if (init.isSettingTimeZone()) {
            sb.append(ByteUtils.padLeft(Integer.toHexString(init.getTimeZone()), 2));
        }
        if (init.isSettingTimeStamp()) {
            // The timestamp is seven bytes: a two-byte year from shortToBytes, then month, day,
            // hour, minute and second as one byte each; buildWeightTimeCommand builds the same
            // block.
            byte[] date = new byte[7];
            index = 0;
            byte[] yearB = ByteUtils.shortToBytes((short) init.getYear());
            System.arraycopy(yearB, 0, date, index, yearB.length);
            index = index + yearB.length;
            date[index] = (byte) (init.getMonth() & 0xFF);
            index = index + 1;
            date[index] = (byte) (init.getDay() & 0xFF);
            index = index + 1;
            date[index] = (byte) (init.getHour() & 0xFF);
            index = index + 1;
            date[index] = (byte) (init.getMin() & 0xFF);
            index = index + 1;
            date[index] = (byte) (init.getSecond() & 0xFF);
            index = index + 1;
            sb.append(ByteUtils.bytesToHex(date));

        }
        return ByteUtils.hexToBytes(sb.toString().toCharArray());
    }

    /**
     * set target weight
     */
    public static byte[] buildWeightTargetCommand(WeightScaleTarget target) {
        // Six bytes: two-byte command, user number, a fixed 0x01, then the scaled target. target
        // must not be null.
        byte[] command = new byte[6];

        int a = 0;
        byte[] cmdByte = ByteUtils.shortToBytes((short) PacketProfile.PUSH_TARGET_TO_WEIGHT_FOR_A6.getCommndValue());
        byte number = (byte) (target.getUserNumber() & 0xFF);
        byte second = (byte) 0x01;
        // The target is sent in hundredths, so 65.5 becomes 6550 as a 16-bit value; anything above
        // 327.67 does not fit a signed short and wraps.
        byte[] targetByte = ByteUtils.shortToBytes((short) (int) (target.getTarget() * 100));
        System.arraycopy(cmdByte, 0, command, a, cmdByte.length);
        a = a + cmdByte.length;

        command[a] = number;
        a = a + 1;

        command[a] = second;
        a = a + 1;

        System.arraycopy(targetByte, 0, command, a, targetByte.length);
        a = a + targetByte.length;

        return command;
    }

    /**
     * set time to weight product
     */
    public static byte[] buildWeightTimeCommand(WeightScaleTime time) {
        // A null time is replaced by a default WeightScaleTime, so null is never returned. len
        // starts at 3 for the two-byte command and the option byte, and grows with each selected
        // field, so the packet holds exactly the chosen parts.
        if (time == null) time = new WeightScaleTime();
        byte[] commandByte = null;
        byte[] cmdByte = ByteUtils.shortToBytes((short) PacketProfile.PUSH_TIME_TO_WEIGHT_FOR_A6.getCommndValue());
        byte option = 0;
        int len = 3;
        byte[] utcB = null;
        // tzB is a boxed Byte so that null can mark an unselected time zone, since every byte
        // value is a possible zone.
        Byte tzB = null;
        byte[] dateB = null;
        // Option bits here are 0x01 UTC, 0x02 time zone and 0x04 timestamp, not the 0x08/0x10/0x20
        // positions of buildWeightInitCommand. UTC plus timestamp gives option 0x05 and a length
        // of 3 + UTC bytes + 7.
        if (time.isSettingUtc()) {
            option = (byte) (option | 0x01);
            utcB = ByteUtils.toBytes(time.getUtc());
            len = len + utcB.length;
        }
        if (time.isSettingTimeZone()) {
            option = (byte) (option | 0x02);
            tzB = (byte) (time.getTimeZone() & 0xFF);
            len++;
        }
        if (time.isSettingTimeStamp()) {
            option = (byte) (option | 0x04);
            dateB = new byte[7];
            int index = 0;
            byte[] yearB = ByteUtils.shortToBytes((short) time.getYear());
            System.arraycopy(yearB, 0, dateB, index, yearB.length);
            index = index + yearB.length;
            dateB[index] = (byte) (time.getMonth() & 0xFF);
            index = index + 1;
            dateB[index] = (byte) (time.getDay() & 0xFF);
            index = index + 1;
            dateB[index] = (byte) (time.getHour() & 0xFF);
            index = index + 1;
            dateB[index] = (byte) (time.getMin() & 0xFF);
            index = index + 1;
            dateB[index] = (byte) (time.getSecond() & 0xFF);
            index = index + 1;

            len = len + dateB.length;
        }
        commandByte = new byte[len];
        int a = 0;

        System.arraycopy(cmdByte, 0, commandByte, a, cmdByte.length);
        a = a + cmdByte.length;

        commandByte[a] = option;
        a = a + 1;
        if (utcB != null) {
            System.arraycopy(utcB, 0, commandByte, a, utcB.length);
            a = a + utcB.length;
        }
        if (tzB != null) {
            commandByte[a] = tzB;
            a = a + 1;
        }
        if (dateB != null) {
            System.arraycopy(dateB, 0, commandByte, a, dateB.length);
            a = a + dateB.length;
        }
        return commandByte;
    }

    /**
     * set user info to weight product
     *
     * @return
     */
    public static byte[] buildWeightUserCommand(WeightUserInfo weightUserInfo) {
        // A null info is replaced by a default instance. Eleven bytes: command (2), user number,
        // sex code, age, height × 100 (2), athlete flag, activity level, weight × 100 (2).
        if (weightUserInfo == null) weightUserInfo = new WeightUserInfo();
        byte[] commandByte = null;
        int cmd = PacketProfile.PUSH_USER_INFO_TO_WEIGHT_FOR_A6.getCommndValue();
        commandByte = new byte[11];
        int a = 0;
        byte[] cmdByte = ByteUtils.shortToBytes((short) cmd);
        System.arraycopy(cmdByte, 0, commandByte, a, cmdByte.length);
        a = a + cmdByte.length;

        commandByte[a] = (byte) (weightUserInfo.getProductUserNumber() & 0xFF);
        a = a + 1;

        commandByte[a] = (byte) weightUserInfo.getSex().getCommand();
        a = a + 1;

        commandByte[a] = (byte) weightUserInfo.getAge();
        a = a + 1;

        // Height 1.75 becomes 175 and weight 72.5 becomes 7250; the cast to int drops anything
        // past the hundredths.
        cmdByte = ByteUtils.shortToBytes((short) (int) (weightUserInfo.getHeight() * 100));
        System.arraycopy(cmdByte, 0, commandByte, a, cmdByte.length);
        a = a + cmdByte.length;

        commandByte[a] = (byte) (weightUserInfo.isAthlete() ? 1 : 0);
        a = a + 1;

        commandByte[a] = (byte) weightUserInfo.getAthleteActivityLevel();
        a = a + 1;

        cmdByte = ByteUtils.shortToBytes((short) (int) (weightUserInfo.getWeight() * 100));

        // A weight of zero or less sends FF FF in place of the scaled value.
        if (weightUserInfo.getWeight() <= 0) {
            cmdByte = new byte[]{(byte) 0xFF, (byte) 0xFF};
        }
        System.arraycopy(cmdByte, 0, commandByte, a, cmdByte.length);
        a = a + cmdByte.length;
        return commandByte;
    }

    /**
     * 解绑通知
     *
     * @return
     */
    public static byte[] buildBindUserStateCommand(BindUserState bindUserState) {
        // The 16-bit command as hex, then the state's command number as a two-character decimal
        // string read back as hex, so a state value of 2 gives a final byte 0x02.
        String cmd = ByteUtils.bytesToHex(ByteUtils.shortToBytes((short) PacketProfile.DEVICE_A6_UNBIND_NOTICE.getCommndValue()));
        return ByteUtils.hexToBytes((cmd + ByteUtils.padLeft(bindUserState.getCommand() + "", 2)).toCharArray());
    }

    /**
     * 查询产品参数配置信息
     *
     * @param type
     * @return
     */
    public static byte[] buildConfigTypeCommand(DeviceConfigInfoType type) {
        // Two bytes: the query command and a selector from 1 to 6 for the six handled types. Any
        // other type, null included, leaves the selector at 0.
        byte[] cmd = new byte[2];
        cmd[0] = (byte) PacketProfile.QUERY_DEVICE_CONFIG_INFO.getCommndValue();
        if (DeviceConfigInfoType.A5_PEDOMETER_USER_INFO == type) {
            cmd[1] = 1;
        } else if (DeviceConfigInfoType.A5_PEDOMETER_ALARM_CLOCK == type) {
            cmd[1] = 2;
        } else if (DeviceConfigInfoType.PEDOMETER_INCOMING_CALL_MESSAGE == type) {
            cmd[1] = 3;
        }
        else if (DeviceConfigInfoType.A5_HEART_RATE_DETECTION == type) {
            cmd[1] = 4;
        }
        else if (DeviceConfigInfoType.A5_PEDOMETER_SEDENTARY == type) {
            cmd[1] = 5;
        }
        else if (DeviceConfigInfoType.A5_PEDOMETER_ANTI_LOST == type) {
            cmd[1] = 6;
        }
        return cmd;
    }

    /**
     * set language to pedometer
     *
     * @param language
     * @return
     */
    public static byte[] buildLanguageCommand(DeviceLanguage language) {
        // Layout: command, the language code's bytes in the platform default charset, a zero byte
        // added as a char before encoding, then four zero bytes. A code of two ASCII letters gives
        // 1 + 3 + 4 = 8 bytes.
        byte[] cmd = null;
        if (language != null) {
            int commndValue = PacketProfile.PUSH_LANGUAGE.getCommndValue();
            byte[] abytes = (language.getLanguageCode() + (char) 0x00).getBytes();
            cmd = new byte[abytes.length + 1 + 4];
            int a = 0;
            cmd[a] = (byte) commndValue;
            a = a + 1;
            System.arraycopy(abytes, 0, cmd, a, abytes.length);
            a = a + abytes.length;
            abytes = new byte[4];
            System.arraycopy(abytes, 0, cmd, a, abytes.length);
            a = a + abytes.length;
        }

        return cmd;
    }

    /**
     * send device dial Style Config Command
     *
     * @param style
     * @return
     */
    public static byte[] buildDialStyleCommand(DialPeaceStyle style) {
        byte[] cmd = null;
        if (style != null) {
            int commndValue = PacketProfile.PUSH_CLOCK_DIA_STYLE.getCommndValue();
            // Two bytes, command then style code; a null style returns null.
            cmd = new byte[]{(byte) commndValue, (byte) style.getCommand()};
        }
        return cmd;
    }

    /**
     * send device Heart Rate Detection Config Command
     *
     * @param mode
     * @return
     */
    public static byte[] buildHeartRateDetectionCommand(HeartRateDetectionMode mode) {
        byte[] cmd = null;
        // The empty branch means a null mode returns null; otherwise the result is the command
        // followed by the mode code.
        if (mode == null) {
        } else {
            cmd = new byte[2];
            byte a = (byte) PacketProfile.PUSH_HEART_DETECTION.getCommndValue();
            byte b = (byte) mode.getCommand();
            cmd[0] = a;
            cmd[1] = b;
        }
        return cmd;
    }

    /**
     * send device Time Format Config Command
     *
     * @param system
     * @return
     */
    public static byte[] buildTimeFormatCommand(HourSystem system) {
        byte[] cmd = null;
        if (system != null) {
            int commndValue = PacketProfile.PUSH_TIME_FORMAT.getCommndValue();
            // Two bytes, command then the hour-system code; null gives null.
            cmd = new byte[]{(byte) commndValue, (byte) system.getCommand()};
        }
        return cmd;
    }

    public static byte[] buildLengthUnitCommand(LengthUnit unit) {
        byte[] cmd = null;
        if (unit != null) {
            int commndValue = PacketProfile.PUSH_UNIT.getCommndValue();
            cmd = new byte[]{(byte) commndValue, (byte) unit.getCommand()};
        }
        return cmd;
    }

    /**
     * 绑定通知
     *
     * @param pairedConfirmState
     * @return
     */
    public static byte[] buildPairedConfirmCommand(PairedConfirmState pairedConfirmState, int scene) {

        // Same hex-text pattern as buildHexCommand: 16-bit command, then scene, then the confirm
        // state's command number, the last two each as two decimal characters read as hex.
        String cmd = ByteUtils.bytesToHex(ByteUtils.shortToBytes((short) PacketProfile.DEVICE_A6_BIND_NOTICE.getCommndValue()));
        byte[] command = ByteUtils.hexToBytes((cmd + ByteUtils.padLeft(scene + "", 2) + ByteUtils.padLeft(pairedConfirmState.getCommand() + "", 2)).toCharArray());
        return command;
    }


    public static byte[] buildScreenModeCommand(PedometerScreenMode screenMode) {
        byte[] command = null;
        // Two bytes, command then screen-mode code; null gives null.
        if (screenMode != null) {
            command = new byte[2];
            byte a = (byte) PacketProfile.PUSH_SCREEN_MODE.getCommndValue();
            byte b = (byte) screenMode.getCommand();
            command[0] = a;
            command[1] = b;
        }
        return command;
    }

    public static byte[] buildWearingStyleCommand(PedometerWearingStyles wearingStyle) {
        byte[] command = null;
        // Two bytes, command then wearing-style code; null gives null.
        if (wearingStyle != null) {
            command = new byte[2];
            byte a = (byte) PacketProfile.PUSH_WEARING_WAY.getCommndValue();
            byte b = (byte) wearingStyle.getCommand();
            command[0] = a;
            command[1] = b;
        }
        return command;
    }

    /**
     * set weight unit to weight scale
     */
    public static byte[] buildWeightUnitCommand(UnitType unit) {
        // Three bytes: two-byte command and the unit code. unit must not be null, which
        // buildConfigPacket ensures on its path.
        byte[] command = new byte[3];
        int a = 0;
        byte[] cmdByte = ByteUtils.shortToBytes((short) PacketProfile.PUSH_UNIT_TO_WEIGHT_FOR_A6.getCommndValue());
        byte target = (byte) unit.getCommand();
        System.arraycopy(cmdByte, 0, command, a, cmdByte.length);
        a = a + cmdByte.length;
        command[a] = target;
        a = a + 1;
        return command;
    }

    /**
     * build broadcast id
     *
     * @param deviceId
     * @return
     */
    public static byte[] buildDeviceIdCommand(String deviceId) {
        // A null or empty id returns null. The decoded hex id must give at least four bytes; only
        // the first four follow the broadcast-id command, and any extra bytes are dropped.
        byte[] obj = null;
        if ((deviceId != null && deviceId.length() > 0)) {
            obj = new byte[5];
            int a = 0;
            obj[a] = DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND;
            a = a + 1;
            byte[] cmdByte = ByteUtils.hexStringToBytes(deviceId);

            obj[a] = cmdByte[0];
            a = a + 1;
            obj[a] = cmdByte[1];
            a = a + 1;
            obj[a] = cmdByte[2];
            a = a + 1;
            obj[a] = cmdByte[3];
            a = a + 1;
        }
        return obj;
    }

    /**
     * build register state
     *
     * @param deviceId
     * @param registerState
     * @return
     */
    public static byte[] buildRegisterCommand(String deviceId, DeviceRegisterState registerState) {
        // Two-byte command, every byte decoded from the hex id, then the state code. Unlike
        // buildDeviceIdCommand the id length is not fixed, and deviceId and registerState must
        // both be non-null.
        byte[] obj = null;
        final byte[] cmdByte = ByteUtils.shortToBytes((short) PacketProfile.DEVICE_REGISTE_DEVIEC_ID.getCommndValue());
        byte[] deviceByte = ByteUtils.hexStringToBytes(deviceId);
        obj = new byte[cmdByte.length + deviceByte.length + 1];
        int a = 0;
        System.arraycopy(cmdByte, 0, obj, a, cmdByte.length);
        a = a + cmdByte.length;
        System.arraycopy(deviceByte, 0, obj, a, deviceByte.length);
        a = a + deviceByte.length;
        obj[a] = (byte) registerState.getCommand();
        return obj;
    }

    /**
     * @param deviceId
     * @param value
     * @return
     */
    public static byte[] buildSyncCommand(String deviceId, String value) {
        // value only chooses the time-zone path, through its length. The output is hex text of the
        // device id, the time bytes from DataDecoder.getTimeBytes, two time-zone digits and the
        // phone platform, decoded to bytes at the end.
        byte[] obj = null;
        String timezone;

        if (value != null && value.length() > 2) {
            timezone = DataDecoder.formatTimeZone(DeviceAddressUtils.getTimeZone());
            if (timezone == null || timezone.length() == 0) {
                timezone = "50";
            }
        } else {
            // The time zone is the whole-hour offset from UTC, daylight saving included, written as
            // the low byte in two's complement. UTC+8 gives 8, sent as "08". UTC-5: -5 becomes "fffffffb",
            // formats as "FFFFFFFB" and is cut to "FB". Half-hour offsets truncate toward zero, so
            // +5:30 sends 5.
            timezone = String.format("%02X", Long.parseLong(Integer.toHexString((int) DeviceAddressUtils.getTimeZone()), 16));
            if (timezone != null && timezone.length() > 2) {
                timezone = timezone.substring(timezone.length() - 2, timezone.length());
            }
        }
        String hour = ByteUtils.bytesToHex(DataDecoder.getTimeBytes());
        final String command = deviceId + hour + timezone + DEFAULT_PHONE_PLATFORM;
        obj = ByteUtils.hexToBytes(command.toCharArray());

        return obj;
    }

    /**
     * build pairing random
     *
     * @param random
     * @return
     */
    public static byte[] buildPairingRandomCommand(String random, boolean isPairing) {
        // Command, then 0 while pairing or 1 otherwise, then the random string's bytes in the
        // platform default charset; a null random throws.
        byte[] bytes = null;
        int cmd = PacketProfile.PEDOMETER_PAIRING_RANDOM.getCommndValue();
        byte[] content = random.getBytes();
        bytes = new byte[content.length + 2];
        bytes[0] = (byte) cmd;
        bytes[1] = (byte) (isPairing ? 0 : 1);
        System.arraycopy(content, 0, bytes, 2, content.length);
        return bytes;
    }

    /**
     * build auth key
     *
     * @param tocken
     * @param secondCode
     * @return
     */
    public static byte[] buildKeyCommand(String tocken, byte[] secondCode) {
        // ByteUtils.createKey derives a code from the token and second code. Only its first four
        // bytes follow the result command, and a null code gives a null packet.
        byte[] obj = null;
        byte[] code = ByteUtils.createKey(tocken, secondCode);
        if (code != null) {
            obj = new byte[]{DOWNLOAD_INFORMATION_RESULT_COMMAND, code[0], code[1], code[2], code[3]};
        }
        return obj;
    }

    /**
     * Command, page count, then one code per page in list order. An empty list gives two bytes
     * with a count of 0, a null list gives null, and more than 255 pages wrap the count byte.
     */
    public static byte[] buildPageCommand(List<PedometerPage> pedometerPages) {
        byte[] command = null;
        if (pedometerPages != null) {
            int len = pedometerPages.size();
            command = new byte[2 + len];
            byte cmd = (byte) PacketProfile.PUSH_PAGE_CUSTOM.getCommndValue();
            byte pageCount = (byte) len;
            byte[] pageB = new byte[len];
            for (int i = 0; i < pageB.length; i++) {
                pageB[i] = (byte) pedometerPages.get(i).getCommand();
            }
            int index = 0;
            command[index] = cmd;
            index = index + 1;
            command[index] = pageCount;
            index = index + 1;
            System.arraycopy(pageB, 0, command, index, len);
            index = index + len;
        }
        return command;
    }

    /**
     * @param enable
     * @return
     */
    public static byte[] buildGpsStateCommand(boolean enable) {
        // Ten bytes: command, a constant 1, the enable flag, then seven zeros.
        int cmd = PacketProfile.PUSH_GPS_STATE.getCommndValue();
        byte[] commndByte = new byte[10];
        commndByte[0] = (byte) cmd;
        commndByte[1] = 1;
        commndByte[2] = (byte) (!enable ? 0 : 1);
        return commndByte;
    }

    /*
     * build pairing
     */
    public static byte[] buildPairingConfirmCommand(boolean exitWatch, float weight, float height) {
        // Assembles hex text: the command in hex, "00" when exitWatch is set or "01" otherwise,
        // the time bytes, the time zone with the same "50" fallback as buildSyncCommand, and the
        // platform byte. Weight and height follow through floatToHex. Unlike buildUserInfoCommand
        // there is no branch for zero, so both are always clamped: weight 0 goes out as 5 and
        // height 0 as 0.5.
        StringBuffer message = new StringBuffer();
        int cmd = PacketProfile.PEDOMETER_PAIRING_CONFIRM.getCommndValue();
        message.append(Integer.toHexString(cmd));
        message.append((exitWatch ? "00" : "01"));

        String timezone;
        timezone = DataDecoder.formatTimeZone(DeviceAddressUtils.getTimeZone());
        if (timezone == null || timezone.length() == 0) {
            timezone = "50";
        }

        String hour = ByteUtils.bytesToHex(DataDecoder.getTimeBytes());
        message.append(hour);
        message.append(timezone);
        message.append(DEFAULT_PHONE_PLATFORM);

        // weight1 and height1 start at preset values, but the clamped arguments always overwrite
        // them before encoding.
        float weight1 = 60;
        if (weight > 300) {
            weight = 300;
        }
        if (weight < 5) {
            weight = 5;
        }
        weight1 = weight;
        String cmdByte = ByteUtils.floatToHex(weight1);
        message.append(cmdByte);

        float height1 = 1.7f;

        if (height > 3.0f) {
            height = 3.0f;
        }
        if (height < 0.5) {
            height = 0.5f;
        }
        height1 = height;

        cmdByte = ByteUtils.floatToHex(height1);
        message.append(cmdByte);
        return ByteUtils.hexToBytes(message.toString().toCharArray());
    }

    /**
     * @param isOn
     * @param distanceM
     * @return
     */
    public static byte[] buildEncourageInfoCommand(boolean isOn, int distanceM) {
        // Off sends only the command and 0x00. On sends command, 0x01 and the distance as four
        // big-endian bytes, so 5000 becomes 00 00 13 88; the order is set before asIntBuffer
        // because that view takes the buffer's order.
        int cmd = PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO.getCommndValue();
        byte[] commndByte = null;
        if (!isOn) {
            commndByte = new byte[2];
            commndByte[0] = (byte) cmd;
            commndByte[1] = 0x00;
        } else {
            commndByte = new byte[6];

            int a = 0;
            commndByte[a] = (byte) cmd;
            a = a + 1;

            commndByte[a] = 0x01;
            a = a + 1;

            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.asIntBuffer().put(distanceM);
            byte[] array = buffer.array();

            commndByte[a] = array[array.length - 4];
            a = a + 1;

            commndByte[a] = array[array.length - 3];
            a = a + 1;

            commndByte[a] = array[array.length - 2];
            a = a + 1;

            commndByte[a] = array[array.length - 1];
            a = a + 1;
        }

        return commndByte;
    }

    /**
     * @param isOn
     * @param info
     * @return
     */
    public static byte[] buildCallReminderCommand(boolean isOn, PedometerCallReminderInfo info) {
        // A null info returns null whether or not isOn is set. When on, eight bytes: command,
        // remind type, 1, vibration delay, mode (continuous when unset), duration capped at 60,
        // two intensities. When off, three bytes: command, 1, 0.
        byte[] commndByte = null;

        if (info == null) {

        } else if (isOn) {
            commndByte = new byte[8];
            commndByte[0] = (byte) PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue();
            commndByte[1] = (byte) info.getRemindType();
            // Any type other than 1 is turned into a MessageType by number and then into its
            // MessageRemindCmd value, so the byte on the wire can differ from getRemindType().
            if (info.getRemindType() != 1) {
                commndByte[1] = (byte) toMessageRemindCmd(MessageType.getMessageType(info.getRemindType())).getValue();//1为来电提醒保持不变
            }
            commndByte[2] = 1;
            commndByte[3] = (byte) info.getVibrationDelay();
            VibrationMode vibrationMode = info.getVibrationMode();
            if (vibrationMode == null) {
                vibrationMode = VibrationMode.CONTINUOUS_VIBRATION;
            }
            commndByte[4] = (byte) vibrationMode.getValue();
            commndByte[5] = (byte) (info.getVibrationTime() > 60 ? 60 : info.getVibrationTime());
            commndByte[6] = (byte) info.getVibrationIntensity1();
            commndByte[7] = (byte) info.getVibrationIntensity2();
        } else {
            commndByte = new byte[3];
            commndByte[0] = (byte) PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue();
            commndByte[1] = 1;
            commndByte[2] = 0;
        }
        return commndByte;
    }

    /**
     * @param isOn
     * @param pedometerNightMode
     * @return
     */
    public static byte[] buildNightModeCommand(boolean isOn, PedometerNightMode pedometerNightMode) {
        // Six bytes: command, on/off, start hour and minute, end hour and minute, each cast
        // straight to a byte. A null mode returns null even when isOn is false.
        byte[] commndByte = null;
        if (pedometerNightMode != null) {
            commndByte = new byte[6];

            byte cmd = (byte) PacketProfile.PUSH_ATNIGHT.getCommndValue();
            byte onOff = (byte) (isOn ? 1 : 0);
            byte[] start = {(byte) pedometerNightMode.getStartHour(), (byte) pedometerNightMode.getStartMinute()};
            byte[] end = {(byte) pedometerNightMode.getEndHour(), (byte) pedometerNightMode.getEndMinute()};

            int a = 0;
            commndByte[a] = cmd;
            a = a + 1;

            commndByte[a] = onOff;
            a = a + 1;

            System.arraycopy(start, 0, commndByte, a, start.length);
            a = a + start.length;

            System.arraycopy(end, 0, commndByte, a, end.length);
            a = a + end.length;
        }
        return commndByte;
    }

    /**
     * @param isOn
     * @param messageType
     * @return
     */
    public static byte[] buildMessageRemindCommand(boolean isOn, MessageRemindCmd messageType) {
        // Uses the same byte positions as buildCallReminderCommand, but with fixed settings: delay
        // 3, INTERMITTENT_VIBRATION2, duration 8, intensities 6 and 9. The off form carries the
        // message type in index 1, where the call reminder's off form sends 1. messageType must
        // not be null.
        byte[] commnd;
        VibrationMode vibrationMode = VibrationMode.INTERMITTENT_VIBRATION2;
        if (isOn) {
            commnd = new byte[8];
            commnd[0] = (byte) PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue();
            commnd[1] = (byte) (messageType.getValue());
            commnd[2] = 1;
            commnd[3] = 3;
            commnd[4] = (byte) vibrationMode.getValue();
            commnd[5] = 8;
            commnd[6] = 6;
            commnd[7] = 9;
        } else {
            commnd = new byte[3];
            commnd[0] = (byte) PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue();
            commnd[1] = (byte) (messageType.getValue());
            commnd[2] = 0;
        }
        return commnd;
    }

    /**
     * @param init
     * @param deviceId
     * @param scene
     * @return
     */
    public static byte[] buildAuthRequestCommand(boolean init, String deviceId, int scene) {
        // Hex text of the 16-bit command, "01" for init or "02" otherwise, the hex device id,
        // scene as two decimal characters and a trailing "02", decoded with hexStringToBytes.
        String cmd = ByteUtils.bytesToHex(ByteUtils.shortToBytes((short) PacketProfile.DEVICE_A6_AUTH.getCommndValue()));
        byte[] command = ByteUtils.hexStringToBytes(cmd + (init ? "01" : "02") + deviceId + ByteUtils.padLeft(scene + "", 2) + "02");
        return command;
    }

    /**
     * @param isOn
     * @param startTime
     * @param endTime
     * @return
     */
    public static byte[] buildHeartRateDetectionPedometerCommand(boolean isOn, String startTime, String endTime) {
        // Six bytes. On sends 1 with all four time bytes zero; off sends 0 followed by start and
        // end hour and minute, so the time window is carried only when detection is switched off.
        byte[] commndByte = new byte[6];
        commndByte[0] = (byte) PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER.getCommndValue();
        if (isOn) {
            commndByte[1] = 1;
            commndByte[2] = 0;
            commndByte[3] = 0;
            commndByte[4] = 0;
            commndByte[5] = 0;
        } else {
            commndByte[1] = 0;
            commndByte[2] = (byte) parseHour(startTime);
            commndByte[3] = (byte) parseMinute(startTime);
            commndByte[4] = (byte) parseHour(endTime);
            commndByte[5] = (byte) parseMinute(endTime);
        }
        return commndByte;
    }

    /**
     * A5 ALARM_CLOCK
     *
     * @param isOn
     * @param values
     * @return
     */
    public static byte[] buildAlarmClockCommand(boolean isOn, List<PedometerAlarmClock> values) {
        // Off sends command, 1, 0 and ignores values. On with a non-empty list sends command, 1,
        // 1, the list size, then nine bytes per alarm; on with a null or empty list returns null.
        byte[] commnd;
        if (!isOn) {
            commnd = new byte[3];
            commnd[0] = (byte) PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue();
            commnd[1] = 1;
            commnd[2] = 0;
        } else if (values != null && values.size() > 0) {
            int cmd = PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue();
            int size = values.size();
            commnd = new byte[size * 9 + 4];
            commnd[0] = (byte) cmd;
            commnd[1] = 1;
            commnd[2] = 1;
            commnd[3] = (byte) size;
            int index = 4;
            // At most six alarms are written. index grows by eight per alarm and i by one, so each
            // write at index + i moves on nine bytes per alarm: alarm 0 fills indices 4–12 and
            // alarm 1 fills 13–21.
            int alarmCount = values.size() < 6 ? values.size() : 6;
            for (int i = 0; i < alarmCount; i++) {
                commnd[index + i] = (byte) i;
                index = index + 1;

                PedometerAlarmClock clock = values.get(i);
                if (clock != null) {
                    commnd[index + i] = 0;
                    if (clock.isEnableSwitch()) {
                        commnd[index + i] = 1;
                    }
                    index = index + 1;

                    // Hour and minute come from the "HH:mm" time through parseHour and
                    // parseMinute, and the repeat days become the bit mask from encodeWeekDays.
                    commnd[index + i] = (byte) parseHour(clock.getTime());
                    index = index + 1;

                    commnd[index + i] = (byte) parseMinute(clock.getTime());
                    index = index + 1;

                    commnd[index + i] = encodeWeekDays(clock.getRepeatDay());
                    index = index + 1;
                    VibrationMode vibrationMode = clock.getVibrationMode();
                    if (vibrationMode == null) {
                        vibrationMode = VibrationMode.CONTINUOUS_VIBRATION;
                    }
                    commnd[index + i] = (byte) vibrationMode.getValue();
                    index = index + 1;

                    commnd[index + i] = (byte) (clock.getVibrationDuration() > 60 ? 60 : clock.getVibrationDuration());
                    index = index + 1;

                    commnd[index + i] = (byte) clock.getVibrationIntensity1();
                    index = index + 1;

                    commnd[index + i] = (byte) clock.getVibrationIntensity2();
                }
            }
        } else {
            commnd = null;
        }
        return commnd;
    }

    /**
     * phone call response
     *
     * @param receiveByte
     * @param context
     * @return
     */
    public static byte[] buildPhoneCommandResponse(byte[] receiveByte, Context context) {
        // Takes a request of at least seven bytes and always answers with seven. The call is acted
        // on only when a value built from bytes 5 and 6 equals the sum of bytes 2–4 and byte 3 is
        // 1. Then byte 4 chooses hangUpQuietly, whose result becomes the status, or hangUp, which
        // is reported as success. Any other request gets status 0 and leaves the call alone.
        Logger.log(null, "receivePhoneCommand-command:" + ByteUtils.formatBytes(receiveByte), 1);
        byte[] responseCommand = new byte[7];
        int crc = receiveByte[1] & 0xff;
        int crcSum = (receiveByte[5] & 0xff00) + (receiveByte[6] & 0xff);
        int sum = (receiveByte[2] & 0xff) + (receiveByte[3] & 0xff) + (receiveByte[4] & 0xff);
        Logger.log(null, "receivePhoneCommand-commandSum:" + crcSum + "-sum:" + sum, 1);
        // Reply layout: 01 05 C0, the echoed byte 3, the status, 00, then the low 8 bits of C0 +
        // byte 3 + status; a successful hang-up gives C0 + 01 + 01 = C2.
        responseCommand[0] = (byte) (0x01);
        responseCommand[1] = (byte) (0x05);
        responseCommand[2] = (byte) (0xC0);
        responseCommand[3] = receiveByte[3];
        if (crcSum == sum) {
            if (receiveByte[3] == 1) {
                if (receiveByte[4] == 1) {//silent mode
                    if (CallHangup.hangUpQuietly(context)) {
                        responseCommand[4] = 1;
                    } else {
                        responseCommand[4] = 0;
                    }
                } else {
                    CallHangup.hangUp(context);
                    responseCommand[4] = 1;
                }
            } else {
                responseCommand[4] = 0;
            }
        } else {
            responseCommand[4] = 0;
        }
        responseCommand[5] = 0x00;
        responseCommand[6] = (byte) ((responseCommand[2] & 0xff) + (responseCommand[3] & 0xff) + (responseCommand[4] & 0xff));
        Logger.log(null, "receivePhoneCommand-respon:" + ByteUtils.formatBytes(responseCommand), 1);
        return responseCommand;
    }

    /**
     * claims a user number of the scale with the user's name (ASCII, at most 16)
     */
    public static byte[] buildBindUserPacket(int userNumber, String userName) {
        // The name is encoded as US-ASCII, where characters outside ASCII become the charset's
        // replacement byte, and cut to 16 bytes. "runner" gives an 8-byte packet: claim command,
        // user number, six name bytes. A null name throws.
        byte[] name = userName.getBytes(java.nio.charset.Charset.forName("US-ASCII"));
        byte[] command = new byte[2 + Math.min(name.length, 16)];
        command[0] = DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_IN_PRODUCT_COMMAND;
        command[1] = (byte) userNumber;
        System.arraycopy(name, 0, command, 2, command.length - 2);
        return command;
    }

    public static byte[] buildUnbindUserPacket(int userNumber) {
        // Two bytes: delete-paired command and the low 8 bits of the user number.
        return new byte[]{DOWNLOAD_INFORMATION_DELETE_PAIRED_INFORMATION_COMMAND, (byte) userNumber};
    }

    public static byte[] buildDeviceUnitPacket(int unit) {
        return new byte[]{DOWNLOAD_INFORMATION_DISPLAY_AND_FUNCTION_COMMAND, (byte) unit};
    }

    public static byte[] buildPingCommand() {
        byte[] commndByte = new byte[2];
        commndByte[0] = (byte) 0x56;
        return commndByte;
    }

    /**
     * @param type
     * @return
     */
    public static byte[] buildDeleteCommand(int type) {
        // Two bytes: 0x53 and the low 8 bits of type.
        byte[] commndByte = new byte[2];
        commndByte[0] = (byte) 0x53;
        commndByte[1] = (byte) type;
        return commndByte;
    }

    /**
     * Seven bytes: two-byte command, data type, and the user number as the four bytes from
     * ByteUtils.toBytes; the local named sum holds those user-number bytes.
     */
    public static byte[] buildClearDataCommand(int dataType, int userNumber) {
        byte[] commndByte = new byte[2 + 4 + 1];
        byte[] cmd = ByteUtils.shortToBytes((short) PacketProfile.PUSH_CLEAR_DATA_TO_WEIGHT_FOR_A6.getCommndValue());
        byte[] sum = ByteUtils.toBytes(userNumber);
        int a = 0;
        System.arraycopy(cmd, 0, commndByte, a, cmd.length);
        a = a + cmd.length;

        commndByte[a] = (byte) dataType;
        a = a + 1;

        System.arraycopy(sum, 0, commndByte, a, sum.length);
        a = a + sum.length;
        return commndByte;
    }

    /**
     * device info command
     *
     * @return
     */
    public static byte[] buildDeviceInfoCommand(PedometerUserInfo personalParameters) {
        // Twenty-eight bytes: the command, then four bytes of current time. Weight, height, target
        // type and target follow, encoded as in buildUserInfoCommand. Then come three zero bytes,
        // the clear-data flag, a zero byte, the heart-rate detection flag, and the start and end
        // hour and minute.
        byte[] commandByte = null;
        if (personalParameters != null) {
            int cmd = PacketProfile.PEDOMETER_DEVIE_INFO.getCommndValue();
            commandByte = new byte[28];
            int a = 0;
            commandByte[a] = (byte) cmd;
            a = a + 1;

            // Only the first four bytes of DataDecoder.getTimeBytes are used, so that call must
            // return at least four.
            byte[] timeByte = DataDecoder.getTimeBytes();
            System.arraycopy(timeByte, 0, commandByte, a, 4);
            a = a + 4;

            float weight = 60;
            byte[] cmdByte = null;
            if (personalParameters.getWeight() > 0) {
                weight = personalParameters.getWeight();
                if (weight > 300) {
                    weight = 300;
                }
                if (weight < 5) {
                    weight = 5;
                }
                cmdByte = ByteUtils.hexStringToBytes(ByteUtils.floatToHex(weight));
                commandByte[a] = cmdByte[0];
                a = a + 1;

                commandByte[a] = cmdByte[1];
                a = a + 1;

                commandByte[a] = cmdByte[2];
                a = a + 1;

                commandByte[a] = cmdByte[3];
                a = a + 1;
            } else {
                commandByte[a] = (byte) 0xff;
                a = a + 1;
                commandByte[a] = 0;
                a++;
                commandByte[a] = 0x02;
                a++;
                commandByte[a] = 0x58;
                a = a + 1;
            }
            cmdByte = null;
            float height = 1.7f;
            if (personalParameters.getHeight() > 0) {
                height = personalParameters.getHeight();
                if (height > 3.0f) {
                    height = 3.0f;
                }
                if (height < 0.5) {
                    height = 0.5f;
                }
                cmdByte = ByteUtils.hexStringToBytes(ByteUtils.floatToHex(height));

                commandByte[a] = cmdByte[0];
                a = a + 1;

                commandByte[a] = cmdByte[1];
                a = a + 1;

                commandByte[a] = cmdByte[2];
                a = a + 1;

                commandByte[a] = cmdByte[3];
                a = a + 1;
            } else {
                commandByte[a] = (byte) 0xfe;
                a = a + 1;
                commandByte[a] = 0;
                a++;
                commandByte[a] = 0x00;
                a++;
                commandByte[a] = (byte) 0xAF;
                a = a + 1;
            }
            PedometerTargetState targetState = personalParameters.getTargetState();
            commandByte[a] = (byte) (targetState == null ? 0 : targetState.getValue());
            a = a + 1;

            String targetHex = "";
            byte[] targetByte = new byte[4];
            if (personalParameters.getTargetState() == PedometerTargetState.STEP) {
                targetHex = ByteUtils.padHex(Long.toHexString(personalParameters.getWeekTargetSteps()), 8);
            } else if (personalParameters.getTargetState() == PedometerTargetState.CALORIES_KAL) {
                targetHex = ByteUtils.floatToHex(personalParameters.getWeekTargetCalories());
            } else if (personalParameters.getTargetState() == PedometerTargetState.DISTANCE_M) {
                targetHex = ByteUtils.floatToHex(personalParameters.getWeekTargetDistance());
            } else if (personalParameters.getTargetState() == PedometerTargetState.EXERCISE_AMOUNT) {
                targetHex = ByteUtils.floatToHex(personalParameters.getWeekTargetExerciseAmount());
            }
            if (targetHex != null && targetHex.length() > 1) {
                targetByte = ByteUtils.hexStringToBytes(targetHex);
            }

            commandByte[a] = targetByte[0];
            a = a + 1;
            commandByte[a] = targetByte[1];
            a = a + 1;
            commandByte[a] = targetByte[2];
            a = a + 1;
            commandByte[a] = targetByte[3];
            a = a + 1;

            // From here the offsets are 18–20 zero, 21 clear flag, 22 zero, 23 detection flag and
            // 24–27 the window times, which fills the array exactly.
            commandByte[a] = 0;
            a++;
            commandByte[a] = 0;
            a++;
            commandByte[a] = 0;
            a++;
            commandByte[a] = 0;
            if (personalParameters.isClearData()) {
                commandByte[a] = 1;
            }
            a = a + 1;

            commandByte[a] = 0;
            a = a + 1;
            commandByte[a] = 1;
            if (!personalParameters.isEnableHeartRateDetect()) {
                commandByte[a] = 0;
            }
            a = a + 1;
            // With createDefaultUserInfo's window of 08:00 to 22:00 these four bytes are 8, 0, 22,
            // 0.
            commandByte[a] = (byte) parseHour(personalParameters.getDisableDetectStartTime());
            a = a + 1;
            commandByte[a] = (byte) parseMinute(personalParameters.getDisableDetectStartTime());
            a = a + 1;
            commandByte[a] = (byte) parseHour(personalParameters.getDisableDetectEndTime());
            a = a + 1;
            commandByte[a] = (byte) parseMinute(personalParameters.getDisableDetectEndTime());


        }
        return commandByte;
    }

    /**
     * @param deviceId
     * @return
     */
    public static byte[] buildProtocolQuery(String deviceId) {
        StringBuffer command = new StringBuffer();
        command.append("03");
        return ByteUtils.hexToBytes(command.toString().toCharArray());
    }

    /**
     * @param deviceId
     * @param command
     * @return
     */
    public static byte[] buildHexPayloadCommand(String deviceId, final String command) {
        // The command hex comes first and the device id hex follows, and both are decoded
        // together, so the command bytes lead the packet.
        StringBuffer buffer = new StringBuffer();
        buffer.append(command);
        buffer.append(deviceId);
        return ByteUtils.hexToBytes(buffer.toString().toCharArray());
    }

    /**
     * Command, count, one (type code, enable flag) pair per entry, then a trailing zero: three
     * entries give 2 + 6 + 1 = 9 bytes. A list that DeviceAddressUtils.isEmpty reports as empty
     * returns null.
     */
    public static byte[] buildAutoRecognitionCommand(List<PedometerAutoRecognition> recognitions) {
        byte[] commnd;

        if (DeviceAddressUtils.isEmpty(recognitions)) {
            commnd = null;
        } else {
            int cmd = PacketProfile.PUSH_AUTO_RECOGNITION.getCommndValue();
            int size = recognitions.size();

            byte[] contentbyte = new byte[size * 2];
            for (int i = 0; i < recognitions.size(); i++) {
                PedometerAutoRecognition recognition = recognitions.get(i);
                int type = recognition.getType().getCommand();
                contentbyte[i * 2] = (byte) type;
                contentbyte[i * 2 + 1] = (byte) (recognition.isEnable() ? 1 : 0);
            }
            commnd = new byte[2 + contentbyte.length + 1];
            int a = 0;
            commnd[a] = (byte) cmd;
            a = a + 1;
            commnd[a] = (byte) size;
            a = a + 1;

            System.arraycopy(contentbyte, 0, commnd, a, contentbyte.length);
            a = a + contentbyte.length;

            commnd[a] = 0;
            a = a + 1;


        }
        return commnd;
    }

    /**
     * build disconnect commnd
     *
     * @return
     */
    public static byte[] buildDisconnectCommand() {
        return new byte[]{DOWNLOAD_INFORMATION_ENABLE_DISCONNECT_COMMAND};
    }

    /**
     * @param strHex
     * @return
     */
    public static String convertHexToDecimalString(String strHex) {
        // Splits the hex text after six digits and prints each part as an eight-digit decimal:
        // "00007B0001C8" gives 123 and 456, so "0000012300000456". Text shorter than 12 characters
        // gives null, and so does non-hex text, whose parse error the catch swallows.
        String string = null;
        if (strHex != null && strHex.length() >= 12) {
            try {
                String time = strHex.substring(0, 6);
                String secretCode = strHex.substring(6, strHex.length());
                long stepTime = Long.parseLong(time, 16);
                long stepCount = Long.parseLong(secretCode, 16);
                string = String.format("%08d", stepTime) + String.format("%08d", stepCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return string;
    }

    public static byte[] buildDeviceIdCommandFromMac() {
        // 0x02 followed by the first four bytes of DataDecoder.getIdBytes, which must return at
        // least four.
        byte[] temp = DataDecoder.getIdBytes();
        return new byte[]{0x02, temp[0], temp[1], temp[2], temp[3]};
    }

    /**
     * The header is command, 1, 1 and the entry count, then twelve bytes for each of at most three
     * entries. Each entry holds index, enable, start hour and minute, end hour and minute, the
     * minute value g, weekday mask, vibration mode, duration capped at 60, and two intensities.
     */
    public static byte[] buildSedentaryCommand(List<PedometerSedentaryInfo> pedometerSedentaries) {
        byte[] commnd = null;
        if (pedometerSedentaries != null && pedometerSedentaries
                .size() > 0) {
            int cmd = PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER.getCommndValue();
            int size = pedometerSedentaries
                    .size();
            commnd = new byte[size * 12 + 4];
            commnd[0] = (byte) cmd;
            commnd[1] = 1;
            commnd[2] = 1;
            commnd[3] = (byte) size;
            int index = 4;
            int alarmCount = pedometerSedentaries
                    .size() < 3 ? pedometerSedentaries
                    .size() : 3;
            // As in buildAlarmClockCommand, index grows by eleven per entry and i by one, so entry
            // 0 fills indices 4–15 and entry 1 fills 16–27.
            for (int i = 0; i < alarmCount; i++) {
                commnd[index + i] = (byte) i;
                index = index + 1;

                PedometerSedentaryInfo pedometerSedentary = pedometerSedentaries
                        .get(i);
                if (pedometerSedentary != null) {
                    commnd[index + i] = 0;
                    if (pedometerSedentary.isEnableSedentaryReminder()) {
                        commnd[index + i] = 1;
                    }
                    String startTime = pedometerSedentary
                            .getReminderStartTime();
                    String endTime = pedometerSedentary
                            .getReminderEndTime();
                    index = index + 1;

                    commnd[index + i] = (byte) parseHour(startTime);
                    index = index + 1;

                    commnd[index + i] = (byte) parseMinute(startTime);
                    index = index + 1;

                    commnd[index + i] = (byte) parseHour(endTime);
                    index = index + 1;

                    commnd[index + i] = (byte) parseMinute(endTime);
                    index = index + 1;

                    // g is the span in minutes: 0 when the end is earlier than the start,
                    // otherwise capped by getEnableSedentaryTime. 09:00–10:30 gives 90, cut to 60
                    // when the enabled time is 60; 22:00–06:00 gives -960 and sends 0.
                    int g = calculateMinutesBetween(startTime, endTime);
                    if (g < 0) {
                        g = 0;
                    } else {
                        if (pedometerSedentary
                                .getEnableSedentaryTime() < g) {
                            g = pedometerSedentary
                                    .getEnableSedentaryTime();
                        }
                    }
                    commnd[index + i] = (byte) (g);
                    index = index + 1;

                    commnd[index + i] = encodeWeekDays(pedometerSedentary
                            .getRepeatDay());
                    index = index + 1;

                    commnd[index + i] = (byte) pedometerSedentary
                            .getVibrationMode().getValue();
                    index = index + 1;

                    commnd[index + i] = (byte) (pedometerSedentary
                            .getVibrationDuration() > 60 ? 60 : pedometerSedentary
                            .getVibrationDuration());
                    index = index + 1;

                    commnd[index + i] = (byte) pedometerSedentary
                            .getVibrationIntensity1();
                    index = index + 1;

                    commnd[index + i] = (byte) pedometerSedentary
                            .getVibrationIntensity2();
                }
            }
        }
        return commnd;
    }

    /**
     * @param startTime
     * @param endTime
     * @return minutes from startTime to endTime
     */
    public static int calculateMinutesBetween(String startTime, String endTime) {
        // Both times need a colon, or the result is 0. There is no wrap past midnight, so 08:30 to
        // 10:00 gives 90 while 22:00 to 06:00 gives -960.
        int value = 0;
        if (startTime != null && startTime.lastIndexOf(":") != -1 && endTime != null && endTime.lastIndexOf(":") != -1) {
            int startHour = parseHour(startTime);
            int startMinute = parseMinute(startTime);
            int endHour = parseHour(endTime);
            int endMinute = parseMinute(endTime);
            int start = startHour * 60 + startMinute;
            int end = endHour * 60 + endMinute;
            value = end - start;
        }
        return value;
    }

    /**
     * @param age
     * @return
     */
    public static int[] calculateHeartRateZones(int age) {
        // The maximum is 220 minus age, and the six values are three (low, high) pairs at 60–70 %,
        // 70–85 % and 85–100 % with integer division; age 40 gives 108, 126, 126, 153, 153, 180.
        int[] targetB = new int[6];
        int maxHeartRate = 220 - age;
        targetB[0] = maxHeartRate * 60 / 100;
        targetB[1] = maxHeartRate * 70 / 100;
        targetB[2] = maxHeartRate * 70 / 100;
        targetB[3] = maxHeartRate * 85 / 100;
        targetB[4] = maxHeartRate * 85 / 100;
        targetB[5] = maxHeartRate;
        return targetB;
    }

    /**
     * @param nc
     * @return
     */
    public static byte encodeWeekDays(List<WeekDay> nc) {
        // Monday is bit 0x01 and each following day doubles it up to Sunday at 0x40, so bit 0x80
        // is never set. Monday plus Friday gives 0x11, a repeated day changes nothing, and a null
        // or empty list gives 0.
        byte weekday = 0x00;
        if (nc != null && nc.size() > 0) {
            for (WeekDay day : nc) {
                switch (day) {
                    case MONDAY:
                        weekday = (byte) (weekday | 0x01);
                        break;
                    case TUESDAY:
                        weekday = (byte) (weekday | 0x02);
                        break;
                    case WEDNESDAY:
                        weekday = (byte) (weekday | 0x04);
                        break;
                    case THURSDAY:
                        weekday = (byte) (weekday | 0x08);
                        break;
                    case FRIDAY:
                        weekday = (byte) (weekday | 0x10);
                        break;
                    case SATURDAY:
                        weekday = (byte) (weekday | 0x20);
                        break;
                    case SUNDAY:
                        weekday = (byte) (weekday | 0x40);
                        break;
                }
            }
        }
        return weekday;
    }


    /**
     * Returns null when either input is empty, or when address equals the Bluetooth address with
     * its colons removed, ignoring case. Otherwise it returns address in upper case, so a value
     * comes back only when the two differ.
     */
    public static String normalizeAddress(String address, String bluetoothAdress) {
        String result = null;
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(bluetoothAdress)) {

        } else {
            try {
                String bluetooth = bluetoothAdress.replace(":", "");
                if (!address.equalsIgnoreCase(bluetooth)) {
                    result = address.toUpperCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static PedometerUserInfo createDefaultUserInfo() {

        // These defaults select the positive weight and height paths and the STEP target path in
        // buildUserInfoCommand and buildDeviceInfoCommand. They are weight 60, height 1.7 and a
        // STEP target of 100000. Clear-data is off and heart-rate detection is on, with the
        // 08:00–22:00 window.
        PedometerUserInfo userInfo = new PedometerUserInfo();
        float weight = 60f;
        userInfo.setWeight(weight);
        float height = 1.7f;
        userInfo.setHeight(height);
//设置目标信息 StepTarget 缺省
        userInfo.setTargetState(PedometerTargetState.STEP);
        userInfo.setWeekTargetSteps(100000);

        userInfo.setPreviousDeviceSteps(0);
        userInfo.setClearData(false);
        userInfo.setEnableHeartRateDetect(true);
        userInfo.setDisableDetectStartTime("08:00");
        userInfo.setDisableDetectEndTime("22:00");
        return userInfo;
    }
}
