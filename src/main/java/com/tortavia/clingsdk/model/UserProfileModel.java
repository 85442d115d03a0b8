/*
 * Holds one user's profile as the app sees it: the identity fields inherited from UserProfile plus
 * social counters, privacy flags, app and device settings, health scores and a health index
 * bitmask. A profile is filled from a server map through setProfileWithMap, from a device record
 * through the PERIPHERAL_USER_PROFILE constructor, or from plain arguments. The nested
 * UserProfileCfg reads and writes the "pace_cfg" map, so what toUploadMap produces has the shape
 * that setProfileWithMap reads back. The health index bits are kept twice: the value from the
 * server, and a working copy that updateHealthBits masks with the bits the current device type
 * cannot provide.
 */
package com.tortavia.clingsdk.model;

import android.util.Log;

import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_PROFILE;
import com.tortavia.clingsdk.util.PrefsManager;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class UserProfileModel extends UserProfile implements Cloneable {
    /**
     * Eleven low bits set (1 through 1024), one for each calculation bit declared below; used as
     * the fallback when the server sends no usable bits.
     */
    public static final long HEALTH_INDEX_BIT_TOTAL = 2047;
    public static final long HEALTH_INDEX_CALCULATION_BIT_BP = 1024;
    public static final long HEALTH_INDEX_CALCULATION_BIT_CALORIES = 2;
    public static final long HEALTH_INDEX_CALCULATION_BIT_DISTANCE = 32;
    public static final long HEALTH_INDEX_CALCULATION_BIT_HR = 8;
    public static final long HEALTH_INDEX_CALCULATION_BIT_ME = 512;
    /**
     * Sum of ME 512, TRACK 256, DISTANCE 32, SLEEP 4, CALORIES 2 and STEP 1; the no-argument
     * constructor masks the working bits down to this on Rainflower devices.
     */
    public static final long HEALTH_INDEX_CALCULATION_BIT_RAINFLOWER = 807;
    public static final long HEALTH_INDEX_CALCULATION_BIT_SKINTEMP = 16;
    public static final long HEALTH_INDEX_CALCULATION_BIT_SLEEP = 4;
    public static final long HEALTH_INDEX_CALCULATION_BIT_STEP = 1;
    /**
     * STEP 1 + CALORIES 2 + SLEEP 4 + HR 8 + SKINTEMP 16, the five lowest bits only, unlike
     * HEALTH_INDEX_BIT_TOTAL.
     */
    public static final long HEALTH_INDEX_CALCULATION_BIT_TOTAL = 31;
    public static final long HEALTH_INDEX_CALCULATION_BIT_TRACK = 256;
    public static final long HEALTH_INDEX_CALCULATION_BIT_UV = 64;
    public static final long HEALTH_INDEX_CALCULATION_BIT_VOC = 128;
    /**
     * Several relationship constants share values (BOTH and FRIEND are 1, NOT_FRIEND and
     * NO_RELATIONSHIP are 4), so a stored mnRelationship cannot tell these names apart.
     */
    public static final int USER_RELATIONSHIP_TYPE_BOTH = 1;
    public static final int USER_RELATIONSHIP_TYPE_FOLLOWED = 3;
    public static final int USER_RELATIONSHIP_TYPE_FOLLOWER = 2;
    public static final int USER_RELATIONSHIP_TYPE_FRIEND = 1;
    public static final int USER_RELATIONSHIP_TYPE_MYSELF = 0;
    public static final int USER_RELATIONSHIP_TYPE_NEED_MY_VERIFICATION = 2;
    public static final int USER_RELATIONSHIP_TYPE_NOT_FRIEND = 4;
    public static final int USER_RELATIONSHIP_TYPE_NO_RELATIONSHIP = 4;
    public static final int USER_RELATIONSHIP_TYPE_WAITING_VERIFICATION = 3;
    private static final String logTag = UserProfileModel.class.getSimpleName();
    /**
     * Static and not final, so a change affects only TagAppConfiguration objects built after it,
     * because the value is copied when a field is initialised.
     */
    public static int DEFAULT_TRINKET_ALARM_TIMEOUT = 300;
    /**
     * Copied into AppCfgSync.nSyncPeriod when each AppCfgSync is built; setProfileWithMap replaces
     * that copy whenever the server sends a "sync" block.
     */
    public static int DEFAULT_SYNC_PEROID = 7200;
    public int mFriendRequestId;
    public float mfLatitude;
    public float mfLongitude;
    public long mlSignupTime;
    /**
     * -1 until an age is read from a map or a device record.
     */
    public int mnAge = -1;
    public int mnArticleCount;
    public int mnBothFollowAndFan;
    public int mnCheckIsJoinedIn = 0;
    public int mnCheckParam = 0;
    public int mnCheckRank = 0;
    public int mnDistance;
    public int mnEnableFollow;
    public int mnFanCount;
    public int mnFollow;
    public int mnFollowCount;
    public int mnIsCheckMission = 1;
    /**
     * -1 until setProfileWithMap reads "isgroup".
     */
    public int mnIsGroup = -1;
    public int mnLevel;
    public int mnPoints;
    public int mnRelationship;
    public int mnSteps;
    public int mnTotalDistance;
    public int mnTotalSteps;
    public int mnUseDays;
    public String mstrVerify;
    /**
     * Filled from "synctime" in setProfileWithMap; stays 0 until then.
     */
    public long mlLstSyncTime = 0L;
    public TagPrivacy mTagPrivacy;
    public DeviceNotification mTagDevicePush;
    public DeviceConfiguration mTagDeviceCFG;
    public TagAppConfiguration mTagAppConfiguration;
    /**
     * Every constructor sets this to null and nothing else here assigns it, so callers must check
     * for null before using it.
     */
    public TagExtInfo mTagExtInfo;
    public HealthInfo mHealthInfo;
    /**
     * Working bitmask of health index parts, derived from mlOriginalHealthIndexBits with the
     * device-hidden bits cleared by updateHealthBits.
     */
    public long mlHealthIndexBits;
    /**
     * Bitmask as received from the server, or HEALTH_INDEX_BIT_TOTAL when none of its eleven bits
     * is set; it is kept unmasked so the working copy can be rebuilt for another device type.
     */
    public long mlOriginalHealthIndexBits;
    /**
     * Only the map and device-record constructors and setProfileWithMap with a "pace_cfg" entry
     * create this; it stays null otherwise.
     */
    public UserProfileCfg mUPCfg;

    /**
     * Inner class, not static, so each instance keeps a reference to the UserProfileModel that
     * created it; a clone keeps that same outer reference.
     */
    public class TagPrivacy implements Cloneable {
        public int mAutoposthealthtotal;
        public int mOpentodayhearttemp;
        public int mOpentodaysportsleep;
        public int mOpentodaysteps;

        public TagPrivacy() {
        }

        @Override
        public TagPrivacy clone() throws CloneNotSupportedException {
            // Shallow copy is enough because every field is a primitive int.
            return (TagPrivacy) super.clone();
        }
    }

    /**
     * Static nested class, so it can be built without a UserProfileModel instance.
     */
    public static class TagExtInfo {
        public long lLastUpdateTime;
        public long lSignupTime;
        public int nTotalSteps;
        public int nTotalrsteps;
        public int nTotalwsteps;
        public int nTotoalDistance;
        public int nUsedays;
        public int nUserId;

        public TagExtInfo() {
        }

        public TagExtInfo(Map<String, Object> map) {
            setContentWithMap(map);
        }

        /**
         * Reads every value from the nested "data" entry, not from the top level of the map. A map
         * without "data" hands a null inner map to SdkUtils, whose handling of that case decides
         * the result.
         */
        public void setContentWithMap(Map<String, Object> map) {
            Map mapData = (Map) map.get("data");
            this.nUsedays = SdkUtils.getInt(mapData, "usedays").intValue();
            this.nTotalSteps = SdkUtils.getInt(mapData, "totalsteps").intValue();
            this.nTotoalDistance = SdkUtils.getInt(mapData, "totoaldistance").intValue();
            this.nUserId = SdkUtils.getInt(mapData, "userid").intValue();
            this.lSignupTime = SdkUtils.getLong(mapData, "signuptime").longValue();
            this.lLastUpdateTime = SdkUtils.getLong(mapData, "lastupdatetime").longValue();
            this.nTotalwsteps = SdkUtils.getInt(mapData, "totalwsteps").intValue();
            this.nTotalrsteps = SdkUtils.getInt(mapData, "totalrsteps").intValue();
        }
    }

    /**
     * Sync window settings; nBeginTime and nEndTime hold hours in the range 0 to 23 as parsed by
     * setProfileWithMap.
     */
    public class AppCfgSync implements Cloneable {
        public boolean bSyncIntervalEnable;
        public int nBeginTime;
        public int nEndTime;
        public int nSyncPeriod = UserProfileModel.DEFAULT_SYNC_PEROID;

        public AppCfgSync() {
        }

        @Override
        public AppCfgSync clone() throws CloneNotSupportedException {
            return (AppCfgSync) super.clone();
        }
    }

    public class TagAppConfiguration implements Cloneable {
        public AppCfgSync appCfgSync;
        public int bDynamicBg;
        public int bStreamingEnOnFG;
        public int bWifiOnlyForBg;
        public int nTrinketTimeout = UserProfileModel.DEFAULT_TRINKET_ALARM_TIMEOUT;

        /**
         * appCfgSync is created here so setProfileWithMap can write its fields without a null
         * check.
         */
        public TagAppConfiguration() {
            this.appCfgSync = new AppCfgSync();
        }

        @Override
        public TagAppConfiguration clone() throws CloneNotSupportedException {
            // super.clone copies the reference to appCfgSync, so the next line replaces it with a
            // separate copy; without that the clone and the original would share and overwrite one
            // sync configuration.
            TagAppConfiguration tagAppConfiguration = (TagAppConfiguration) super.clone();
            tagAppConfiguration.appCfgSync = this.appCfgSync.clone();
            return tagAppConfiguration;
        }
    }

    /**
     * Health score summary; each score field has a matching day count, for example entry with
     * entrydays, read from keys such as "begScore" and "begDay".
     */
    public class HealthInfo {
        public int active;
        public int activedays;
        public int basic;
        public int basicdays;
        public int entry;
        public int entrydays;
        public int level;
        public int prof;
        public int profdays;
        public int total;

        public HealthInfo() {
        }

        public HealthInfo(Map<String, Object> healthInfoMap) {
            setContentWithMap(healthInfoMap);
        }

        /**
         * A null map leaves every field as it was, so an existing HealthInfo keeps its old scores
         * when the server omits "health".
         */
        public void setContentWithMap(Map<String, Object> healthInfoMap) {
            if (healthInfoMap != null) {
                this.level = SdkUtils.getInt(healthInfoMap, "clevel").intValue();
                this.entry = SdkUtils.getInt(healthInfoMap, "begScore").intValue();
                this.basic = SdkUtils.getInt(healthInfoMap, "norScore").intValue();
                this.active = SdkUtils.getInt(healthInfoMap, "actScore").intValue();
                this.prof = SdkUtils.getInt(healthInfoMap, "hdScore").intValue();
                this.total = SdkUtils.getInt(healthInfoMap, "totalScore").intValue();
                this.entrydays = SdkUtils.getInt(healthInfoMap, "begDay").intValue();
                this.basicdays = SdkUtils.getInt(healthInfoMap, "norDay").intValue();
                this.activedays = SdkUtils.getInt(healthInfoMap, "actDay").intValue();
                this.profdays = SdkUtils.getInt(healthInfoMap, "hdDay").intValue();
            }
        }
    }

    /**
     * Static nested class holding the device-facing display and sleep alarm settings that travel
     * under the "pace_cfg" key.
     */
    public static class UserProfileCfg implements Cloneable {
        /**
         * Defaults to 1, but setContentWithMap overwrites it from "auto_outdoor_rstride" whenever
         * it is given a map.
         */
        public int mnAutoOutdoorRStride = 1;
        public int mnBedHr;
        public int mnBedMin;
        public int mnDailyGoal;
        public int mnDisplayOrientation;
        public int mnLeadBedTime;
        public int mnLeadWakeupTime;
        public int mnScreenDisplayOption;
        public int mnSleepAlarmDayofWeek;
        public int mnTouchVirbration;
        public int mnTrainingDisplayOption;
        public int mnWakeupHr;
        public int mnWakeupMin;
        public String mstrNickNm;
        /**
         * Only ever set to true here: setContentWithMap turns it on when bit 128 of the week
         * choice is set and never turns it off.
         */
        public boolean mbIsSleepEnable = false;

        public UserProfileCfg() {
        }

        public UserProfileCfg(Map<String, Object> map) {
            setContentWithMap(map);
        }

        @Override
        public UserProfileCfg clone() throws CloneNotSupportedException {
            return (UserProfileCfg) super.clone();
        }

        /**
         * Reads each setting from the map and replaces out-of-range sleep times with defaults:
         * bedtime 23:00 and wake time 06:00. The lead times come from PrefsManager rather than
         * from the map, so they reflect local preferences at the moment of the call.
         */
        public void setContentWithMap(Map<String, Object> map) {
            if (map != null) {
                this.mstrNickNm = SdkUtils.getString(map, "name");
                this.mnDisplayOrientation = SdkUtils.getInt(map, "screen").intValue();
                // The week choice is read as a long and narrowed to int; bit 128 marks the alarm
                // as enabled, so a value of 255 sets the flag while 127 leaves it unchanged.
                this.mnSleepAlarmDayofWeek = SdkUtils.getLong(map, "week_choice").intValue();
                if ((this.mnSleepAlarmDayofWeek & 128) > 0) {
                    this.mbIsSleepEnable = true;
                }
                this.mnBedHr = SdkUtils.getInt(map, "sleep_hour_b").intValue();
                // Hours from 0 to 24 are kept; for example 25 or -1 becomes 23.
                if (this.mnBedHr > 24 || this.mnBedHr < 0) {
                    this.mnBedHr = 23;
                }
                this.mnBedMin = SdkUtils.getInt(map, "sleep_min_b").intValue();
                // Minutes from 0 to 60 are kept; anything else becomes 0.
                if (this.mnBedMin > 60 || this.mnBedMin < 0) {
                    this.mnBedMin = 0;
                }
                this.mnWakeupHr = SdkUtils.getInt(map, "sleep_hour_e").intValue();
                if (this.mnWakeupHr > 24 || this.mnWakeupHr < 0) {
                    this.mnWakeupHr = 6;
                }
                this.mnWakeupMin = SdkUtils.getInt(map, "sleep_min_e").intValue();
                if (this.mnWakeupMin > 60 || this.mnWakeupMin < 0) {
                    this.mnWakeupMin = 0;
                }
                this.mnScreenDisplayOption = SdkUtils.getLong(map, "page").intValue();
                this.mnTouchVirbration = SdkUtils.getInt(map, "touch_vibration").intValue();
                this.mnAutoOutdoorRStride = SdkUtils.getInt(map, "auto_outdoor_rstride").intValue();
                this.mnTrainingDisplayOption = SdkUtils.getInt(map, "run_page").intValue();
                // PrefsManager.getInstance must be usable at this point, since each parse of a
                // "pace_cfg" map calls it.
                this.mnLeadBedTime = PrefsManager.getInstance().getSleepLeadBedtime();
                this.mnLeadWakeupTime = PrefsManager.getInstance().getSleepLeadWakeupTime();
            }
        }

        /**
         * Builds the upload shape expected by setProfileWithMap: an outer map whose single
         * "pace_cfg" entry holds these settings. Daily goal and the lead times are not included.
         */
        public Map<String, Object> toUploadMap() {
            Map<String, Object> paceMap = new HashMap<>();
            paceMap.put("name", this.mstrNickNm);
            paceMap.put("screen", Integer.valueOf(this.mnDisplayOrientation));
            paceMap.put("touch_vibration", Integer.valueOf(this.mnTouchVirbration));
            paceMap.put("auto_outdoor_rstride", Integer.valueOf(this.mnAutoOutdoorRStride));
            paceMap.put("page", Integer.valueOf(this.mnScreenDisplayOption));
            paceMap.put("run_page", Integer.valueOf(this.mnTrainingDisplayOption));
            // Replaces -1 with 127 in the field itself, not only in the map, so calling this
            // method changes the object. The value 127 has bit 128 clear.
            if (this.mnSleepAlarmDayofWeek == -1) {
                this.mnSleepAlarmDayofWeek = 127;
            }
            paceMap.put("week_choice", Integer.valueOf(this.mnSleepAlarmDayofWeek));
            paceMap.put("sleep_hour_b", Integer.valueOf(this.mnBedHr));
            paceMap.put("sleep_min_b", Integer.valueOf(this.mnBedMin));
            paceMap.put("sleep_hour_e", Integer.valueOf(this.mnWakeupHr));
            paceMap.put("sleep_min_e", Integer.valueOf(this.mnWakeupMin));
            // The settings are wrapped one level deeper so the result can be merged directly into
            // a profile upload.
            Map<String, Object> orgMap = new HashMap<>();
            orgMap.put("pace_cfg", paceMap);
            return orgMap;
        }
    }

    /**
     * Creates empty nested objects so later code can write into them without null checks. Only
     * this constructor applies the Rainflower mask at build time; the other constructors leave
     * both bitmasks at HEALTH_INDEX_BIT_TOTAL.
     */
    public UserProfileModel() {
        this.mTagPrivacy = new TagPrivacy();
        this.mTagDevicePush = new DeviceNotification();
        this.mTagDeviceCFG = new DeviceConfiguration();
        this.mTagAppConfiguration = new TagAppConfiguration();
        this.mTagExtInfo = null;
        this.mHealthInfo = new HealthInfo();
        this.mnIsCheckMission = 1;
        this.mlHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        this.mlOriginalHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        if (SdkUtils.isRainflowerDevice()) {
            // On a Rainflower device this leaves 2047 & 807 = 807, while mlOriginalHealthIndexBits
            // stays 2047.
            this.mlHealthIndexBits &= 807;
        }
    }

    /**
     * Copies the arguments straight into the inherited fields with no range checks, unlike
     * setProfileWithMap, which replaces small stride or rate values with defaults.
     */
    public UserProfileModel(int iUserId, String strUserName, String strEmail, String strNickName, String strSignature, String strPhone, float fHeight, float fWeight, String strAvatarURL, int iGender, float stride, String dateLocal, String location, String province, String city, String industry, String career, String birthday, int iRunStride) {
        this.mTagPrivacy = new TagPrivacy();
        this.mTagDevicePush = new DeviceNotification();
        this.mTagDeviceCFG = new DeviceConfiguration();
        this.mTagAppConfiguration = new TagAppConfiguration();
        this.mTagExtInfo = null;
        this.mHealthInfo = new HealthInfo();
        this.mnIsCheckMission = 1;
        this.mlHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        this.mlOriginalHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        this.mMemberId = iUserId;
        this.mMemberName = strUserName;
        this.mMemberEmail = strEmail;
        this.mMemberNickName = strNickName;
        this.mMemberSign = strSignature;
        this.mMemberPhone = strPhone;
        this.mMemberHight = fHeight;
        this.mMemberWeight = fWeight;
        this.mAvatar = strAvatarURL;
        this.mGender = iGender;
        this.mStepLength = stride;
        this.mDatelocal = dateLocal;
        this.mLocation = location;
        this.mProvince = province;
        this.mCity = city;
        this.mIndustry = industry;
        this.mCareer = career;
        this.mBirthday = birthday;
        this.mnRunLength = iRunStride;
    }

    /**
     * Turns on logging for this class's tag before parsing, then fills every field through
     * setProfileWithMap.
     */
    public UserProfileModel(Map<String, Object> profile) {
        this.mTagPrivacy = new TagPrivacy();
        this.mTagDevicePush = new DeviceNotification();
        this.mTagDeviceCFG = new DeviceConfiguration();
        this.mTagAppConfiguration = new TagAppConfiguration();
        this.mTagExtInfo = null;
        this.mHealthInfo = new HealthInfo();
        this.mnIsCheckMission = 1;
        this.mlHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        this.mlOriginalHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        TagLogger.enableTag(logTag);
        setProfileWithMap(profile);
    }

    public UserProfileModel(UserProfileModel upm) {
        this.mTagPrivacy = new TagPrivacy();
        this.mTagDevicePush = new DeviceNotification();
        this.mTagDeviceCFG = new DeviceConfiguration();
        this.mTagAppConfiguration = new TagAppConfiguration();
        this.mTagExtInfo = null;
        this.mHealthInfo = new HealthInfo();
        this.mnIsCheckMission = 1;
        this.mlHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        this.mlOriginalHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        setProfile(upm);
    }

    /**
     * Fills the profile from a device record. A null record leaves only the defaults that every
     * constructor sets and still logs it. The height arrives as a whole number and is cast to
     * float.
     */
    public UserProfileModel(PERIPHERAL_USER_PROFILE pup) {
        this.mTagPrivacy = new TagPrivacy();
        this.mTagDevicePush = new DeviceNotification();
        this.mTagDeviceCFG = new DeviceConfiguration();
        this.mTagAppConfiguration = new TagAppConfiguration();
        this.mTagExtInfo = null;
        this.mHealthInfo = new HealthInfo();
        this.mnIsCheckMission = 1;
        this.mlHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        this.mlOriginalHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
        if (pup != null) {
            this.mMemberHight = (float) pup.height_in_cm;
            this.mMemberWeight = pup.weight_in_kg;
            this.mStepLength = pup.stride_length_in_cm;
            this.mnRunLength = pup.stride_length_run_in_cm;
            this.mnStepRateForRunLength = pup.stepRateForRunLength;
            this.mnUnitType = pup.units_type;
            // mUPCfg is always null at this point in a new object, so a fresh UserProfileCfg is
            // created here and keeps its field defaults for anything the record does not supply.
            if (this.mUPCfg == null) {
                this.mUPCfg = new UserProfileCfg();
            }
            if (this.mUPCfg != null) {
                this.mUPCfg.mstrNickNm = pup.nickname;
                this.mUPCfg.mnDisplayOrientation = pup.clock_orientation;
                this.mUPCfg.mnSleepAlarmDayofWeek = pup.sleep_alarm_day_of_week;
                this.mUPCfg.mnBedHr = pup.bed_hr;
                this.mUPCfg.mnBedMin = pup.bed_min;
                this.mUPCfg.mnWakeupHr = pup.wakeup_hr;
                this.mUPCfg.mnWakeupMin = pup.wakeup_min;
                this.mUPCfg.mnScreenDisplayOption = pup.screen_display_option;
                this.mUPCfg.mnTouchVirbration = pup.touch_virbration;
                this.mUPCfg.mnDailyGoal = pup.daily_goal;
                this.mUPCfg.mnTrainingDisplayOption = pup.training_display_option;
                // Age is assigned inside the mUPCfg block but is a field of the profile itself,
                // not of mUPCfg.
                this.mnAge = pup.age;
            }
            this.mGender = pup.sex;
            this.mnRunIndoorLength = pup.stride_length_run_indoor_in_cm;
            this.mnHrAlarmRate = pup.hr_alarm_rate;
            this.mnPaceAlarmZone = pup.pace_alarm_zone;
            // mHealthInfo was created a few lines above, so this check never creates a second
            // object; only the level is taken from the device.
            if (this.mHealthInfo == null) {
                this.mHealthInfo = new HealthInfo();
            }
            this.mHealthInfo.level = pup.healthinfolevel;
        }
        TagLogger.enableTag(logTag);
        // Uses the record's string form, so a null record is logged as "pup is: null".
        TagLogger.logInfo(logTag, "pup is: " + pup);
    }

    @Override
    public void setProfileWithMap(Map<String, Object> profileMap) {
        if (profileMap != null) {
            this.mFriendRequestId = SdkUtils.getInt(profileMap, "id").intValue();
            this.mMemberId = SdkUtils.getInt(profileMap, "userid").intValue();
            // The name is always cleared rather than read from the map.
            this.mMemberName = "";
            this.mMemberEmail = SdkUtils.getString(profileMap, "email");
            this.mMemberNickName = SdkUtils.getString(profileMap, "nickname");
            this.mMemberSign = SdkUtils.getString(profileMap, "signature");
            this.mMemberPhone = SdkUtils.getString(profileMap, "phone");
            this.mstrBindPhone = SdkUtils.getString(profileMap, "bindphone");
            this.mMemberHight = SdkUtils.getFloat(profileMap, "height");
            this.mMemberWeight = SdkUtils.getFloat(profileMap, "weight");
            this.mAvatar = SdkUtils.getString(profileMap, "avatar");
            this.mGender = SdkUtils.getInt(profileMap, "gender").intValue();
            this.mStepLength = SdkUtils.getFloat(profileMap, "stridelength");
            // Stride values under 10 are treated as unset: for example 0 becomes 75, while 12 is
            // kept as it is.
            if (this.mStepLength < 10.0f) {
                this.mStepLength = 75.0f;
            }
            this.mnRunLength = SdkUtils.getInt(profileMap, "runlength").intValue();
            // The same under-10 rule applies to run length, which falls back to 105, and to indoor
            // run length below, which falls back to 100.
            if (this.mnRunLength < 10) {
                this.mnRunLength = 105;
            }
            this.mnRunIndoorLength = SdkUtils.getInt(profileMap, "runindoorlen").intValue();
            if (this.mnRunIndoorLength < 10) {
                this.mnRunIndoorLength = 100;
            }
            this.mnStepRateForRunLength = SdkUtils.getInt(profileMap, "runsteprate").intValue();
            // Step rates under 50 fall back to 172 and heart-rate alarms under 10 fall back to 90.
            // The pace zone below falls back to 134 only when it is exactly 0.
            if (this.mnStepRateForRunLength < 50) {
                this.mnStepRateForRunLength = 172;
            }
            this.mnHrAlarmRate = SdkUtils.getInt(profileMap, "hralarm").intValue();
            if (this.mnHrAlarmRate < 10) {
                this.mnHrAlarmRate = 90;
            }
            this.mnPaceAlarmZone = SdkUtils.getInt(profileMap, "pcalarm").intValue();
            if (this.mnPaceAlarmZone == 0) {
                this.mnPaceAlarmZone = 134;
            }
            this.mDatelocal = SdkUtils.getString(profileMap, "datelocal");
            this.mLocation = SdkUtils.getString(profileMap, "location");
            this.mProvince = SdkUtils.getString(profileMap, "province");
            this.mCity = SdkUtils.getString(profileMap, "city");
            this.mIndustry = SdkUtils.getString(profileMap, "industry");
            this.mCareer = SdkUtils.getString(profileMap, "career");
            this.mBirthday = SdkUtils.getString(profileMap, "birthdate");
            // An age from the map is used only when no birthdate is present; a non-null birthdate
            // replaces it with the age that TimeUtils computes.
            this.mnAge = SdkUtils.getInt(profileMap, "age").intValue();
            if (this.mBirthday != null) {
                this.mnAge = TimeUtils.getAge(this.mBirthday);
            }
            this.mnLevel = SdkUtils.getInt(profileMap, "level2").intValue();
            this.mnPoints = SdkUtils.getInt(profileMap, "points").intValue();
            this.mnSteps = SdkUtils.getInt(profileMap, "steps").intValue();
            this.mnRelationship = SdkUtils.getInt(profileMap, "relationship").intValue();
            this.mnDistance = SdkUtils.getInt(profileMap, "distance").intValue();
            this.mfLatitude = SdkUtils.getFloat(profileMap, "lat");
            this.mfLongitude = SdkUtils.getFloat(profileMap, "lng");
            this.mstrVerify = SdkUtils.getString(profileMap, "verify");
            this.mlOriginalHealthIndexBits = SdkUtils.getLong(profileMap, "hib").longValue();
            // Falls back to all eleven bits when none of them is set; for example a value of 2048
            // has no bit inside 2047 and becomes 2047, while 5 is kept as 5.
            if ((this.mlOriginalHealthIndexBits & HEALTH_INDEX_BIT_TOTAL) == 0) {
                this.mlOriginalHealthIndexBits = HEALTH_INDEX_BIT_TOTAL;
            }
            this.mlHealthIndexBits = this.mlOriginalHealthIndexBits;
            Map<String, Object> refmapPrivacy = SdkUtils.getMap(profileMap, "privacy");
            if (refmapPrivacy != null) {
                this.mTagPrivacy.mOpentodaysteps = SdkUtils.getInt(refmapPrivacy, "opentodaysteps").intValue();
                this.mTagPrivacy.mOpentodayhearttemp = SdkUtils.getInt(refmapPrivacy, "opentodayhearttemp").intValue();
                this.mTagPrivacy.mOpentodaysportsleep = SdkUtils.getInt(refmapPrivacy, "opentodaysportsleep").intValue();
                this.mTagPrivacy.mAutoposthealthtotal = SdkUtils.getInt(refmapPrivacy, "autoposthealthtotal").intValue();
            }
            // The result is cast without checking its type, so a "devicepush" value that is not a
            // Map throws ClassCastException.
            Map<String, Object> refDevicePush = (Map) profileMap.get("devicepush");
            if (refDevicePush == null) {
                this.mTagDevicePush = new DeviceNotification(refDevicePush);
            } else {
                this.mTagDevicePush.setContentWithMap(refDevicePush);
            }
            Map<String, Object> refDeviceCfg = (Map) profileMap.get("device_cfg");
            // Device configuration is left untouched when the map has no "device_cfg" entry.
            if (refDeviceCfg != null) {
                if (this.mTagDeviceCFG == null) {
                    this.mTagDeviceCFG = new DeviceConfiguration(refDeviceCfg);
                } else {
                    this.mTagDeviceCFG.setContentWithMap(refDeviceCfg);
                }
            }
            Map<String, Object> mapAppcfg = (Map) profileMap.get("appcfg");
            if (mapAppcfg != null) {
                Log.d(logTag, "mapAppcfg != null");
                this.mTagAppConfiguration.bDynamicBg = SdkUtils.getInt(mapAppcfg, "dynamicbg").intValue();
                this.mTagAppConfiguration.bWifiOnlyForBg = SdkUtils.getInt(mapAppcfg, "wifibg").intValue();
                this.mTagAppConfiguration.bStreamingEnOnFG = SdkUtils.getInt(mapAppcfg, "streamingen").intValue();
                this.mTagAppConfiguration.nTrinketTimeout = SdkUtils.getInt(mapAppcfg, "tto").intValue();
                Map<String, Object> mapAppcfgSync = (Map) mapAppcfg.get("sync");
                if (mapAppcfgSync != null) {
                    Log.d(logTag, "mapAppcfgSync != null");
                    // Any non-zero "enable" value turns the sync interval on.
                    this.mTagAppConfiguration.appCfgSync.bSyncIntervalEnable = SdkUtils.getInt(mapAppcfgSync, "enable").intValue() != 0;
                    String strBegTime = SdkUtils.getString(mapAppcfgSync, "btime");
                    if (strBegTime != null) {
                        // Only the first two characters are parsed as the hour; for example
                        // "08:30" gives 8. A string shorter than two characters throws
                        // StringIndexOutOfBoundsException and a non-numeric prefix throws
                        // NumberFormatException, which stops the whole parse. An hour outside 0 to
                        // 23 leaves the previous value unchanged.
                        String strBegTime2 = strBegTime.substring(0, 2);
                        if (Integer.parseInt(strBegTime2) >= 0 && Integer.parseInt(strBegTime2) <= 23) {
                            this.mTagAppConfiguration.appCfgSync.nBeginTime = Integer.parseInt(strBegTime2);
                        }
                    }
                    String strEndTime = SdkUtils.getString(mapAppcfgSync, "etime");
                    if (strEndTime != null) {
                        String strEndTime2 = strEndTime.substring(0, 2);
                        if (Integer.parseInt(strEndTime2) >= 0 && Integer.parseInt(strEndTime2) <= 23) {
                            this.mTagAppConfiguration.appCfgSync.nEndTime = Integer.parseInt(strEndTime2);
                        }
                    }
                    // Overwrites the sync period unconditionally once a "sync" block exists,
                    // replacing the DEFAULT_SYNC_PEROID value.
                    this.mTagAppConfiguration.appCfgSync.nSyncPeriod = SdkUtils.getInt(mapAppcfgSync, "sp").intValue();
                }
            }
            Map<String, Object> mapHealthInfo = (Map) profileMap.get("health");
            // A missing "health" entry passes null on, and HealthInfo ignores a null map, so
            // earlier scores are kept.
            if (this.mHealthInfo == null) {
                this.mHealthInfo = new HealthInfo(mapHealthInfo);
            } else {
                this.mHealthInfo.setContentWithMap(mapHealthInfo);
            }
            this.mnUnitType = SdkUtils.getInt(profileMap, "units").intValue();
            this.mnTotalSteps = SdkUtils.getInt(profileMap, "totalsteps").intValue();
            this.mnTotalDistance = SdkUtils.getInt(profileMap, "totaldistance").intValue();
            this.mnUseDays = SdkUtils.getInt(profileMap, "usedays").intValue();
            this.mlSignupTime = SdkUtils.getLong(profileMap, "signuptime").longValue();
            this.mnArticleCount = SdkUtils.getInt(profileMap, "article_count").intValue();
            this.mnFollowCount = SdkUtils.getInt(profileMap, "follow_count").intValue();
            this.mnFanCount = SdkUtils.getInt(profileMap, "fan_count").intValue();
            this.mnEnableFollow = SdkUtils.getInt(profileMap, "enable_follow").intValue();
            this.mnBothFollowAndFan = SdkUtils.getInt(profileMap, "both").intValue();
            this.mnFollow = SdkUtils.getInt(profileMap, "follow").intValue();
            this.mnCheckRank = SdkUtils.getInt(profileMap, "rank").intValue();
            this.mnCheckParam = SdkUtils.getInt(profileMap, "check_param").intValue();
            this.mnCheckIsJoinedIn = SdkUtils.getInt(profileMap, "ismission").intValue();
            // Overwrites the value of 1 set by the constructors with whatever the map holds for
            // "checkmission".
            this.mnIsCheckMission = SdkUtils.getInt(profileMap, "checkmission").intValue();
            this.mnIsGroup = SdkUtils.getInt(profileMap, "isgroup").intValue();
            this.mlLstSyncTime = SdkUtils.getLong(profileMap, "synctime").longValue();
            Map<String, Object> refmapUpCfg = SdkUtils.getMap(profileMap, "pace_cfg");
            // A new UserProfileCfg replaces any existing one, so device-only fields such as
            // mnDailyGoal go back to their defaults.
            if (refmapUpCfg != null) {
                this.mUPCfg = new UserProfileCfg(refmapUpCfg);
            }
        }
    }

    @Override
    public void setProfile(UserProfileModel upm) {
    }

    @Override
    public UserProfileModel clone() throws CloneNotSupportedException {
        // Only super.clone is called here; nested members such as mTagPrivacy, mUPCfg and
        // mHealthInfo are not cloned by this method.
        return (UserProfileModel) super.clone();
    }

    public boolean isMyself() {
        return this.mnRelationship == 0;
    }

    public boolean isFriend() {
        return this.mnRelationship == 1;
    }

    public boolean isFollowed() {
        // True for the FOLLOWED value 3 and also for 1, which is the value shared by FRIEND and
        // BOTH.
        return this.mnRelationship == 3 || this.mnRelationship == 1;
    }

    // Health index bits that the current device type cannot provide
    public long getDeviceHiddenBits() {
        // Rainflower hides HR 8 and SKINTEMP 16 (24), skin-temperature and blood-pressure devices
        // hide SKINTEMP (16), and activity-hidden devices hide the five lowest bits plus DISTANCE
        // (63). VOC, UV and BP bits are then added according to device support.
        long bmDeviceBits;
        if (SdkUtils.isRainflowerDevice()) {
            bmDeviceBits = 24;
        } else if (SdkUtils.isSkinTempHiddenDevice() || SdkUtils.isBloodPressureDevice() || SdkUtils.isOtherSkinTempHiddenDevice()) {
            bmDeviceBits = 16;
        } else if (SdkUtils.isActivityDataHiddenDevice()) {
            bmDeviceBits = 63;
        } else {
            bmDeviceBits = 0;
        }
        if (!SdkUtils.supportsVoc()) {
            bmDeviceBits |= 128;
        }
        if (!SdkUtils.supportsUv()) {
            bmDeviceBits |= 64;
        }
        if (!SdkUtils.isBloodPressureDevice()) {
            // Every device that is not a blood-pressure device also hides the BP bit 1024. For
            // example, a Rainflower device without VOC or UV support hides 24 | 128 | 64 | 1024 =
            // 1240.
            return bmDeviceBits | 1024;
        }
        return bmDeviceBits;
    }

    /**
     * Rebuilds the working bits from the server value each time, so calling it again after a
     * device change gives the masks of the new device type and does not build on an earlier
     * result. For example, 2047 with 1240 hidden gives 2047 & ~1240 = 807.
     */
    public void updateHealthBits() {
        this.mlHealthIndexBits = this.mlOriginalHealthIndexBits;
        this.mlHealthIndexBits &= ~getDeviceHiddenBits();
    }

    /**
     * Returns a value and leaves both fields unchanged. The result keeps the stored bits that the
     * device hides and adds the bits chosen on the server side; for example, with 2047 stored,
     * 1240 hidden and 7 passed in, the result is 1240 | 7 = 1247.
     */
    public long updateOriginalHealthBits(long bmServerBits) {
        return (this.mlOriginalHealthIndexBits & getDeviceHiddenBits()) | bmServerBits;
    }
}
