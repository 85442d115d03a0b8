/*
 * Holds the app's network settings in static fields: base hosts read once from the health.server
 * system property, relative endpoint paths, full page addresses, and the shared request headers.
 * Everything except HEADERS is fixed during class initialization. HEADERS is a single mutable map:
 * setAuthHeaders fills it explicitly, and getHeaders fills it lazily from the application object
 * when no auth code is stored. Chart and survey addresses are concatenated from WEB_HOST in
 * declaration order, so WEB_HOST must be initialized before them. Paths carry no host of their
 * own.
 */
package com.quanelin.android.health;

import android.os.Build;
import android.text.TextUtils;

import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class ApiConfig {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Reads the health.server property once, at class load, so later changes to the property have
     * no effect. When the property is set, WEB_HOST, STATIC_HOST and API_BASE_URL all derive from
     * that one value. The separate default for the static host therefore applies only when the
     * property is absent.
     */
    public static final String WEB_HOST = System.getProperty("health.server", "https://www.careapp.example");

    public static final String STATIC_HOST = System.getProperty("health.server", "https://s.careapp.example");

    /**
     * Uses the same property with "/api" appended: a property value H yields H/api. Without the
     * property, the default web host gains the suffix.
     */
    public static final String API_BASE_URL = System.getProperty("health.server", "https://www.careapp.example") + "/api";

    public static final String WECHAT_MINI_APP_ID = "YOUR_WECHAT_MINI_APP_ID";

    public static final String APP_TAG = "careapphealth";

    /**
     * DebugLog.enabled is read once at initialization: 30 * 1000 = 30000 ms when true, 10 * 1000 =
     * 10000 ms otherwise. Toggling the flag afterwards does not change this value.
     */
    public static final int TIMEOUT_MS = DebugLog.enabled ? 30 * 1000 : 10 * 1000;

    public static final String KEY_WELCOMED = "IS_WELCOMED";

    /**
     * These header names are the map keys that setAuthHeaders and getHeaders both write under, so
     * renaming one changes the key stored in HEADERS for every caller.
     */
    public static final String KEY_AUTH_CODE = "AuthCode";

    public static final String KEY_DEVICE_MODEL = "deviceModel";

    /**
     * One non-final map shared by every caller. getHeaders hands out this same instance, so
     * entries written here or by callers are visible to all later readers.
     */
    public static Map<String, String> HEADERS = new HashMap<>();

    /**
     * Overwrites both header entries, replacing any earlier values. The device string joins model,
     * SDK level and the given version: model M, SDK 30 and version 5.3.8 give "M Android30
     * v5.3.8". A null or empty authCode stored here is later replaced by the getHeaders fallback,
     * because that check treats null and empty alike.
     */
    public static void setAuthHeaders(String authCode, String appVersionStr) {
        HEADERS.put(KEY_AUTH_CODE, authCode);
        HEADERS.put(KEY_DEVICE_MODEL, Build.MODEL
                + " Android" + Build.VERSION.SDK_INT + " v" + appVersionStr);
    }

    /**
     * Returns the shared map after making sure an auth code is present. When the stored code is
     * null or empty, both entries are refilled from the application instance, using its password
     * and the installed version name. Otherwise the map is returned untouched, so values set
     * through setAuthHeaders take precedence. If the fallback itself yields an empty value, the
     * refill repeats on every call.
     */
    public static Map<String, String> getHeaders() {
        if (TextUtils.isEmpty(HEADERS.get(KEY_AUTH_CODE))) {
            HEADERS.put(KEY_AUTH_CODE, KYunHealthApplication.getInstance().getPassword());
            HEADERS.put(KEY_DEVICE_MODEL, Build.MODEL
                    + " Android" + Build.VERSION.SDK_INT + " v" + AppUtils.getVersionName(KYunHealthApplication.getInstance()));
        }
        // Callers receive the live map, not a copy, so any edit they make changes the headers seen
        // by every later caller.
        return HEADERS;
    }

    /**
     * Paths that end in a slash are prefixes: the next segment is appended directly after them,
     * with no separator needed.
     */
    public static final String PATH_SPLASH = "/splash/";

    public static final String PATH_VERSION_USER = "/version/jkhnUser/";

    public static final String PATH_OPEN_CONNECT = "/user/openConnect";

    public static final String PATH_LOGIN_ID_CARD = "/user/login/Idcard";

    public static final String PATH_LOGIN = "/user/login";

    public static final String PATH_USER = "/user";

    public static final String PATH_SMS_SEND = "/sms/send";

    public static final String PATH_PASSWORD_NEW = "/user/password/new";

    public static final String PATH_HOME_NEW = "/home/new/";

    public static final String PATH_HOME_NEW_FROM_ST = "/home/newFromST/";

    public static final String PATH_HOME_MENTAL_TEST = "/home/mentalTest/";

    public static final String PATH_EVERY_DAY = "/everyDay/";

    public static final String PATH_HOME_EVALUATION = "/home/evaluation/";

    /**
     * Fixed absolute addresses like this one do not follow the health.server property, unlike the
     * addresses built from WEB_HOST.
     */
    public static final String URL_SERVICE_TERMS = "http://www.careapp.example/pages/user/jiankanghenanmobileServiceTerms.html";

    public static final String URL_PRIVACY_POLICY = "http://www.careapp.example/pages/user/jkhnmobile_privacy_policies.html";

    public static final String URL_HELP_ARTICLE_5 = "http://cms.careapp.example/front/help/article/5";

    public static final String URL_HELP_ARTICLE_6 = "http://cms.careapp.example/front/help/article/6";

    /**
     * Holds exactly the same address as URL_HELP_ARTICLE_6.
     */
    public static final String URL_HELP_ARTICLE_6_ALT = "http://cms.careapp.example/front/help/article/6";

    public static final String URL_HELP_ARTICLE_3 = "http://cms.careapp.example/front/help/article/3";

    public static final String URL_HELP_ARTICLE_4 = "http://cms.careapp.example/front/help/article/4";

    public static final String URL_HELP_ARTICLE_2 = "http://cms.careapp.example/front/help/article/2";

    public static final String URL_HELP_ARTICLE_1 = "http://cms.careapp.example/front/help/article/1";

    public static final String PATH_DEVICE_BOUND = "/device/bound/";

    public static final String PATH_DEVICE_BINDING = "/device/binding/";

    public static final String PATH_HOME_DETECTION = "/home/detection/";

    public static final String URL_KNOWLEDGE_07005 = "http://www.careapp.example/pages/html/knowledge/other/07005.html";

    //血脂图表
    public static final String URL_CHART_BLOOD_LIPID_DAY = ApiConfig.WEB_HOST + "/charts/bloodLipidDay.html?userId=";
    /**
     * These addresses are built by concatenation during static initialization. A qualified
     * reference to ApiConfig.WEB_HOST compiles even above its declaration, but there it would read
     * null, so these must stay below WEB_HOST. Each ends in "?userId=" so the user id is appended
     * as the value: WEB_HOST H and id 42 give H/charts/bloodLipidWeek.html?userId=42.
     */
    public static final String URL_CHART_BLOOD_LIPID_WEEK = ApiConfig.WEB_HOST + "/charts/bloodLipidWeek.html?userId=";
    public static final String URL_CHART_BLOOD_LIPID_MONTH = ApiConfig.WEB_HOST + "/charts/bloodLipidMonth.html?userId=";

    //血压图表
    public static final String URL_CHART_BLOOD_PRESSURE_DAY = ApiConfig.WEB_HOST + "/charts/bloodPressDay.html?userId=";
    public static final String URL_CHART_BLOOD_PRESSURE_WEEK = ApiConfig.WEB_HOST + "/charts/bloodPressWeek.html?userId=";
    public static final String URL_CHART_BLOOD_PRESSURE_MONTH = ApiConfig.WEB_HOST + "/charts/bloodPressMonth.html?userId=";

    //血糖图表
    public static final String URL_CHART_BLOOD_SUGAR_DAY = ApiConfig.WEB_HOST + "/charts/bloodSugarDay.html?userId=";
    public static final String URL_CHART_BLOOD_SUGAR_WEEK = ApiConfig.WEB_HOST + "/charts/bloodSugarWeek.html?userId=";
    public static final String URL_CHART_BLOOD_SUGAR_MONTH = ApiConfig.WEB_HOST + "/charts/bloodSugarMonth.html?userId=";

    //血氧图表
    public static final String URL_CHART_BLOOD_OXYGEN_DAY = ApiConfig.WEB_HOST + "/charts/bloodOxygenDay.html?userId=";
    public static final String URL_CHART_BLOOD_OXYGEN_WEEK = ApiConfig.WEB_HOST + "/charts/bloodOxygenWeek.html?userId=";
    public static final String URL_CHART_BLOOD_OXYGEN_MONTH = ApiConfig.WEB_HOST + "/charts/bloodOxygenMonth.html?userId=";

    //尿酸图表
    public static final String URL_CHART_URIC_ACID_DAY = ApiConfig.WEB_HOST + "/charts/uricAcidDay.html?userId=";
    public static final String URL_CHART_URIC_ACID_WEEK = ApiConfig.WEB_HOST + "/charts/uricAcidWeek.html?userId=";
    public static final String URL_CHART_URIC_ACID_MONTH = ApiConfig.WEB_HOST + "/charts/uricAcidMonth.html?userId=";

    //腰围图表
    public static final String URL_CHART_WAISTLINE_DAY = ApiConfig.WEB_HOST + "/charts/waistlineDay.html?userId=";
    public static final String URL_CHART_WAISTLINE_WEEK = ApiConfig.WEB_HOST + "/charts/waistlineWeek.html?userId=";
    public static final String URL_CHART_WAISTLINE_MONTH = ApiConfig.WEB_HOST + "/charts/waistlineMonth.html?userId=";

    //体温图表
    public static final String URL_CHART_TEMPERATURE_DAY = ApiConfig.WEB_HOST + "/charts/temperatureDay.html?userId=";
    public static final String URL_CHART_TEMPERATURE_WEEK = ApiConfig.WEB_HOST + "/charts/temperatureWeek.html?userId=";
    public static final String URL_CHART_TEMPERATURE_MONTH = ApiConfig.WEB_HOST + "/charts/temperatureMonth.html?userId=";

    //体重图表
    public static final String URL_CHART_DAY_WEIGHT_1 = ApiConfig.WEB_HOST + "/charts/dayWeight1.html?userId=";
    /**
     * Weight pages come in ten numbered variants for each of day, week and month. A second series
     * of five, named weightDay/Week/MonthN, is declared further down.
     */
    public static final String URL_CHART_DAY_WEIGHT_2 = ApiConfig.WEB_HOST + "/charts/dayWeight2.html?userId=";
    public static final String URL_CHART_DAY_WEIGHT_3 = ApiConfig.WEB_HOST + "/charts/dayWeight3.html?userId=";
    public static final String URL_CHART_DAY_WEIGHT_4 = ApiConfig.WEB_HOST + "/charts/dayWeight4.html?userId=";
    public static final String URL_CHART_DAY_WEIGHT_5 = ApiConfig.WEB_HOST + "/charts/dayWeight5.html?userId=";
    public static final String URL_CHART_DAY_WEIGHT_6 = ApiConfig.WEB_HOST + "/charts/dayWeight6.html?userId=";
    public static final String URL_CHART_DAY_WEIGHT_7 = ApiConfig.WEB_HOST + "/charts/dayWeight7.html?userId=";
    public static final String URL_CHART_DAY_WEIGHT_8 = ApiConfig.WEB_HOST + "/charts/dayWeight8.html?userId=";
    public static final String URL_CHART_DAY_WEIGHT_9 = ApiConfig.WEB_HOST + "/charts/dayWeight9.html?userId=";
    public static final String URL_CHART_DAY_WEIGHT_10 = ApiConfig.WEB_HOST + "/charts/dayWeight10.html?userId=";

    //体重
    public static final String URL_CHART_WEEK_WEIGHT_1 = ApiConfig.WEB_HOST + "/charts/weekWeight1.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_2 = ApiConfig.WEB_HOST + "/charts/weekWeight2.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_3 = ApiConfig.WEB_HOST + "/charts/weekWeight3.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_4 = ApiConfig.WEB_HOST + "/charts/weekWeight4.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_5 = ApiConfig.WEB_HOST + "/charts/weekWeight5.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_6 = ApiConfig.WEB_HOST + "/charts/weekWeight6.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_7 = ApiConfig.WEB_HOST + "/charts/weekWeight7.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_8 = ApiConfig.WEB_HOST + "/charts/weekWeight8.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_9 = ApiConfig.WEB_HOST + "/charts/weekWeight9.html?userId=";
    public static final String URL_CHART_WEEK_WEIGHT_10 = ApiConfig.WEB_HOST + "/charts/weekWeight10.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_1 = ApiConfig.WEB_HOST + "/charts/monthWeight1.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_2 = ApiConfig.WEB_HOST + "/charts/monthWeight2.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_3 = ApiConfig.WEB_HOST + "/charts/monthWeight3.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_4 = ApiConfig.WEB_HOST + "/charts/monthWeight4.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_5 = ApiConfig.WEB_HOST + "/charts/monthWeight5.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_6 = ApiConfig.WEB_HOST + "/charts/monthWeight6.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_7 = ApiConfig.WEB_HOST + "/charts/monthWeight7.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_8 = ApiConfig.WEB_HOST + "/charts/monthWeight8.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_9 = ApiConfig.WEB_HOST + "/charts/monthWeight9.html?userId=";
    public static final String URL_CHART_MONTH_WEIGHT_10 = ApiConfig.WEB_HOST + "/charts/monthWeight10.html?userId=";
    /**
     * This second series interleaves day, week and month for each number, rather than grouping by
     * period as the lists above do.
     */
    public static final String URL_CHART_WEIGHT_DAY_1 = ApiConfig.WEB_HOST + "/charts/weightDay1.html?userId=";
    public static final String URL_CHART_WEIGHT_WEEK_1 = ApiConfig.WEB_HOST + "/charts/weightWeek1.html?userId=";
    public static final String URL_CHART_WEIGHT_MONTH_1 = ApiConfig.WEB_HOST + "/charts/weightMonth1.html?userId=";
    public static final String URL_CHART_WEIGHT_DAY_2 = ApiConfig.WEB_HOST + "/charts/weightDay2.html?userId=";
    public static final String URL_CHART_WEIGHT_WEEK_2 = ApiConfig.WEB_HOST + "/charts/weightWeek2.html?userId=";
    public static final String URL_CHART_WEIGHT_MONTH_2 = ApiConfig.WEB_HOST + "/charts/weightMonth2.html?userId=";
    public static final String URL_CHART_WEIGHT_DAY_3 = ApiConfig.WEB_HOST + "/charts/weightDay3.html?userId=";
    public static final String URL_CHART_WEIGHT_WEEK_3 = ApiConfig.WEB_HOST + "/charts/weightWeek3.html?userId=";
    public static final String URL_CHART_WEIGHT_MONTH_3 = ApiConfig.WEB_HOST + "/charts/weightMonth3.html?userId=";
    public static final String URL_CHART_WEIGHT_DAY_4 = ApiConfig.WEB_HOST + "/charts/weightDay4.html?userId=";
    public static final String URL_CHART_WEIGHT_WEEK_4 = ApiConfig.WEB_HOST + "/charts/weightWeek4.html?userId=";
    public static final String URL_CHART_WEIGHT_MONTH_4 = ApiConfig.WEB_HOST + "/charts/weightMonth4.html?userId=";
    public static final String URL_CHART_WEIGHT_DAY_5 = ApiConfig.WEB_HOST + "/charts/weightDay5.html?userId=";
    public static final String URL_CHART_WEIGHT_WEEK_5 = ApiConfig.WEB_HOST + "/charts/weightWeek5.html?userId=";
    public static final String URL_CHART_WEIGHT_MONTH_5 = ApiConfig.WEB_HOST + "/charts/weightMonth5.html?userId=";

    //睡眠
    public static final String URL_CHART_SLEEP_DAY = ApiConfig.WEB_HOST + "/charts/sleepDay.html?userId=";
    public static final String URL_CHART_SLEEP_WEEK = ApiConfig.WEB_HOST + "/charts/sleepWeek.html?userId=";
    public static final String URL_CHART_SLEEP_MONTH = ApiConfig.WEB_HOST + "/charts/sleepMonth.html?userId=";

    //运动
    public static final String URL_CHART_SPORT_DAY = ApiConfig.WEB_HOST + "/charts/sportDay.html?userId=";
    public static final String URL_CHART_SPORT_WEEK = ApiConfig.WEB_HOST + "/charts/sportWeek.html?userId=";
    public static final String URL_CHART_SPORT_MONTH = ApiConfig.WEB_HOST + "/charts/sportMonth.html?userId=";

    //心率
    public static final String URL_CHART_HEART_RATE = ApiConfig.WEB_HOST + "/charts/heartRate.html?userId=";
    /**
     * Heart-rate pages have no day, week and month split, unlike the other chart groups.
     */
    public static final String URL_CHART_SLEEP_HEART_RATE = ApiConfig.WEB_HOST + "/charts/sleepHeartRate.html?userId=";
    public static final String URL_CHART_HEART_RATE_LITE = ApiConfig.WEB_HOST + "/charts/heartRateLite.html?userId=";

    //HBA1C
    public static final String URL_CHART_HBA1C_DAY = ApiConfig.WEB_HOST + "/charts/hbA1cDay.html?userId=";
    public static final String URL_CHART_HBA1C_WEEK = ApiConfig.WEB_HOST + "/charts/hbA1cWeek.html?userId=";
    public static final String URL_CHART_HBA1C_MONTH = ApiConfig.WEB_HOST + "/charts/hbA1cMonth.html?userId=";

    public static final String URL_HELP_ARTICLE_11 = "http://cms.careapp.example/front/help/article/11";
    public static final String URL_HELP_ARTICLE_12 = "http://cms.careapp.example/front/help/article/12";
    public static final String URL_HELP_ARTICLE_13 = "http://cms.careapp.example/front/help/article/13";
    public static final String URL_HELP_ARTICLE_14 = "http://cms.careapp.example/front/help/article/14";
    /**
     * The only help article here that uses https; the other help articles use http.
     */
    public static final String URL_HELP_ARTICLE_15 = "https://cms.careapp.example/front/help/article/15";

    public static final String URL_CARE_PROCESS = "http://www.careapp.example/pages/html/care/careprocess.html";

    public static final String URL_HELP_ARTICLE_10 = "http://cms.careapp.example/front/help/article/10";

    public static final String PATH_DEVICE_REMIND = "/device/remind";

    public static final String PATH_HBA1C = "/hbA1c";
    public static final String PATH_BLOOD_SUGAR_DEVICE = "/bloodSugar/device";
    /**
     * A measurement's device and manual variants are separate endpoints, distinguished only by the
     * last path segment.
     */
    public static final String PATH_BLOOD_SUGAR_MANUAL = "/bloodSugar/manual";
    public static final String PATH_NEWS = "/discovery/news/";
    public static final String PATH_NEWS_TYPE = "/discovery/news/type";
    public static final String PATH_DISCOVERY = "/discovery";
    public static final String PATH_RECIPE = "/discovery/recipe";
    public static final String PATH_RECIPE_SEARCH = "/discovery/recipe/search";
    public static final String PATH_RECIPE_SUGGEST = "/discovery/recipe/suggest";
    public static final String PATH_RECIPE_CATEGORY = "/discovery/recipe/category";
    /**
     * Collect and cancel paths end with a slash so the item segment can be appended; the
     * isCollected check has no trailing slash.
     */
    public static final String PATH_NEWS_COLLECT = "/discovery/news/collect/";
    public static final String PATH_NEWS_IS_COLLECTED = "/discovery/news/isCollected";
    public static final String PATH_NEWS_COLLECT_CANCEL = "/discovery/news/collect/cancel/";
    /**
     * Recipe favourites appear under two prefixes: these paths under /discovery/recipe, and the
     * list and cancel paths further down under /recipe alone.
     */
    public static final String PATH_RECIPE_COLLECT = "/discovery/recipe/collect/";
    public static final String PATH_RECIPE_IS_COLLECTED = "/discovery/recipe/isCollected";
    public static final String PATH_RECIPE_COLLECT_CANCEL = "/discovery/recipe/collect/cancel/";

    public static final String PATH_WEIGHT_DEVICE = "/weight/device";

    public static final String PATH_BLOOD_PRESSURE_DEVICE = "/bloodPressure/device";
    public static final String PATH_BLOOD_PRESSURE_MANUAL = "/bloodPressure/manual";

    public static final String PATH_VIP_IS_VIP = "/rest/vip/isVipNew";

    //拉取所有私人医生列表
    public static final String PATH_PRIVATE_DOCTOR_LIST = "/rest/doctor/privateDoctorList";

    public static final String PATH_PRIVATE_DOCTOR_HX_INFO = "/rest/doctor/getPrivateDoctorHxInfo";

    //线下报告
    public static final String PATH_PHYSICAL_REPORT = "/report/physical";

    //生成线下报告
    public static final String PATH_PHYSICAL_CHECK = "/report/physical/check";

    //删除线下报告
    public static final String PATH_PHYSICAL_DELETE = "/report/physical/delete/";

    //新闻收藏合集
    public static final String PATH_NEWS_COLLECT_LIST = "/discovery/news/collect";

    //食谱收藏合集
    public static final String PATH_RECIPE_COLLECT_LIST = "/recipe/collect";

    //取消食谱收藏
    public static final String PATH_RECIPE_COLLECT_CANCEL_PREFIX = "/recipe/collect/cancel/";

    public static final String PATH_MEDICAL_RECORD_LIST = "/rest/medicalRecord/list";

    /**
     * Unlike the chart pages, this address uses the unqualified WEB_HOST. The compiler allows that
     * only below the declaration of WEB_HOST.
     */
    public static final String URL_RECIPE_INDEX = WEB_HOST + "/sys/recipe/index?userId=";

    public static final String PATH_FOLLOWUP_LIST_FILLED = "/rest/followup/listFilled";

    /**
     * Ends in a bare "?", so the caller supplies the whole query string: appending k=v yields
     * .../reservation/home.html?k=v.
     */
    public static final String URL_RESERVATION_HOME = ApiConfig.WEB_HOST + "/reservation/home.html?";

    public static final String PATH_USER_CANCEL = "/user/cancle";

    public static final String PATH_HEART_RATE_HISTORY = "/heartRate/history";

    public static final String URL_SELF_TEST_SURVEY = WEB_HOST + "/survey/self-test/survey.html?userId=";
    public static final String URL_SELF_TEST_ITEM_LIST = WEB_HOST + "/survey/self-test/itemList.html?userId=";
    /**
     * Like the reservation page, this ends in "?" with no parameter name. The two survey addresses
     * above it instead pre-fill "userId=".
     */
    public static final String URL_SELF_TEST_PHY_NOTICE = WEB_HOST + "/survey/self-test/phyNotice.html?";


    //CHAT

    public static final String PATH_CHAT_HISTORY = "/rest/sendMessage/chatHistory";
    public static final String PATH_CHAT_CHECK_ERROR = "/rest/sendMessage/checkError";
    public static final String PATH_CHAT_SEND = "/rest/sendMessage/send";

    public static final String PATH_WRISTBAND = "/device/wristband";

    public static final String PATH_DEVICE_CLOCK = "/device/clock";
    public static final String PATH_DEVICE_REMOVE_CLOCK = "/device/removeClock";
    public static final String PATH_DEVICE_EDIT_REMIND = "/device/editRemind";

    public static final String PATH_DEVICE_CLOCK_LIST = "/device/clockList";

    public static final String PATH_DEVICE_SIT_REMIND = "/device/sitRemind";
    public static final String PATH_DEVICE_SIT_DATA = "/device/sitData";

    public static final String PATH_ECG_DEVICE = "/ecg/device";
    public static final String PATH_ECG_HISTORY = "/ecg/history";
    public static final String PATH_ECG_HISTORY_DELETE = "/ecg/history/delete/";

    /**
     * These two addresses name a fixed host and port (setting health.server), independent of API_BASE_URL and WEB_HOST.
     */
    public static final String URL_ALCOHOL_OTHER_VERSION = System.getProperty("health.server", "http://203.0.113.35:42003") + "/alcohol/data/otherversion";
    /**
     * Both alcohol addresses also read the health.server property. When the property is set, they
     * resolve to the same host as WEB_HOST; only their fallback differs, and that fallback
     * includes an explicit port.
     */
    public static final String URL_ALCOHOL_DOWNLOAD_OTHER = System.getProperty("health.server", "http://203.0.113.35:42003") + "/alcohol/data/downloadother";

    //枕头
    public static final String PATH_PILLOW_UPLOAD = "/pillow/upload";
    public static final String PATH_PILLOW_HISTORY = "/pillow/history";
    /**
     * Despite the URL_ prefix, these are relative paths with no host. Their query parameter is
     * appUserId rather than userId.
     */
    public static final String URL_PILLOW_STATS_DAY = "/pillow/pillowDataStatisticsDay.html?appUserId=";
    public static final String URL_PILLOW_STATS_WEEK = "/pillow/pillowDataStatisticsWeek.html?appUserId=";
    public static final String URL_PILLOW_STATS_MONTH = "/pillow/pillowDataStatisticsMonth.html?appUserId=";

}
