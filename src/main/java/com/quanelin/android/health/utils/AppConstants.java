/*
 * Central string keys shared across the app: keys for locally cached values, keys for Intent
 * extras, several device names, and one process-wide device-info slot. What is stored or sent is
 * each constant's value, not its name. A constant can be renamed safely, but editing a value cuts
 * off anything saved or passed under the old string. Several values are spelled differently from
 * their constant names, so code must always refer to the constant instead of retyping the key.
 */
package com.quanelin.android.health.utils;

import com.calrovia.ble.bean.LsDeviceInfo;

public class AppConstants {

    /**
     * 简易缓存文件
     */

    public static final String SHARE_IS_VIP_KEY = "DEFAULT_SHARE_ISVIP";
    public static final String SHARE_SECURITY_ID_KEY = "DEFAULT_SHARE_SECURITYID";
    public static final String SHARE_EMAIL_KEY = "DEFAULT_SHARE_EMAIL";
    /**
     * The value starts with DEFAULT_PSHARE_, unlike its DEFAULT_SHARE_ neighbours.
     */
    public static final String SHARE_IDENTITY_CARD_KEY = "DEFAULT_PSHARE_IDENTITYCARD";
    public static final String SHARE_REAL_NAME_KEY = "DEFAULT_SHARE_REALNAME";
    public static final String SHARE_MOBILE_KEY = "DEFAULT_SHARE_MOBILE";
    public static final String SHARE_AVATAR_KEY = "DEFAULT_SHARE_AVATAR";

    public static final String SHARE_HEIGHT_KEY = "DEFAULT_SHARE_HEIGHT";
    public static final String SHARE_WEIGHT_KEY = "DEFAULT_SHARE_WEIGHT";
    /**
     * The value is spelled CATRGORYID, so a retyped "CATEGORYID" key would not match it.
     */
    public static final String SHARE_CATEGORY_ID_KEY = "DEFAULT_SHARE_CATRGORYID";//存放常去挂科室Id
    /**
     * The value ends with a space, which is part of the key; trimming it would lose the stored
     * flag.
     */
    public static final String SHARE_IS_SEARCH_KEY = "DEFAULT_SHARE_ISSEACH ";//存放是否在搜索医院页面
    public static final String SHARE_KEYWORD_KEY = "DEFAULT_SHARE_KEYWORD";//存放搜索医院关键词
    /* 存放微群群数量Key */
    public static final String SHARE_GROUP_NUMBER_KEY = "DEFAULT_SHARE_GROUP_NUMBER";

    public static final String SHARE_GROUP_COLLECT_KEY = "DEFAULT_SHARE_GROUP_COLLECT";

    public static final String SHARE_GROUP_POINT_KEY = "DEFAULT_SHARE_GROUP_POINT";

    /**
     * intent传递数据key
     */

    public static final String CONTENT_KEY = "content";
    public static final String HAS_NEW_KEY = "hasNew";
    public static final String FORCE_KEY = "force";
    public static final String URL_KEY = "url";
    public static final String HIGH_PRESS_KEY = "HIGH_PRESS";
    public static final String LOW_PRESS_KEY = "LOW_PRESS";
    /**
     * The extra key is spelled PLUSE_VALUE, so sender and receiver both have to use this constant.
     */
    public static final String PULSE_VALUE_KEY = "PLUSE_VALUE";
    public static final String TYPE_KEY = "TYPE";
    public static final String SUGAR_FAN_KEY = "SUGAR_FAN";
    /**
     * The value reads SUGAR_EMTEY, not SUGAR_EMPTY.
     */
    public static final String SUGAR_EMPTY_KEY = "SUGAR_EMTEY";
    public static final String FIRST_KEY = "FIRST";
    public static final String OXYGEN_KEY = "OXYGEN";

    public static final String PLAN_PREFERENCES = "kyun_health_plan_preferences";
    public static final String PR_KEY = "PR";
    public static final String PI_KEY = "PI";
    public static final String UA_KEY = "UA";

    public static final String BP_ADDRESS_PREF = "shared_pre_ser_BP_address";
    public static final String FIRST_LOGIN_TIME_PREF = "app_first_logined_time";
    public static final String REFRESH_LOGIN_PREF = "is_refresh_logined";
    public static final String REMINDED_PREF = "is_reminded";
    public static final String REMINDED_PRIVACY_PREF = "is_reminded_privacy";
    public static final String LAST_RECORD_VERSION_PREF = "last_record_version";
    public static final String REFRESHED_ACCOUNT_PREF = "is_refreshed_account";
    public static final String CLING_STATE_PREF = "cling_state";
    public static final String CLING_ID_PREF = "cling_id";

