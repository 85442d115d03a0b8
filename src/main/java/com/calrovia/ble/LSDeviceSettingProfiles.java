/*
 * Turns device-setting requests into byte packets and hands them to the CommandSender singleton
 * for delivery to a device identified by its MAC address. Nearly every public method follows one
 * path: a PacketBuilder method encodes the setting, checkSettingPermission validates the listener,
 * the initFlag state, the address and the data, and then a ConnectionListener carrying the data,
 * address and PacketProfile is sent with the caller's listener. KReminder messages are split into
 * a list of command arrays held in shared state. Only the first array is sent right away, and
 * completion is routed to a dedicated KchiingSettingListener. updatePhoneGpsStatus instead
 * broadcasts one GPS packet to every qualifying connected pedometer session.
 */
package com.calrovia.ble;

import android.text.TextUtils;

import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.core.command.CommandSender;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.core.session.SessionManager;
import com.calrovia.ble.core.log.BaseDeviceProfile;
import com.calrovia.ble.core.log.LogManager;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.command.PacketBuilder;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.command.device.session.PedometerDeviceSession;
import com.calrovia.ble.call.DeviceAddressUtils;
import com.calrovia.ble.protocol.push.PushFrameBuilder;
import com.calrovia.ble.bean.BehaviorRemindInfo;
import com.calrovia.ble.bean.DeviceFunctionInfo;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerDialPeaceInfo;
import com.calrovia.ble.bean.PedometerEncourage;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.PedometerHeartRateAlert;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerSportsInfo;
import com.calrovia.ble.bean.PedometerSwimmingInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PedometerWeather;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceLanguage;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.MessageRemindCmd;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;
import com.calrovia.ble.bean.constant.PhoneGpsStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bean.kchiing.KReminder;
import com.calrovia.ble.bean.kchiing.KReminderUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Abstract base that supplies the setting half of LsBleInterface; subclasses inherit the shared
 * flags and listeners below and are responsible for initFlag being true before any request can go
 * out.
 */
public abstract class LSDeviceSettingProfiles extends BaseDeviceProfile implements LsBleInterface {
    /**
     * Caches a positive answer from BluetoothStateManager; while it is false, each
     * isBluetoothAvailable call asks again.
     */
    protected boolean isSupportedLowEnergy = false;
    /**
     * Gate checked by checkSettingPermission, updatePhoneGpsStatus and updateWeightScaleSetting;
     * while false every setting request fails with code -2 or is only logged.
     */
    protected boolean initFlag;
    /**
     * Assigned only on the KReminder path of pushDeviceMessage, so it holds the caller's listener
     * for the most recent reminder push rather than for ordinary settings.
     */
    OnSettingListener mSettingListener;
    /**
     * Raw list of byte[] commands for the current KReminder; index 0 is removed as it is sent, so
     * the list shrinks to the commands still pending, and each new reminder push replaces it
     * wholesale.
     */
    List kchiingReminderCmds;
    /**
     * Built once per instance with a reference to this object, and used as the send callback for
     * reminder packets in place of the caller's listener.
     */
    OnSettingListener mKchiingSettinglistener=new KchiingSettingListener(this);

    /**
     * 判断蓝牙是否可用
     */
    protected boolean isBluetoothAvailable() {
        // Only a false cache triggers a lookup, so once low-energy support is reported as true it
        // is never queried again.
        if (isSupportedLowEnergy == false) {
            isSupportedLowEnergy = BluetoothStateManager.getInstance().isLowEnergySupported();
        }
        // Both conditions must hold: a device with LE support but Bluetooth switched off still
        // yields false.
        return isSupportedLowEnergy && BluetoothStateManager.getInstance().isBluetoothEnabled();
    }

