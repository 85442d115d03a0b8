/*
 * Singleton Java face of the native ClingSDK library: every public method is native, so all
 * behavior lives in that library. Calling getInstance first initializes this class, which loads
 * the library. It then initializes the holder class, which runs the private constructor once. The
 * library is therefore loaded before the instance exists and before any native call can be made.
 */
package com.tortavia.clingsdk.bleservice;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_CONFIG_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_GOGPS_DOWNSTREAMDATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_PROFILE;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.util.TagLogger;

public final class ClingBleControl {
    /**
     * Instance field rather than static; it is set before the constructor body, which uses it.
     */
    private final String TAG = ClingBleControl.class.getSimpleName();

    /**
     * Private, so the holder is the only creator. It turns on logging for this tag before logging
     * its own creation.
     */
    private ClingBleControl() {
        TagLogger.enableTag(TAG);
        TagLogger.logInfo(TAG, "ClingBleControl() entered");
    }

    /**
     * The JVM initializes the holder lazily on first access to INSTANCE, under its
     * class-initialization lock. The constructor therefore runs once, even with concurrent
     * getInstance calls, and needs no explicit synchronization.
     */
    private static class InstanceHolder {
        private static ClingBleControl INSTANCE = new ClingBleControl();
    }

    public static ClingBleControl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and class
        // initialization fails. Later uses of the class then throw NoClassDefFoundError instead of
        // retrying the load.
        System.loadLibrary("ClingSDK");
    }

    /**
     * Each native method is linked to the library by its class, package, name and parameter
     * signature. Renaming or moving any of them, or changing a parameter type, breaks that link
     * and surfaces as UnsatisfiedLinkError when the method is called.
     */
    public native void cwsInit();

    public native void cwsDeinit();

    public native void cwsEnableLog(int level);

    public native void cwsReloadData();

    public native long cwsGetBondAccountUserID();

    public native int cwsGetBindingState();

    public native int cwsGgetRegisterationState();

    public native int cwsStartBinding(PERIPHERAL_STREAMING_DATA data);

    public native int cwsFinishBinding(String code);

    public native void cwsSendGoGPSDownStreamData();

    public native void cwsSetGoGPSDownStreamData(PERIPHERAL_GOGPS_DOWNSTREAMDATA downstreaming);

    public native void cwsUpdateUserProfile(int age, int height, int weight);

    public native int cwsSetFirmwareParams(byte[] arrData, int dataLen);

    public native int updateFileDownloadParams(String savePath, String backupPath, byte[] key, int secondOfDay, int dayOfMonth);

    public native void cwsUpdateSmsInfo(String contact, String body);

    public native void cwsUpdateUserProfileCfg(PERIPHERAL_USER_PROFILE profile);

    public native void cwsUpdateWeatherForecast(PERIPHERAL_WEATHER_DATA weatherData, int dataLen);

    public native void cwsPeripheralConnect();

    public native void cwsPeripheralDisconnect();

    public native void cwsLoadDeviceInfo();

    public native void cwsSetupDevice();

    public native void cwsSetGmtOffset(int offset);

    public native void cwsSetDstOffset(int offset);

    public native int cwsGetFirmwareUpgradeState();

    public native int cwsUpdatePeripheralFirmware(byte[] arrData, int dataLen);

    public native void cwsSetFirmwareUpgradeState(int state);

    public native void cwsConfigureDevice(PERIPHERAL_DEVICE_CONFIG_CONTEXT config);

    public native void cwsSetSmartNotificationMode(boolean smartNotification);

    public native void cwsTrySmartNotification(boolean append, int type, int id, int delay);

    public native void cwsTrySmartNotificationWithContent(boolean append, int type, int id, int delay, String wideString, String wideString2);

    public native void cwsUpdatePhoneCallerInfo(String name, String number);

    public native void cwsFormatDisk();

    public native int cwsUnbindPeripheral();

    public native void cwsSendEmptyCmd(int cmdID, boolean b);

    public native void cwsActivityUpdateSemaphorePost();

    public native void cwsGetDailyActivityInfo(PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT dailyActivityInfo);

    public native void cwsGetDeviceInfo(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo);

    public native void cwsQueuePacket(byte[] arrData, int cmdId);

    public native void cwsSendCommand(int inputLen, byte[] inputData, int cmdId);

    public native void cwsSendWorkoutGpsStatus(int gpsStatus);

    public native void cwsSendWorkoutMsg(int sportType, int opType);

    public native void cwsSendSimulation(int time);

    public native void cwsClearNewUserReminders();

    public native void cwsClearUserReminders();

    public native void cwsSendNewUserReminder();

    public native void cwsSetNewUserReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminder, int index, boolean isNewProtocol);

    public native void cwsSendUserReminder();

    public native void cwsSetUserReminder(PERIPHERAL_USER_REMINDER_CONTEXT reminder, int index, boolean isNewProtocol);

    public native void cwsSendWeather();

    public native void cwsSetGoGPSBloodPressureCalibration(int systolic, int diastolic);

    public native void cwsSendGoGPSBloodPressureCalibration();

    public native void cwsSendFinanceCommand(byte[] bArrData, int dataLen);

    public native void cwsEnableStreamingMode(boolean enable);

    public native void cwsSetLanguageType(int languageType);

    public native void cwsSetANCSCapability(boolean enabled, short ver);

    public native void cwsSetLanguageTypeDirectly();

    public native void cwsSetUserProfileDirectly();

    public native void cwsSleepAlg(int[] hr, int[] step, int[] st, boolean isSleep, int[] result, int level);


}
