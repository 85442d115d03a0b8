package com.tortavia.clingsdk.util;

import android.util.DisplayMetrics;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.model.ClingCallSmsModel;
import com.tortavia.clingsdk.model.ClingFirmwareInfoModel;
import com.tortavia.clingsdk.model.ClingUserLoginInfoModel;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;

import java.util.ArrayList;

/**
 * This class contains the data during the session.
 * It is a lite memory database and includes many interfaces:
 * read or update current user profile;
 * read or update day total data;
 * read or update timestamp list.
 */
public class SessionState {

    private static String TAG = SessionState.class.getSimpleName();

    private UserProfileModel currentUserProfile = null;
    public int connectionState;
    public String deviceAddress;
    public String deviceName;
    public String deviceModel;
    public String deviceVersion;
    public String deviceToken;
    public String lastDeviceName;
    public int slotCount;
    public boolean syncFlag;
    public boolean writeLatencyEnabled;
    public boolean autoSync;
    public String[] deviceTags;
    public boolean resetPending;
    public long lastSyncTime;
    public DisplayMetrics displayMetrics;
    public ArrayList<PERIPHERAL_WEATHER_DATA> weatherData;
    public ClingFirmwareInfoModel firmwareInfo;
    public ClingCallSmsModel callSmsModel;
    public long startTime;
    public long lastUpdateTime;
    public String pendingKey;
    public DailyGoalModel dailyGoal;
    public int dailyGoalStatus;
    public DailyGoalModel dailyGoalPending;
    public boolean firmwareChecked;
    public boolean weatherSynced;
    public boolean initialized;
    public boolean networkEnabled;
    public boolean bleEnabled;
    public boolean weatherEnabled;
    public DeviceSlot[] slots;
    public PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfoContext;
    public ClingNetWorkService netWorkService;
    public ClingCommunicatorService communicatorService;
    public ClingUserLoginInfoModel loginInfo;
    public String lastMessage;
    public boolean pendingSync;
    public boolean pendingUpload;
    public boolean allowNotification;
    public boolean profileChanged;
    public boolean goalChanged;
    public boolean settingChanged;
    private ArrayList<Long> timestampList;
    private UserProfileModel otherUserProfile;
    public DayTotalDataModel dayTotalData;
    public DayTotalDataModel dayTotalDataAlt;

    private SessionState() {
        slotCount = 0;
        slots = new DeviceSlot[6];
        deviceTags = null;
        pendingKey = null;
        dailyGoalPending = new DailyGoalModel();
        firmwareChecked = false;
        bleEnabled = false;
        networkEnabled = false;
        weatherEnabled = false;
        netWorkService = null;
        communicatorService = null;
        displayMetrics = null;
        lastDeviceName = null;
        weatherData = null;
        weatherSynced = false;
        firmwareInfo = null;
        callSmsModel = null;
        timestampList = null;
        pendingSync = false;
        pendingUpload = false;
        allowNotification = true;
        profileChanged = false;
        goalChanged = false;
        settingChanged = false;
        loginInfo = null;
        lastSyncTime = 0;
        lastUpdateTime = 0;
        startTime = TimeUtils.getCurrentTimeSeconds();
        resetPending = false;
        TagLogger.enableTag(TAG);
        initialized = true;
        for (int i = 0; i < 6; ++i) {
            slots[i] = new DeviceSlot();
        }
    }

    /**
     * If there is an instance of this class which exists, it returns a pointer to the instance.
     * If none exists, it creates a new instance and returns it.
     *
     * @return SessionState single instance
     */
    public static SessionState getInstance() {
        return SessionStateHolder.getInstance();
    }

    /**
     * Set the call and SMS model.
     *
     * @param model
     */
    public void setCallSmsModel(ClingCallSmsModel model) {
        callSmsModel = model;
    }

    /**
     * Set day total data model.
     *
     * @param m
     */
    public void setDayTotalData(DayTotalDataModel m) {
        dayTotalData = m;
    }

    /**
     * Set or update current user profile.
     *
     * @param p current user profile
     */
    public void setUserProfile(UserProfileModel p) {
        currentUserProfile = p;
    }

