package com.calrovia.ble;

import com.calrovia.ble.bean.BehaviorRemindInfo;
import com.calrovia.ble.bean.DeviceFunctionInfo;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerDialPeaceInfo;
import com.calrovia.ble.bean.PedometerEncourage;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.PedometerHeartRateAlert;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerSportsInfo;
import com.calrovia.ble.bean.PedometerSwimmingInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PedometerWeather;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceLanguage;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.LengthUnit;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;

import java.util.List;

/**
 * The settings the SDK can push to a device; each reports through its OnSettingListener.
 */
public interface LsBleInterface {
    /**
     * In every method macAddress picks the target device, and results arrive only through the
     * listener.
     */
    void pushDeviceMessage(String macAddress, DeviceMessage dMsg, OnSettingListener listener);
    /**
     * Both limits are plain ints; this signature checks neither their order nor their range.
     */
    void setHeartRateRange(String macAddress, int minHeartRateAlert, int minHeartRateAlerm, OnSettingListener listener);
    void setRealtimeHeartRateSyncState(String macAddress, boolean enable, OnSettingListener listener);
    void updateDeviceBehaviorReminder(String macAddress, BehaviorRemindInfo rInfo, OnSettingListener listener);
    void updateDeviceDistanceUnit(String macAddress, LengthUnit unit, OnSettingListener listener);
    void updateDeviceFunctionInfo(String macAddress, DeviceFunctionInfo functionInfo, OnSettingListener listener);
    void updateDeviceLanguage(String macAddress, DeviceLanguage language, OnSettingListener listener);
    void updateDeviceTimeFormat(String macAddress, HourSystem format, OnSettingListener listener);
    void updateHeartRateDetection(String macAddress, boolean enable, String beizhu, String unit, OnSettingListener listener);
    /**
     * heartRateRange is a raw List, so the compiler does not check its element type.
     */
    void updateHeartRateRange(String macAddress, int userAge, List heartRateRange, OnSettingListener listener);
    void updateMessageRemind(String macAddress, boolean enable, MessageType remindType, OnSettingListener listener);
    /**
     * alarmClocks is a raw List, so the compiler does not check its element type.
     */
    void updatePedometerAlarmClock(String macAddress, boolean enable, List alarmClocks, OnSettingListener listener);
    void updatePedometerAntiLostInfo(String macAddress, PedometerAntiLostInfo antiLostInfo, OnSettingListener listener);
    /**
     * autoRecognitions is a raw List; its element type is not checked at compile time.
     */
    void updatePedometerAutoRecognition(String macAddress, List autoRecognitions, OnSettingListener listener);
    void updatePedometerCallRemind(String macAddress, boolean enable, PedometerCallReminderInfo callReminderInfo, OnSettingListener listener);
    void updatePedometerDialPeace(String macAddress, PedometerDialPeaceInfo dialPeaceInfo, OnSettingListener listener);
    void updatePedometerEncourage(String macAddress, PedometerEncourage encourage, OnSettingListener listener);
    void updatePedometerEventReminder(String macAddress, PedometerEventReminder eventReminder, OnSettingListener listener);
    void updatePedometerHeartDetectionMode(String macAddress, HeartRateDetectionMode detectionMode, OnSettingListener listener);
    void updatePedometerHeartRateAlert(String macAddress, PedometerHeartRateAlert alertInfo, OnSettingListener listener);
    void updatePedometerNightMode(String macAddress, boolean enable, PedometerNightMode nightModeInfo, OnSettingListener listener);
    /**
     * sequences is a raw List; its element type is not checked at compile time.
     */
    void updatePedometerPageSequence(String macAddress, List sequences, OnSettingListener listener);
    void updatePedometerScreenMode(String macAddress, PedometerScreenMode squareScreen, OnSettingListener listener);
    /**
     * sedentaryReminderList is a raw List; its element type is not checked at compile time.
     */
    void updatePedometerSedentary(String macAddress, boolean enable, List sedentaryReminderList, OnSettingListener listener);
    void updatePedometerSportsInfo(String macAddress, PedometerSportsInfo sportsInfo, OnSettingListener listener);
    void updatePedometerStepGoal(String macAddress, boolean enable, int stepGoal, OnSettingListener listener);
    void updatePedometerSwimmingInfo(String macAddress, PedometerSwimmingInfo pedometerSwimmingInfo, OnSettingListener listener);
    void updatePedometerUserInfo(String macAddress, PedometerUserInfo userInfo, OnSettingListener listener);
    void updatePedometerWearingStyles(String macAddress, PedometerWearingStyles pedometerWearingStyles, OnSettingListener listener);
    void updatePedometerWeather(String macAddress, PedometerWeather pedometerWeather, OnSettingListener listener);
    /**
     * Takes no device address or listener, so the caller gets no result back.
     */
    void updatePhoneGpsStatus(boolean enabled);
    /**
     * configInfoObject is untyped, so nothing at compile time ties its class to configInfoType.
     */
    void updateWeightScaleSetting(String macAddress, DeviceConfigInfoType configInfoType, Object configInfoObject, OnSettingListener listener);
}
