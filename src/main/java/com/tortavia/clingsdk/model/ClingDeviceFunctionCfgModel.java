/*
 * Holds a device's capability flags as a boolean array indexed by the
 * DEVICE_FUNCTION_CONFIG_INDEX_ constants. The flags come from one argument per capability, from a
 * ready-made array, or start all false. ensureConfigArray allocates the array only when none
 * exists, and the other constructors rely on it before writing by index. toString builds a
 * readable summary by reading fixed indices, so the array must be present and long enough.
 */
package com.tortavia.clingsdk.model;

public class ClingDeviceFunctionCfgModel {
    // DEVICE_FUNCTION_CONFIG_INDEX_ definition
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_SPORT                 = 0;    // walking/exercises
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_SETTING               = 1;    // Alarm/General...
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_USERPROFILE           = 2;    // User profile, such as height/weight/sex
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_PHONEINFO             = 3;    // Phone info
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_LANGUAGESWITCH        = 4;    // Device language switch
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_LOWMEMORY             = 5;    // device with low memory
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_GPS                   = 6;    // if we need gps in this device
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_SOS                   = 7;    // sos available?
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_AQI                   = 8;    // AQI info
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_TOUCH                 = 9;    // touchable command
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_CONNECTION_ADDR       = 10;   // connection address
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_TEMPERATURE           = 11;   // Temperature admeasure
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_HEARTRATE             = 12;   // Heartrate admeasure
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_PACE_RUNNING          = 13;   // PaceRunning available
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_UV                    = 14;   // UV data available?
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_VOC                   = 15;   // Voc data available?
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_PACE_ALARM            = 16;   // pace alarm function
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_SLEEP_ALARM           = 17;   // sleep alarm function
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_BLOODPRESSURE         = 18;   // blood pressure function
    /**
     * Array length, one past the last index. A new capability needs its own index below this
     * value, and this value raised to match.
     */
    public static final int DEVICE_FUNCTION_CONFIG_INDEX_MAX                   = 19;

    /**
     * After construction this is null only when the array constructor was given null. The other
     * constructors leave it allocated with DEVICE_FUNCTION_CONFIG_INDEX_MAX entries.
     */
    public boolean[] mbarrayDeviceCfg = null;

    /**
     * Allocates only when no array is present, so an existing array and its flags are kept. A
     * fresh array starts with every flag false.
     */
    private void ensureConfigArray() {
        if ( mbarrayDeviceCfg == null ) {
            mbarrayDeviceCfg = new boolean[ DEVICE_FUNCTION_CONFIG_INDEX_MAX ];
        }
    }

    /**
     * Takes eighteen flags in index order from SPORT to SLEEP_ALARM. There is no parameter for
     * BLOODPRESSURE, so that slot keeps the false it gets at allocation.
     */
    public ClingDeviceFunctionCfgModel(boolean bSportsAvailable, boolean bSettingAvailable, boolean bUserProfileAvailable,
                                       boolean bPhoneInfoAvailable, boolean bLanguageSwitchAvailable, boolean bLowMemoryDevice,
                                       boolean bGpsRequired, boolean bSosAvailable, boolean bAqiRequired, boolean bTouchableDevice,
                                       boolean bConnectionAddrRequired, boolean bTemperatureAvailable, boolean bHeartrateAvailable,
                                       boolean bPaceRunningAvailable, boolean bUVAvailable, boolean bVocAvailable,
                                       boolean bPaceAlarmAvailable, boolean bSleepAlarmAvailable) {
        // The array must exist before the indexed writes below; without it each write would throw
        // NullPointerException.
        ensureConfigArray();

        // Each argument lands at the index named by its constant. Reordering the parameters
        // without changing these lines would put flags under the wrong capabilities.
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_SPORT ]              = bSportsAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_SETTING ]            = bSettingAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_USERPROFILE ]        = bUserProfileAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_PHONEINFO ]          = bPhoneInfoAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_LANGUAGESWITCH ]     = bLanguageSwitchAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_LOWMEMORY ]          = bLowMemoryDevice;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_GPS ]                = bGpsRequired;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_SOS ]                = bSosAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_AQI ]                = bAqiRequired;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_TOUCH ]              = bTouchableDevice;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_CONNECTION_ADDR ]    = bConnectionAddrRequired;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_TEMPERATURE ]        = bTemperatureAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_HEARTRATE ]          = bHeartrateAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_PACE_RUNNING ]       = bPaceRunningAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_UV ]                 = bUVAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_VOC ]                = bVocAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_PACE_ALARM ]         = bPaceAlarmAvailable;
        mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_SLEEP_ALARM ]        = bSleepAlarmAvailable;
    }

    /**
     * Stores the given array reference itself, so later writes by the caller show through here.
     * Its length is not checked; an array shorter than sixteen makes toString throw
     * ArrayIndexOutOfBoundsException.
     */
    public ClingDeviceFunctionCfgModel(boolean[] arrCfg) {
        mbarrayDeviceCfg    = arrCfg;
    }

    /**
     * All flags start false.
     */
    public ClingDeviceFunctionCfgModel() {
        ensureConfigArray();
    }

    /**
     * Reads the indices from SPORT through VOC, so the array needs at least sixteen entries.
     * PACE_ALARM, SLEEP_ALARM and BLOODPRESSURE are not part of this text.
     */
    @Override
    public String toString() {
        String strCfg = "SportsAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_SPORT ];
        strCfg += ", SettingAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_SETTING ];
        strCfg += ", UserProfileAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_USERPROFILE ];
        strCfg += ", PhoneInfoAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_PHONEINFO ];
        strCfg += ", LanguageSwitchAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_LANGUAGESWITCH ];
        strCfg += ", LowMemoryDevice " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_LOWMEMORY ];
        strCfg += ", GpsRequired " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_GPS ];
        strCfg += ", SosAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_SOS ];
        strCfg += ", AqiRequired " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_AQI ];
        strCfg += ", TouchableDevice " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_TOUCH ];
        strCfg += ", ConnectionAddrRequired " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_CONNECTION_ADDR ];
        strCfg += ", TemperatureAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_TEMPERATURE ];
        strCfg += ", HeartrateAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_HEARTRATE ];
        strCfg += ", PaceRunningAvailable " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_PACE_RUNNING ];
        strCfg += ", UV available " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_UV ];
        strCfg += ", Voc available " + mbarrayDeviceCfg[ DEVICE_FUNCTION_CONFIG_INDEX_VOC ];

        return strCfg;
    }
}