    /**
     * Reset the single instance of this class.
     */
    public void resetInstance() {
        SessionStateHolder.resetInstance();
    }

    /**
     * Set other people/user profile.
     *
     * @param p other people/user profile
     */
    public void setOtherUserProfile(UserProfileModel p) {
        otherUserProfile = p;
    }

    /**
     * Get the information context of the peripheral device,
     * creating a new one if none exists.
     *
     * @return peripheral device information context
     */
    public PERIPHERAL_DEVICE_INFO_CONTEXT getDeviceInfoContext() {
        if (deviceInfoContext == null) {
            deviceInfoContext = new PERIPHERAL_DEVICE_INFO_CONTEXT();
        }
        return deviceInfoContext;
    }

    /**
     * Reset the information read back from peripheral device.
     */
    public void clearDeviceInfoContext() {
        deviceInfoContext = null;
    }

    /**
     * Get login information if exists, otherwise create a new one.
     *
     * @return login information
     */
    public ClingUserLoginInfoModel getLoginInfo() {
        if (loginInfo == null) {
            loginInfo = new ClingUserLoginInfoModel();
        }
        return loginInfo;
    }

    /**
     * Get user profile if exists, otherwise create a new one.
     *
     * @return user profile
     */
    public UserProfileModel getUserProfile() {
        if (currentUserProfile == null) {
            currentUserProfile = new UserProfileModel();
        }
        return currentUserProfile;
    }

    /**
     * Get member id saved in memory.
     *
     * @return member id
     */
    public int getUserMemberId() {
        return currentUserProfile != null ? currentUserProfile.mMemberId : 0;
    }

    /**
     * Get other people/user profile if exists, otherwise create a new one.
     *
     * @return other people/user profile
     */
    public UserProfileModel getOtherUserProfile() {
        if (otherUserProfile == null) {
            otherUserProfile = new UserProfileModel();
        }
        return otherUserProfile;
    }

    /**
     * Get the alternative day total data model, creating a new one if it
     * does not exist or is older than today.
     *
     * @return alternative day total data model
     */
    public DayTotalDataModel getDayTotalDataAlt() {
        if (dayTotalDataAlt == null ||
                dayTotalDataAlt.mDayBeginTime < TimeUtils.getTodayBeginTime()) {
            dayTotalDataAlt = new DayTotalDataModel();
        }
        return dayTotalDataAlt;
    }

    /**
     * If the day total data model does not exist or is older than today,
     * it creates a new one and returns it.
     * Otherwise, it returns the existing day total data model.
     *
     * @return day total data model
     */
    public DayTotalDataModel getDayTotalData() {
        if (dayTotalData == null || dayTotalData.mDayBeginTime < TimeUtils.getTodayBeginTime()) {
            dayTotalData = new DayTotalDataModel();
        }
        return dayTotalData;
    }

    /**
     * Get CallSmsModel which includes call log and received SMS.
     *
     * @return CallSmsModel
     */
    public ClingCallSmsModel getCallSmsModel() {
        return callSmsModel;
    }

    /**
     * Get the timestamp list; if the list does not exist, it creates a new one.
     *
     * @return Timestamp list
     */
    public ArrayList<Long> getTimestampList() {
        if (timestampList == null) {
            timestampList = new ArrayList<Long>();
        }
        return timestampList;
    }

    /**
     * This class uses single instance pattern to make sure that only one instance be created and only be
     * used as a interface to read or update model and information stored in memory.
     */
    private static class SessionStateHolder {
        public static SessionState instance = null;

        public static void resetInstance() {
            boolean resetPending = false;
            if (instance != null) {
                resetPending = instance.resetPending;
            }

            instance = new SessionState();
            instance.resetPending = resetPending;
        }

        public static SessionState getInstance() {
            if (instance == null) {
                instance = new SessionState();
            }
            return instance;
        }
    }

    /**
     * This subclass is a basic class to save information from peripheral device.
     */
    public class DeviceSlot {
        public int handle;
        public int status;
        public String name;
        public int retries;

        public DeviceSlot() {
            handle = -1;
            status = -1;
            name = null;
            retries = -1;
        }
    }
}