    public static final String RECIPE_STATE_CHANGED_PREF = "recipe_state_changed";

    public static final String CLING_STATE_PREFERENCES = "kyun_health_cling_state";
    public static final String CLING_ID_PREFERENCES = "kyun_health_cling_id";
    public static final String PLAN_LOG_PREFERENCES = "kyun_health_plan_log_preferences";
    /**
     * The prefix here is kun_health_, while the other preference names use kyun_health_, so they
     * name different stores.
     */
    public static final String APP_INFO_PREFERENCES = "kun_health_app_info";

    public static final String LOGIN_NAME_KEY = "shared_login_name";
    public static final String LOGIN_ID_KEY = "shared_login_id";
    /**
     * The stored key ends in passwed and has to stay that way for earlier saved values to be read
     * back.
     */
    public static final String LOGIN_PASSWORD_KEY = "shared_login_passwed";
    public static final String LOGIN_NICK_NAME_KEY = "shared_login_nick_name";
    public static final String LOGIN_OAUTH_KEY = "shared_login_oauth_login";
    public static final String DEFAULT_HEART_RATE_KEY = "DEFAULT_HEART_RATE";
    public static final String SHARED_ECG_KEY = "SHARED_ECG";
    public static final String LOGIN_BASIC_INFO_KEY = "shared_login_basic_info";
    public static final String REFRESH_EVERY_DAY_KEY = "shared_refresh_every_day";
    public static final String USER_SEX_KEY = "shared_user_sex";
    public static final String USER_BIRTHDAY_KEY = "shared_user_birthday";
    public static final String DIFFER_DEVICE_BIND_STATE_KEY = "shared_pre_ser_differ_device_is_bind_state";
    //用来记录用户连续登陆天数的sharedPreferences key
    public static final String LOGIN_POINT_KEY = "shared_pre_login_point";
    public static final String EXTRA_POINT_KEY = "shared_pre_chq_point";
    //用来控制是否刷新健康管理计划的sharedPreferences key
    public static final String REFRESH_HEALTH_PLAN_KEY = "refresh_health_plan";
    //用来记录手环蓝牙地址的sharedPreferences key
    public static final String FITBAND_ADDRESS_KEY = "shared_pre_ser_fitband_address";
    //用来记录运动目标的sharedPreferences key
    public static final String GOAL_RUN_KEY = "shared_pre_ser_goal_run";
    //用来记录睡眠目标的sharedPreferences key
    public static final String GOAL_SLEEP_KEY = "shared_pre_ser_goal_sleep";
    //用来记录启动页广告的时间间隔
    public static final String SPLASH_INTERVAL_KEY = "shared_pre_ser_splash_interval";
    //私人健康管理
    public static final String PRIVATE_HEALTH_MANAGER_KEY = "shared_pre_ser_private_health_manager";
    //pillow
    public static String PILLOW_BLE_MAC = "pillow_ble_mac";
    /**
     * From PILLOW_BLE_MAC down, the fields are static but not final: any code can reassign them at
     * runtime and every later reader sees the change. They are also not compile-time constants, so
     * they cannot be used as switch case labels.
     */
    public static String PILLOW_PRODUCT_UID = "pillow_product_uid";
    public static String PILLOW_FIRMWARE_LATEST = "pillow_firmware_version_latest";
    public static String PILLOW_FIRMWARE_LOCAL = "pillow_firmware_version_local";

    //乐心体脂称设备sharedPreferences key
    public static String FAT_NAME = "fat_name";
    public static String FAT_DEVICE_ID = "fat_device_id";

    public static String LS_FIT_NAME = "LSFit";
    public static String RY_FIT_NAME = "RyFit";
    public static String B2_SERIAL_NUMBER = "B2_SN";
    public static String CLING_DEVICE_NAME = "CLING";

    //ZIVA
    public static String LS_ZIVA_NAME = "LS_ZIVA";
    public static String LS_ZIVA_MAC_ADDRESS = "LS_ZIVA_MAC";

    //FITBAND
    public static String FITBAND_NAME = "FITBAND";

    /**
     * A mutable process-wide slot that starts null; readers must handle null, and it is empty
     * again after the process restarts because nothing here saves it.
     */
    public static LsDeviceInfo LS_DEVICE_INFO = null;
}
