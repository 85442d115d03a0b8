package com.tortavia.clingsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.database.DbTableBase;
import com.tortavia.clingsdk.model.ClingBleAlarmConnectionModel;
import com.tortavia.clingsdk.model.ClingStrideModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.SportsType;
import com.tortavia.clingsdk.model.TimeActivityModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * The SDK's shared helpers: map readers, the app context, mode flags, the device-type table and
 * its feature predicates, day totals kept from minute data, and small file, text and bitmap tools.
 */
public class SdkUtils {
    private static final String TAG = SdkUtils.class.getSimpleName();

    public static final String ACTION_DATA_CHANGED = "com.tortavia.clingsdk.ACTION_DATA_CHANGED";
    public static final String ACTION_PROFILE_CHANGED = "com.tortavia.clingsdk.ACTION_PROFILE_CHANGED";

    // ------------------------------------------------------------------------
    // Modes. The app runs the SDK in custom mode: no Cling account, the app's own backend keeps
    // the data, so the device is bound and unbound locally (offline, legacy unbind).
    // ------------------------------------------------------------------------
    public static boolean sdkMode = false;
    /**
     * Separate from sdkMode; setting one never sets the other.
     */
    public static boolean isSdkMode = false;
    public static boolean customMode = false;
    public static boolean enterpriseMode = false;
    public static boolean sdkInitialized = false;
    /**
     * Offline by default, so isSyncEnabled, isAlertEnabled and isForceUpgradeCheck read false
     * until this is cleared.
     */
    public static boolean isOfflineMode = true;
    public static boolean isLegacyUnbind = true;
    public static boolean useSdkUserId = false;
    public static boolean scanEnabled = false;
    public static boolean testHost = false;
    public static boolean isRelease = true;

    private static Context appContext;
    /**
     * Name and feature lookups made before setDeviceType use CLING_DEVICE_TYPE_ALL.
     */
    private static int deviceType = ClingSdk.CLING_DEVICE_TYPE_ALL;
    private static int bindingState;
    private static int callState;
    private static int alarmTimeout;
    private static final List<DbTableBase> tables = new ArrayList<>();