    /**
     * 下发消息
     */
    @Override
    public void pushDeviceMessage(String macAddress, DeviceMessage dMsg, OnSettingListener listener) {
        // The instanceof test is already false for null, so a null message takes the else branch
        // below with profile UNKNOWN.
        if(dMsg!=null && dMsg instanceof KReminder){
            mSettingListener=listener;
            pushKchiingReminder(macAddress, (KReminder)dMsg,listener);
        }else {
            // For ordinary messages the whole payload is one array; if the builder yields null,
            // checkSettingPermission reports failure code 1 to the listener.
            byte data[] = PacketBuilder.buildDeviceMessage(dMsg);
            PacketProfile profile = PacketProfile.UNKNOWN;
            if (dMsg != null) {
                // The message's own command value picks the profile used for logging and routing;
                // without a message the UNKNOWN default is kept.
                profile = PacketProfile.getPacketCmd(dMsg.getCmd());
            }
            if (checkSettingPermission(macAddress, data, listener, profile)) {
                ConnectionListener packet = new ConnectionListener();
                packet.setData(data);
                packet.setAddress(macAddress);
                packet.setProfile(profile);
                CommandSender.getInstance().send(macAddress, packet, listener);
            }
        }
    }
    /**
     * Sends the first encoded reminder command; the remaining commands stay in kchiingReminderCmds
     * and the reminder listener created with this object is what later sees each completion.
     */
    private void pushKchiingReminder(String macAddress, KReminder reminder, OnSettingListener listener){
        // Any list left over from an earlier reminder is discarded here, so starting a new
        // reminder push abandons commands not yet sent.
        kchiingReminderCmds=KReminderUtils.formatKReminders(reminder);
        PacketProfile profile=PacketProfile.getPacketCmd(reminder.getCmd());
        // A null list still goes through checkSettingPermission with null data purely to log and
        // to deliver the failure callback (code 1, or -2 if uninitialized); its result is ignored
        // because it can only be false.
        if(kchiingReminderCmds==null){
            checkSettingPermission(macAddress, null,listener,profile);
            return;
        }
        // The first command is peeked rather than removed so that, if validation fails, the list
        // keeps every command; a non-null list needs at least one element, since get(0) is read
        // without a size check.
        byte[] data=(byte[])kchiingReminderCmds.get(0);
        if (checkSettingPermission(macAddress, data,listener,profile)) {
            ConnectionListener knetwork = new ConnectionListener();
            // The removal happens only after validation passes, so the list never loses a command
            // that was not handed to CommandSender.
            knetwork.setData((byte[])kchiingReminderCmds.remove(0));
            knetwork.setAddress(macAddress);
            knetwork.setProfile(profile);
            CommandSender.getInstance().send(macAddress, knetwork, mKchiingSettinglistener);
        }
    }
    /**
     * 检查下发权限
     */
    private boolean checkSettingPermission(String macAddress, byte[] data, OnSettingListener listener, PacketProfile profile) {
        try {
            // The profile's command value is rendered only for log text; a null profile prints the
            // literal "null".
            String packetName = profile == null ? "null" : "" + profile.getCommndValue();
            if (listener == null) {
                // With no listener there is nobody to notify, so the failure is only written to
                // the log.
                printLogMessage(getPrintLogInfo("failed to update devcie's setting,no callback...", 1));
                return false;
            }
            if (!initFlag) {
                printLogMessage(getPrintLogInfo("failed to update devcie's setting,uninitialized...", 1));
                listener.onFailure(-2);
                return false;
            }

            // TextUtils.isEmpty treats both null and "" as missing, and both fail with code 1.
            if (TextUtils.isEmpty(macAddress)) {
                printLogMessage(getGeneralLogInfo(null, "failed to update devcie's setting,no device..." + packetName, LogLevel.Warning_Message, null, true));
                listener.onFailure(1);
                return false;
            }

            if (data == null) {
                printLogMessage(getGeneralLogInfo(null, "failed to update device's setting,no data..." + packetName, LogLevel.Warning_Message, null, true));
                listener.onFailure(1);
                return false;
            }
            // Reaching here means the caller may send; this is the only path that returns true.
            printLogMessage(getGeneralLogInfo(macAddress, "update setting info=" + packetName + "; device[" + macAddress + "]", LogLevel.Operating_Msg, null, true));
            return true;
        } catch (Exception e) {
            // Any exception thrown during the checks is logged and the method falls through to
            // return false, without calling the listener.
            printLogMessage(getGeneralLogInfo(null, "failed to update device's setting,has exception:" + profile, LogLevel.Program_Exception, null, true));
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Encodes the two heart-rate thresholds into one packet with the heart-rate-range profile and
     * sends it through the shared validate-and-send path.
     */
    @Override
    public void setHeartRateRange(String macAddress, int minHeartRateAlert, int minHeartRateAlerm, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE;
        byte[] data = PacketBuilder.buildHeartRateRangeCommand(minHeartRateAlert, minHeartRateAlerm);
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Sends no packet of its own; the validation step only confirms the listener, init state and
     * address before the request is passed to SessionManager.
     */
    @Override
    public void setRealtimeHeartRateSyncState(String macAddress, boolean enable, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.REAL_TIME_MEASURE_DATA;
        // A zero-length array is used so the null-data check passes; this data is never
        // transmitted.
        byte data[] = new byte[0];
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            SessionManager.getInstance().setRealtimeHeartRateSync(macAddress,enable,listener);
        }
    }

    /**
     * Encodes the behavior reminder with PacketBuilder and sends it under the behavior-reminder
     * profile, reporting through the caller's listener.
     */
    @Override
    public void updateDeviceBehaviorReminder(String macAddress, BehaviorRemindInfo rInfo, OnSettingListener listener) {
        byte data[] = PacketBuilder.buildBehaviorRemindCommand(rInfo);
        PacketProfile profile = PacketProfile.PUSH_BEHAVIOR_REMINDER;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(profile);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the chosen length unit; a null result from the builder becomes onFailure(1) in
     * checkSettingPermission.
     */
    @Override
    public void updateDeviceDistanceUnit(String macAddress, LengthUnit unit, OnSettingListener listener) {
        byte data[] = PacketBuilder.buildLengthUnitCommand(unit);
        PacketProfile profile = PacketProfile.PUSH_UNIT;

        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(profile);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the function-switch settings into one packet and sends it through the shared
     * validate-and-send path.
     */
    @Override
    public void updateDeviceFunctionInfo(String macAddress, DeviceFunctionInfo functionInfo, OnSettingListener listener) {
        byte data[] = PacketBuilder.buildFunctionSwitchCommand(functionInfo);
        PacketProfile profile = PacketProfile.PUSH_FUNCTION_SWITCH;

        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(profile);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the display language into one packet and sends it under the language profile.
     */
    @Override
    public void updateDeviceLanguage(String macAddress, DeviceLanguage language, OnSettingListener listener) {
        byte data[] = PacketBuilder.buildLanguageCommand(language);
        PacketProfile profile = PacketProfile.PUSH_LANGUAGE;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(profile);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the 12/24-hour format into one packet and sends it under the time-format profile.
     */
    @Override
    public void updateDeviceTimeFormat(String macAddress, HourSystem format, OnSettingListener listener) {
        byte data[] = PacketBuilder.buildTimeFormatCommand(format);
        PacketProfile profile = PacketProfile.PUSH_TIME_FORMAT;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(profile);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * The enable flag and both strings go straight to the builder; this method applies no checks
     * of its own to their content.
     */
    @Override
    public void updateHeartRateDetection(String macAddress, boolean enable, String beizhu, String unit, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER;
        byte data[] = PacketBuilder.buildHeartRateDetectionPedometerCommand(enable, beizhu, unit);

        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_HEART_RATE_DETECTION_PEDOMETER);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * The user's age and the zone list are combined into a single payload by the builder.
     */
    @Override
    public void updateHeartRateRange(String macAddress, int userAge, List heartRateRange, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE;
        byte[] data = PacketBuilder.buildHeartRateZones(userAge, heartRateRange);

        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Message reminders share their profile with call reminders (updatePedometerCallRemind); only
     * the encoded command code tells them apart.
     */
    @Override
    public void updateMessageRemind(String macAddress, boolean enable, MessageType remindType, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
        // The public MessageType is first mapped to the protocol's command code, and that code is
        // what gets encoded.
        MessageRemindCmd code = PacketBuilder.toMessageRemindCmd(remindType);
        byte data[] = PacketBuilder.buildMessageRemindCommand(enable, code);
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            // The log line defaults to the disable wording and is switched only when enable is
            // true, so it always matches the flag that was sent.
            String msg = "disable message remind,type=" + remindType;
            if (enable) {
                msg = "enable message remind,type=" + remindType;
            }
            // Written to LogManager under the Message_Remind level before the send, so the log
            // shows the request even if delivery later fails.
            LogManager.getInstance().log(macAddress, LogLevel.Message_Remind, true, msg, null);

            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Sends the alarm list both as a single encoded array and as push frames on the same packet.
     */
    @Override
    public void updatePedometerAlarmClock(String macAddress, boolean enable, List alarmClocks, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER;
        byte data[] = PacketBuilder.buildAlarmClockCommand(enable, alarmClocks);
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            // Frames are built only after validation passes, so a rejected request never builds
            // them.
            List pFrames = PushFrameBuilder.buildAlarmFrames(enable, alarmClocks);
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setFrames(pFrames);
            packet.setProfile(PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the anti-lost settings and sends them under the anti-lost profile with the caller's
     * listener.
     */
    @Override
    public void updatePedometerAntiLostInfo(String macAddress, PedometerAntiLostInfo antiLostInfo, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_ANTI_LOST;
        byte[] data = PacketBuilder.buildAntiLostCommand(antiLostInfo);
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_ANTI_LOST);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the whole auto-recognition list into one payload and sends it through the shared
     * path.
     */
    @Override
    public void updatePedometerAutoRecognition(String macAddress, List autoRecognitions, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildAutoRecognitionCommand(autoRecognitions);
        PacketProfile profile = PacketProfile.PUSH_AUTO_RECOGNITION;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_AUTO_RECOGNITION);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Uses the same profile as updateMessageRemind; the builder folds the enable flag into the
     * call-reminder payload.
     */
    @Override
    public void updatePedometerCallRemind(String macAddress, boolean enable, PedometerCallReminderInfo callReminderInfo, OnSettingListener listener) {

        PacketProfile profile = PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
        byte[] data = PacketBuilder.buildCallReminderCommand(enable, callReminderInfo);
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * dialPeaceInfo must be non-null, because getDialPeace is called before validation and no
     * callback would report that failure.
     */
    @Override
    public void updatePedometerDialPeace(String macAddress, PedometerDialPeaceInfo dialPeaceInfo, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildDialStyleCommand(dialPeaceInfo.getDialPeace());
        PacketProfile profile = PacketProfile.PUSH_CLOCK_DIA_STYLE;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_CLOCK_DIA_STYLE);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the encouragement settings and sends them under the multi-encourage profile.
     */
    @Override
    public void updatePedometerEncourage(String macAddress, PedometerEncourage encourage, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildEncourageCommand(encourage);
        PacketProfile profile = PacketProfile.PUSH_ENCOURAGE_MULTI;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_ENCOURAGE_MULTI);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes one event reminder into a packet and sends it under the event-reminder profile.
     */
    @Override
    public void updatePedometerEventReminder(String macAddress, PedometerEventReminder eventReminder, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildEventReminderCommand(eventReminder);
        PacketProfile profile = PacketProfile.PUSH_EVENT_REMINDER;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_EVENT_REMINDER);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the heart-rate detection mode enum and sends it under the heart-detection profile.
     */
    @Override
    public void updatePedometerHeartDetectionMode(String macAddress, HeartRateDetectionMode detectionMode, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_HEART_DETECTION;
        byte data[] = PacketBuilder.buildHeartRateDetectionCommand(detectionMode);
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_HEART_DETECTION);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the heart-rate alert settings and sends them under the heart-rate-alert profile.
     */
    @Override
    public void updatePedometerHeartRateAlert(String macAddress, PedometerHeartRateAlert alertInfo, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildHeartRateAlertCommand(alertInfo);
        PacketProfile profile = PacketProfile.PUSH_HEART_RATE_ALERT;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_HEART_RATE_ALERT);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * The enable flag is passed to the builder next to the night-mode details rather than being
     * applied to the object.
     */
    @Override
    public void updatePedometerNightMode(String macAddress, boolean enable, PedometerNightMode nightModeInfo, OnSettingListener listener) {

        byte[] data = PacketBuilder.buildNightModeCommand(enable, nightModeInfo);
        PacketProfile profile = PacketProfile.PUSH_ATNIGHT;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_ATNIGHT);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * The page order comes from the list order; the builder encodes it into one payload.
     */
    @Override
    public void updatePedometerPageSequence(String macAddress, List sequences, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildPageCommand(sequences);
        PacketProfile profile = PacketProfile.PUSH_PAGE_CUSTOM;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_PAGE_CUSTOM);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the screen mode enum and sends it under the screen-mode profile.
     */
    @Override
    public void updatePedometerScreenMode(String macAddress, PedometerScreenMode squareScreen, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildScreenModeCommand(squareScreen);
        PacketProfile profile = PacketProfile.PUSH_SCREEN_MODE;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_SCREEN_MODE);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * The enable flag is applied by changing the caller's entries rather than being encoded
     * separately.
     */
    @Override
    public void updatePedometerSedentary(String macAddress, boolean enable, List sedentaryReminderList, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER;
        // When enable is false, each entry in the list gets its reminder flag cleared in place;
        // with enable true or a null list the loop body never runs. Every element must be a
        // PedometerSedentaryInfo, or the cast throws. For example, enable=false with two entries
        // leaves both disabled before encoding.
        for (int i = 0; !enable && sedentaryReminderList != null && i < sedentaryReminderList.size(); i++) {
            ((PedometerSedentaryInfo) sedentaryReminderList.get(i)).setEnableSedentaryReminder(false);
        }
        // Encoding happens after the loop, so the payload reflects the cleared flags.
        byte data[] = PacketBuilder.buildSedentaryCommand(sedentaryReminderList);
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the sports settings and sends them under the sports-info profile.
     */
    @Override
    public void updatePedometerSportsInfo(String macAddress, PedometerSportsInfo sportsInfo, OnSettingListener listener) {
        byte data[] = PacketBuilder.buildSportsInfoCommand(sportsInfo);
        PacketProfile profile = PacketProfile.PUSH_SPORTS_INFO;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_SPORTS_INFO);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * The step goal is sent with an encourage-info profile, with the enable flag and the goal
     * packed by one builder call.
     */
    @Override
    public void updatePedometerStepGoal(String macAddress, boolean enable, int stepGoal, OnSettingListener listener) {
        PacketProfile profile = PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO;
        byte data[] = PacketBuilder.buildEncourageInfoCommand(enable, stepGoal);
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_MOMBO_PLUS_ENCOURAGE_INFO);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the swimming settings and sends them under the swimming-info profile.
     */
    @Override
    public void updatePedometerSwimmingInfo(String macAddress, PedometerSwimmingInfo pedometerSwimmingInfo, OnSettingListener listener) {
        byte data[] = PacketBuilder.buildSwimmingCommand(pedometerSwimmingInfo);
        PacketProfile profile = PacketProfile.PUSH_SWIMMING_INFO;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_SWIMMING_INFO);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Picks one of two encodings based on the product model carried in the user info.
     */
    @Override
    public void updatePedometerUserInfo(String macAddress, PedometerUserInfo userInfo, OnSettingListener listener) {

        // A model of "M5", in any letter case, sends the object's own prepared bytes unchanged;
        // any other model, an empty model or a null userInfo goes through the generic builder.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getProductModel()) && "M5".equalsIgnoreCase(userInfo.getProductModel())) {
            PacketProfile profile = PacketProfile.PUSH_M5_USER_INFO;
            byte data[] = userInfo.getData();
            if (checkSettingPermission(macAddress, data, listener, profile)) {
                ConnectionListener packet = new ConnectionListener();
                packet.setData(data);
                packet.setAddress(macAddress);
                packet.setProfile(PacketProfile.PUSH_M5_USER_INFO);
                CommandSender.getInstance().send(macAddress, packet, listener);
            }
        } else {
            PacketProfile profile = PacketProfile.PUSH_USER_INFO_TO_PEDOMETER;
            // A null userInfo reaches this branch and is passed to the builder as is; a null
            // result fails with code 1.
            byte data[] = PacketBuilder.buildUserInfoCommand(userInfo);
            if (checkSettingPermission(macAddress, data, listener, profile)) {
                ConnectionListener packet = new ConnectionListener();
                packet.setData(data);
                packet.setAddress(macAddress);
                packet.setProfile(PacketProfile.PUSH_USER_INFO_TO_PEDOMETER);
                CommandSender.getInstance().send(macAddress, packet, listener);
            }
        }
    }

    /**
     * Encodes the wearing style and sends it under the wearing-way profile.
     */
    @Override
    public void updatePedometerWearingStyles(String macAddress, PedometerWearingStyles pedometerWearingStyles, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildWearingStyleCommand(pedometerWearingStyles);
        PacketProfile profile = PacketProfile.PUSH_WEARING_WAY;
        if (checkSettingPermission(macAddress, data, listener, profile)) {
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(PacketProfile.PUSH_WEARING_WAY);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Encodes the weather data and sends it under the weather profile with the caller's listener.
     */
    @Override
    public void updatePedometerWeather(String macAddress, PedometerWeather pedometerWeather, OnSettingListener listener) {
        byte[] data = PacketBuilder.buildWeatherCommand(pedometerWeather);
        PacketProfile profile=PacketProfile.PUSH_WEATHER;
        if (checkSettingPermission(macAddress, data, listener, profile)){
            ConnectionListener packet = new ConnectionListener();
            packet.setData(data);
            packet.setAddress(macAddress);
            packet.setProfile(profile);
            CommandSender.getInstance().send(macAddress, packet, listener);
        }
    }

    /**
     * Takes no address or listener: the state is stored globally and pushed to each connected
     * pedometer that qualifies, and failures are only logged.
     */
    @Override
    public void updatePhoneGpsStatus(boolean enabled) {
        // With no listener to notify, the uninitialized case only logs and returns before any
        // state changes.
        if (initFlag == false) {
            printLogMessage(getPrintLogInfo("failed to update gps status,uninitialized..", 1));
            return;
        }

        // The stored status is PositioningFailure when GPS is enabled and Unavailable when it is
        // not, and it is saved even if no device receives a packet.
        PhoneGpsStatus state = PhoneGpsStatus.PositioningFailure;
        if (enabled == false) {
            state = PhoneGpsStatus.Unavailable;
        }
        CommandSender.getInstance().setGpsStatus(state);

        //向各个设备发送指令
        Map maps = SessionManager.getInstance().getDeviceMap();//获取设备list
        if (maps != null && maps.size() != 0) {
            Collection collection = maps.values();
            if (collection != null && collection.size() != 0) {
                // The map's values are copied to an array, so the loop works on a snapshot taken
                // at this moment.
                Object[] obArray = collection.toArray();
                // The payload is built once and the same array is shared by every device's packet.
                byte data[] = PacketBuilder.buildGpsStateCommand(enabled);
                for (Object ob : obArray) {
                    LsDeviceInfo dev = (LsDeviceInfo) ob;
                    // Only devices whose type string is "04" and whose protocol matches A5, both
                    // compared without regard to case, are sent the status.
                    if (dev != null && "04".equalsIgnoreCase(dev.getDeviceType()) && ProtocolType.A5.toString().equalsIgnoreCase(dev.getProtocolType())) {
                        BleDevice bleDevice = SessionManager.getInstance().getDeviceSession(dev.getMacAddress());
                        // The session must exist and be a pedometer session; others are skipped
                        // without a log entry.
                        if (bleDevice != null && bleDevice instanceof PedometerDeviceSession) {
                            CharacteristicStatus currentState = bleDevice.getCharacteristicStatus();
                            // Sends only when the session's characteristic state is one of the
                            // three completed states; any other state is logged as a warning for
                            // that device.
                            if (CharacteristicStatus.ENABLE_DONE == currentState || CharacteristicStatus.DISABLE_DONE == currentState || CharacteristicStatus.READ_DONE == currentState) {// 设备通道状态正常时才发送
                                ConnectionListener packet = new ConnectionListener();
                                String mac_address = dev.getMacAddress();
                                packet.setData(data);
                                packet.setAddress(mac_address);
                                packet.setProfile(PacketProfile.PUSH_GPS_STATE);
                                // Each device gets its own GpsStatusListener bound to this object,
                                // because there is no caller listener to pass on.
                                CommandSender.getInstance().send(mac_address, packet, new GpsStatusListener(this));
                            } else {//异常提示
                                String packetMsg = "failed to send gps status to device,status=" + currentState;
                                printLogMessage(getGeneralLogInfo(dev.getMacAddress(), packetMsg, LogLevel.Warning_Message, null, true));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the other setters, the builder returns a complete packet here, so only the address is
     * attached before sending.
     */
    @Override
    public void updateWeightScaleSetting(String macAddress, DeviceConfigInfoType configInfoType, Object configInfoObject, OnSettingListener listener) {
        // A null listener makes the call a silent no-op, with no log entry, unlike
        // checkSettingPermission.
        if(listener==null){
            return;
        }
        // Uses the same -2 failure code as checkSettingPermission for the uninitialized case.
        if (initFlag == false) {//未初始化
            listener.onFailure(-2);
            return;
        }
        // The normalized address is used only for the null check; the packet and the send below
        // use the caller's original string.
        String address=DeviceAddressUtils.normalize(macAddress);
        ConnectionListener packet=PacketBuilder.buildConfigPacket(configInfoType,configInfoObject);
        // An address that cannot be normalized and a config type the builder cannot handle both
        // fail with code 1.
        if(address==null || packet==null){
            listener.onFailure(1);
            return;
        }
        packet.setAddress(macAddress);
        CommandSender.getInstance().send(macAddress, packet, listener);
    }

}