    // Advertised name of each device type (manufacturer id 1..16); 17 takes all of them, 18 any
    // device.
    private static final String[] MANUFACTURER_NAMES = {"", "CLING", "CLING B1", "CLING B2", "CLING B3",
            "CLING B4", "CLING HR", "PACE", "CLING UV", "CLING VOC", "CLING GOGPS", "CLING BP",
            "CLING T1", "CLING T2", "CLING T3", "CLING T4", "CLING T5", "CLING", ""};

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 4 to 32 letters, digits or underscores: abc fails, abc_1 passes.
     */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]{4,32}$");

    // ------------------------------------------------------------------------
    // Map readers: a missing key, a null map or an unreadable value reads as 0 (null for
    // strings, maps and lists).
    // ------------------------------------------------------------------------
    public static Number getNumber(Map<String, Object> map, String key) {
        Object v = map != null ? map.get(key) : null;
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            // true reads as 1, false as 0.
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                // Strings parse as doubles, so 12.7 read through getInt gives 12; text that is not
                // a number gives 0.
                return Double.valueOf(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Never null: an absent key boxes 0.
     */
    public static Integer getInt(Map<String, Object> map, String key) {
        return getNumber(map, key).intValue();
    }

    public static Integer getInteger(Map<String, Object> map, String key) {
        return getNumber(map, key).intValue();
    }

    public static Long getLong(Map<String, Object> map, String key) {
        return getNumber(map, key).longValue();
    }

    public static Float getFloat(Map<String, Object> map, String key) {
        return getNumber(map, key).floatValue();
    }

    public static int getIntValue(Map<String, Object> map, String key) {
        return getNumber(map, key).intValue();
    }

    public static long getLongValue(Map<String, Object> map, String key) {
        return getNumber(map, key).longValue();
    }

    public static double getDoubleValue(Map<String, Object> map, String key) {
        return getNumber(map, key).doubleValue();
    }

    public static String getString(Map<String, Object> map, String key) {
        Object v = map != null ? map.get(key) : null;
        // Any non-null value becomes text: an Integer 5 reads as 5, a Double 5.0 as 5.0.
        return v != null ? String.valueOf(v) : null;
    }

    public static String getStringValue(Map<String, Object> map, String key) {
        String s = getString(map, key);
        // Never null: an absent key reads as the empty string.
        return s != null ? s : "";
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        Object v = map != null ? map.get(key) : null;
        return v instanceof Map ? (Map<String, Object>) v : null;
    }

    public static Map<String, Object> getMapValue(Map<String, Object> map, String key) {
        return getMap(map, key);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<Map<String, Object>> getList(Map<String, Object> map, String key) {
        Object v = map != null ? map.get(key) : null;
        // An ArrayList comes back as is, so changes reach the map's own list; any other List is
        // copied.
        if (v instanceof ArrayList) {
            return (ArrayList<Map<String, Object>>) v;
        }
        return v instanceof List ? new ArrayList<>((List<Map<String, Object>>) v) : null;
    }

    public static ArrayList<Map<String, Object>> getArrayListValue(Map<String, Object> map, String key) {
        return getList(map, key);
    }

    /** A deep copy through serialization; null if the object cannot be copied. */
    public static Object deepCopy(Object src) {
        if (src == null) {
            return null;
        }
        try {
            // Needs src and everything it reaches to be Serializable; otherwise writeObject throws
            // and null is returned.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(src);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (Exception e) {
            TagLogger.logWarning(TAG, "deepCopy failed: %s", e.toString());
            return null;
        }
    }

    // ------------------------------------------------------------------------
    // Context
    // ------------------------------------------------------------------------
    public static void setAppContext(Context context) {
        if (context != null) {
            // The application context lives as long as the app, so this static field holds no
            // activity. A null argument is ignored and the earlier context kept.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    // ------------------------------------------------------------------------
    // Device-type table
    // ------------------------------------------------------------------------
    public static void setDeviceType(int type) {
        deviceType = type;
    }

    public static int getDeviceType() {
        return deviceType;
    }

    public static int getManufacturerId() {
        // Device type and manufacturer id are the same number, the index into MANUFACTURER_NAMES.
        return deviceType;
    }

    public static String getManufacturerName(int manufacturerId) {
        // Ids outside the table read as the empty string instead of throwing.
        if (manufacturerId < 0 || manufacturerId >= MANUFACTURER_NAMES.length) {
            return "";
        }
        return MANUFACTURER_NAMES[manufacturerId];
    }

    public static String getDeviceNamePrefix() {
        return getManufacturerName(deviceType);
    }

    public static String getDeviceModelPrefix() {
        return getDeviceNamePrefix();
    }

    /** The advertised name of a device: its type's prefix and the last 4 characters of its id. */
    public static String getDeviceNameByClingId(String clingId) {
        // With device type 6, ab12cd34 becomes CLING HR CD34.
        String id = normalizeClingId(clingId);
        // Ids of 4 characters or fewer are used whole; an empty id leaves a trailing space after
        // the prefix.
        if (id.length() > 4) {
            id = id.substring(id.length() - 4);
        }
        return getDeviceNamePrefix() + " " + id;
    }

    public static String normalizeClingId(String clingId) {
        // Locale.US keeps upper-casing the same whatever the phone's language, so the Turkish
        // dotted i does not change ids.
        return clingId == null ? "" : clingId.trim().toUpperCase(Locale.US);
    }

    public static void saveClingId(String clingId) {
        // A null or empty id is not saved, so the stored one stays.
        if (isNonEmpty(clingId)) {
            PrefsManager.getInstance().setClingId(clingId);
        }
    }

    // ------------------------------------------------------------------------
    // Feature predicates of the device type
    // ------------------------------------------------------------------------
    /** Data goes to the Cling cloud only when the SDK is not offline. */
    public static boolean isSyncEnabled() {
        return !isOfflineMode;
    }

    public static boolean isAlertEnabled() {
        // Alerts need both online mode and a non-release build.
        return !isOfflineMode && !isRelease;
    }

    public static boolean isUserProfileSyncEnabled() {
        return true;
    }

    /** Bands with a text screen show the caller and message text. */
    public static boolean isBandContentEnabled() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_BAND_PACE || deviceType == ClingSdk.CLING_DEVICE_TYPE_WATCH_GOGPS
                || deviceType == ClingSdk.CLING_DEVICE_TYPE_ALL;
    }

    public static boolean isCallerInfoEnabled() {
        return isBandContentEnabled();
    }

    public static boolean isNewReminderProtocol() {
        // Relies on the numeric order of device types: every type at or above BAND_PACE counts as
        // new.
        return deviceType >= ClingSdk.CLING_DEVICE_TYPE_BAND_PACE;
    }

    public static boolean isGoGpsSupported() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_WATCH_GOGPS;
    }

    public static boolean isDiskFormatEnabled() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_WATCH_GOGPS;
    }

    public static boolean isForceUpgradeCheck() {
        return !isOfflineMode;
    }

    /** The first bands count distance in units of 8 and 2 metres. */
    public static boolean isDistanceMultiply8() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_WATCH_1;
    }

    public static boolean isDistanceMultiply2() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_BAND_1;
    }

    public static boolean isBeltModel() {
        return false;
    }

    public static boolean supportsUv() {
        // Raw ids: 8 is CLING UV, 9 CLING VOC and 11 CLING BP in MANUFACTURER_NAMES.
        return deviceType == 8;
    }

    public static boolean supportsVoc() {
        return deviceType == 9;
    }

    public static boolean isVocAlcoholSupported() {
        return supportsVoc();
    }

    public static boolean isRainflowerDevice() {
        return false;
    }

    public static boolean isBloodPressureDevice() {
        return deviceType == 11;
    }

    public static boolean isSkinTempHiddenDevice() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_BAND_PACE;
    }

    public static boolean isOtherSkinTempHiddenDevice() {
        return deviceType == ClingSdk.CLING_DEVICE_TYPE_WATCH_GOGPS;
    }

    public static boolean isActivityDataHiddenDevice() {
        return false;
    }

    // ------------------------------------------------------------------------
    // Day totals, built from the minute data in the database
    // ------------------------------------------------------------------------
    /** Sums the stored minutes of the day of dayTs; null when the day has none. */
    private static DayTotalDataModel sumMinutes(long dayTs) {
        long begin = TimeUtils.getDayBeginTime(dayTs);
        // Timestamps are in seconds. The range ends 86 399 s after begin, so it covers the day's
        // last second.
        ArrayList<MinuteData> minutes = ClingDatabaseHelper.getInstance().getMinuteData(begin, begin + 24 * 3600 - 1);
        if (minutes == null || minutes.isEmpty()) {
            return null;
        }
        int cal = 0, dis = 0, ws = 0, rs = 0, sleep = 0, hrSum = 0, hrCount = 0, tempCount = 0, sport = 0, uv = 0;
        float tempSum = 0;
        for (MinuteData m : minutes) {
            cal += m.calories;
            dis += m.distance;
            ws += m.wSteps;
            rs += m.rSteps;
            sleep += m.sleepSecond;
            // A zero heart rate or skin temperature means no reading, so those minutes stay out of
            // the averages.
            if (m.heartRate > 0) {
                hrSum += m.heartRate;
                hrCount++;
            }
            if (m.skinTemperature > 0) {
                tempSum += m.skinTemperature;
                tempCount++;
            }
            // Each minute with any step adds 60 seconds of sport: 30 such minutes give 1800.
            if (m.wSteps + m.rSteps > 0) {
                sport += 60;
            }
            // UV keeps the day's highest minute, not a sum.
            uv = Math.max(uv, m.uv);
        }
        // The heart-rate average uses integer division: 70, 71 and 71 give 212 / 3 = 70.
        return new DayTotalDataModel(begin, cal, dis, hrCount > 0 ? hrSum / hrCount : 0, rs, sleep, ws, ws + rs,
                tempCount > 0 ? tempSum / tempCount : 0, 0, 0, cal, 0, sport, 0, uv, 0, 0, 0, 0, 0);
    }

    /** Builds the day's total from its minutes and stores it. */
    public static void fetchDayTotal(long dayTs) {
        // Same as getDayTotal with the result dropped.
        getDayTotal(dayTs);
    }

    public static DayTotalDataModel getDayTotal(long dayTs) {
        DayTotalDataModel total = sumMinutes(dayTs);
        // A day without minutes writes nothing, so an existing stored total is not replaced.
        if (total != null) {
            ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
            db.saveDayTotal(db.getWritableDatabase(), total);
        }
        return total;
    }

    /** The stored total of the day, else one built from its minutes, else an empty one. */
    public static DayTotalDataModel loadDayTotal(long dayTs) {
        // A stored total wins even when newer minutes exist; getDayTotal rebuilds and stores it.
        DayTotalDataModel total = ClingDatabaseHelper.getInstance().getDayTotal(dayTs);
        if (total == null) {
            // A total built here is not saved.
            total = sumMinutes(dayTs);
        }
        if (total == null) {
            // Never returns null: an empty total still carries the day's begin time.
            total = new DayTotalDataModel();
            total.mDayBeginTime = TimeUtils.getDayBeginTime(dayTs);
        }
        return total;
    }

    public static void resetDayTotal() {
        SessionState.getInstance().setDayTotalData(new DayTotalDataModel());
        // Both session totals are cleared together.
        SessionState.getInstance().dayTotalDataAlt = new DayTotalDataModel();
    }

    public static void saveDayTotalTime(long time) {
        PrefsManager.getInstance().setLong("daytotal_time", time);
    }

    public static Set<TimeActivityModel> getTimeActivities(long begin, long end, boolean manualOnly) {
        TreeSet<TimeActivityModel> set = ClingDatabaseHelper.getInstance().getSportActivitiesBetween(begin, end);
        if (set == null) {
            // A null from the database becomes an empty set, so callers never get null.
            set = new TreeSet<>();
        }
        if (manualOnly) {
            TreeSet<TimeActivityModel> manual = new TreeSet<>();
            for (TimeActivityModel a : set) {
                // Keeps sports coded from sportsType_manual_action_walk upward, minus the quiet,
                // active and unwear codes.
                if (a.miSporttype >= SportsType.sportsType_manual_action_walk && a.miSporttype != SportsType.sportsType_action_quiet
                        && a.miSporttype != SportsType.sportsType_action_active && a.miSporttype != SportsType.sportsType_action_unwear) {
                    manual.add(a);
                }
            }
            return manual;
        }
        return set;
    }

    public static void saveTimeActivity(TimeActivityModel activity) {
        if (activity != null) {
            ClingDatabaseHelper.getInstance().saveTimeActivity(activity);
        }
    }

    public static HealthIndexModel getHealthIndex(long dayTs) {
        return ClingDatabaseHelper.getInstance().getHealthIndex(dayTs);
    }

    /** The score of answer index of the health evaluation: the answer counts more at a higher grade. */
    public static int getHealthScore(int index, int grade, int answer) {
        // Grades below 1 count as 1: answer 3 scores 3 at grade 0 and 6 at grade 2.
        return answer * Math.max(grade, 1);
    }

    /** Today's running stride (cm) and step rate (steps a minute), from the running minutes. */
    public static ClingStrideModel getStrideInfo() {
        long begin = TimeUtils.getTodayBeginTime();
        ArrayList<MinuteData> minutes = ClingDatabaseHelper.getInstance().getRunningMinuteData(begin, TimeUtils.getCurrentTimeSeconds());
        if (minutes == null || minutes.isEmpty()) {
            return null;
        }
        int steps = 0, dis = 0;
        for (MinuteData m : minutes) {
            steps += m.rSteps;
            dis += m.distance;
        }
        // No running steps returns null instead of dividing by zero.
        if (steps <= 0) {
            return null;
        }
        ClingStrideModel model = new ClingStrideModel();
        // Integer steps per running minute: 1650 steps over 10 minutes gives 165.
        model.mnStepRate = steps / minutes.size();
        // Distance times 100 over steps gives centimetres when distance is in metres: 1200 over
        // 1650 steps is about 72.7.
        model.mfDistance = dis * 100f / steps;
        return model;
    }

    /** The activity type that minute data stores for a sport type: the same code. */
    public static int getActType(int sportType) {
        return sportType;
    }

    public static String getSportTypeName(int sportType) {
        return SportsType.sportTypeToString(sportType);
    }

    /** Distance in metres between two points (haversine). */
    public static float getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Mean Earth radius in metres; one degree of latitude comes to about 111 195 m.
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    public static long normalizeTimestamp(long ts) {
        // Values above 10^11 are taken as milliseconds: 1 500 000 000 000 becomes 1 500 000 000.
        return ts > 100000000000L ? ts / 1000 : ts;
    }

    public static void handleAlarmList(ArrayList<ClingBleAlarmConnectionModel> list, boolean uploaded) {
        // A null or empty list writes nothing.
        if (list != null && !list.isEmpty()) {
            ClingDatabaseHelper.getInstance().saveBleAlarmList(list, uploaded);
        }
    }

    public static void register(DbTableBase table) {
        // The list is its own lock; any reader must synchronize on it too.
        synchronized (tables) {
            tables.add(table);
        }
    }

    public static void notifyDataChanged() {
        // Broadcasts are dropped until setAppContext has run.
        if (appContext != null) {
            appContext.sendBroadcast(new Intent(ACTION_DATA_CHANGED));
        }
    }

    public static void notifyProfileChanged() {
        if (appContext != null) {
            appContext.sendBroadcast(new Intent(ACTION_PROFILE_CHANGED));
        }
    }

    // ------------------------------------------------------------------------
    // State set by the services
    // ------------------------------------------------------------------------
    public static void setBindingState(int state) {
        bindingState = state;
    }

    public static void setCallState(int state) {
        callState = state;
    }

    public static void setAlarmTimeout(int millis) {
        alarmTimeout = millis;
    }

    public static void showNotice(int priority, String msg) {
        TagLogger.logNotice(TAG, "notice(%d): %s", priority, msg);
    }

    /**
     * priority must be an android.util.Log level such as Log.WARN.
     */
    public static void report(int priority, long millis, String tag, String msg) {
        Log.println(priority, tag, millis + " " + msg);
    }

    // ------------------------------------------------------------------------
    // Versions and firmware
    // ------------------------------------------------------------------------
    /** Compares dotted versions part by part as numbers: &gt;0 when a is newer. */
    public static int compareVersion(String a, String b) {
        if (a == null || b == null) {
            // null sorts before any version, and two nulls are equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        // Absent parts count as 0, so 1.2 equals 1.2.0, and 1.10 is newer than 1.9.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseIntOrZero(pa[i]) : 0;
            int vb = i < pb.length ? parseIntOrZero(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String s) {
        try {
            // Non-digits are dropped: 3b reads as 3, beta as 0. A part too large for an int also
            // reads as 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A firmware image ends in the 16-bit sum (little endian) of the bytes before it. */
    public static boolean verifyFirmware(byte[] data, String version) {
        // Needs more bytes than the two-byte checksum and a non-empty version.
        if (data == null || data.length <= 2 || !isNonEmpty(version)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < data.length - 2; i++) {
            // The sum wraps at 16 bits: bytes 0xFF and 0x02 sum to 0x0101, so the image must end
            // 0x01 0x01.
            sum = (sum + (data[i] & 0xFF)) & 0xFFFF;
        }
        // Low byte first, then high byte.
        int stored = (data[data.length - 2] & 0xFF) | ((data[data.length - 1] & 0xFF) << 8);
        return sum == stored;
    }

    public static String getVersionType() {
        return isRelease ? "release" : "debug";
    }

    public static String getFileCategory(int type) {
        // Type 0 is an avatar; every other value is a picture.
        return type == 0 ? "avatar" : "picture";
    }

    // ------------------------------------------------------------------------
    // Text
    // ------------------------------------------------------------------------
    public static boolean isNonEmpty(String s) {
        // A string of only spaces counts as non-empty.
        return s != null && s.length() > 0;
    }

    public static boolean isValidEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isValidAccountName(String s) {
        return s != null && ACCOUNT.matcher(s).matches();
    }

    public static String encodePassword(String password) {
        return hash("MD5", password);
    }

    public static String digest(String s) {
        return hash("SHA-1", s);
    }

    public static String digestString(String s) {
        return hash("MD5", s);
    }

    private static String hash(String algorithm, String s) {
        if (s == null) {
            return null;
        }
        try {
            // Hashes the UTF-8 bytes and writes lower-case hex: 32 characters for MD5, 40 for
            // SHA-1. Any failure returns null.
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Digits only, keeping a leading '+'. */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        // " +86 138-0000" becomes "+861380000"; a plus sign later in the string is dropped.
        String digits = phone.replaceAll("[^0-9]", "");
        return phone.trim().startsWith("+") ? "+" + digits : digits;
    }

    public static boolean isChinese() {
        // Compares only the language, so zh-TW also counts as Chinese.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static String getLanguage() {
        return isChinese() ? "zh_cn" : "en";
    }

    // ------------------------------------------------------------------------
    // Streams, files, network
    // ------------------------------------------------------------------------
    public static byte[] readStreamBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Stops at the end of the stream (-1). The stream is closed on success; if a read throws,
        // closing is left to the caller.
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    public static byte[] readStream(InputStream in) throws IOException {
        return readStreamBytes(in);
    }

    public static boolean writeBytesToFile(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        // Creates absent parent folders; if that fails, the write's IOException reports it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Overwrites any existing file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            TagLogger.logWarning(TAG, "write %s failed: %s", path, e.toString());
            return false;
        }
    }

    public static boolean saveFile(String path, byte[] data) {
        return writeBytesToFile(path, data);
    }

    public static String getStorageRootPath() {
        // External app folder first, then internal storage. Returns the empty string before
        // setAppContext or if neither exists; otherwise the path ends with a separator.
        File dir = appContext != null ? appContext.getExternalFilesDir(null) : null;
        if (dir == null && appContext != null) {
            dir = appContext.getFilesDir();
        }
        return dir == null ? "" : dir.getAbsolutePath() + File.separator;
    }

    /**
     * The address of a Cling cloud call. When the server setting (system property health.server)
     * is given, it takes the place of the scheme and host; a bare host becomes a path under it.
     */
    public static String cloudUrl(String url) {
        String server = System.getProperty("health.server");
        if (server == null) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        if (pathStart < 0) {
            return server + "/" + url.substring(hostStart);
        }
        return server + url.substring(pathStart);
    }

    public static boolean isNetworkAvailable() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String getAddressFromLocation(double lat, double lng) {
        if (appContext == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // Geocoder lookups block on the network; call this off the main thread.
            List<Address> list = new Geocoder(appContext, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (list != null && !list.isEmpty()) {
                return list.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            TagLogger.logWarning(TAG, "geocode failed: %s", e.toString());
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Bitmaps
    // ------------------------------------------------------------------------
    public static int dipToPx(int dip) {
        // Adding 0.5 rounds to the nearest pixel: at density 1.5, 3 dip gives 5 (4.5 + 0.5).
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 90; PNG ignores the quality value.
        bitmap.compress(format, 90, bos);
        return bos.toByteArray();
    }

    public static Bitmap toRoundBitmap(Bitmap src) {
        if (src == null) {
            return null;
        }
        // A centred square crop: a 200 by 100 image uses columns 50 to 150.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Set after the circle is drawn, SRC_IN keeps bitmap pixels only inside the circle;
        // drawing in the other order loses the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (src.getWidth() - size) / 2;
        int top = (src.getHeight() - size) / 2;
        canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }
}
