/*
 * Wraps the private preferences file "cling" behind typed getters and setters. Many keys are made
 * per-user by userScopedKey, which appends the member id of the current SessionState profile. The
 * static SharedPreferences object is opened lazily by ensurePrefs from SdkUtils.getAppContext().
 * Until a context is available, every getter returns its default and every setter does nothing.
 * Login state is mirrored into SessionState.autoSync by isLoggedIn and setLoggedIn, and every
 * write uses commit, which finishes writing before it returns.
 */
package com.tortavia.clingsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tortavia.clingsdk.model.UserProfileModel;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PrefsManager {
    private static String tag = "ClingSharedPreferenceUtil";
    /**
     * Shared by all methods; it stays null while no application context has been obtained.
     */
    private static SharedPreferences prefs = null;
    private static PrefsManager instance = null;

    private PrefsManager() {
        TagLogger.enableTag(tag);
        ensurePrefs();
    }

    /**
     * Synchronized together with ensurePrefs, so concurrent first calls create one instance.
     * ensurePrefs still runs after the instance exists, so a context that arrives later still gets
     * prefs loaded.
     */
    public static synchronized PrefsManager getInstance() {
        ensurePrefs();
        if (instance == null)
            instance = new PrefsManager();
        return instance;
    }

    /**
     * Opens prefs at most once. A null context leaves prefs null, and the next call tries again.
     */
    private static synchronized void ensurePrefs() {
        if (prefs == null) {
            final Context appContext = SdkUtils.getAppContext();
            if (appContext != null) {
                prefs = appContext.getSharedPreferences("cling", Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * For example, base "lastUploadTime" with member id 1234 becomes "lastUploadTime_1234", and
     * with no profile it becomes "lastUploadTime_0". Values under these keys therefore follow
     * whichever user SessionState holds at call time.
     */
    private String userScopedKey(String base) {
        // Include the current user's member ID (default 0 if not set)
        final UserProfileModel profile = SessionState.getInstance().getUserProfile();
        int memberId = profile != null ? profile.mMemberId : 0;
        return String.format(Locale.US, "%s_%d", base, memberId);
    }

    // ---- Token / session ----

    public String getString(String key) {
        // Returns null for a missing key when prefs are loaded, but "" when prefs are unavailable,
        // so callers can see either value for "nothing stored".
        if (null != prefs)
            return prefs.getString(key, null);
        else
            return "";
    }

    /**
     * Like the other setters, this commits at once and silently drops the value while prefs is
     * null.
     */
    public void setString(String key, String val) {
        if (null != prefs) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, val);
            edit.commit();
        }
    }

    public void setInt(String key, int val) {
        if (null != prefs) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(key, val);
            edit.commit();
        }
    }

    public int getInt(String key) {
        if (null != prefs)
            return prefs.getInt(key, 0);
        else {
            return 0;
        }
    }

    public void setLong(String key, long val) {
        if (null != prefs) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, val);
            edit.commit();
        }
    }

    public long getLong(String key) {
        if (null != prefs)
            return prefs.getLong(key, 0);
        else
            return 0;
    }

    public void setBoolean(String key, boolean value) {
        if (null != prefs) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    public boolean getBoolean(String key) {
        if (null != prefs) {
            return prefs.getBoolean(key, false);
        } else {
            return false;
        }
    }

    /**
     * Stores the address and raises the dirty flag reported by isAddressDirty together. A null
     * address leaves both unchanged.
     */
    public void setLastAddress(String addr) {
        if (addr != null) {
            setString("cling_last_address_key", addr);
            setBoolean("cling_last_address_dirty_key", true);
        }
    }

    public String getLastCityName() {
        return getString("cling_last_city_name");
    }

    /**
     * Returns 1000.0 when nothing is stored or prefs are unavailable, a value outside the ±90
     * degree range of any latitude.
     */
    public float getLastLatitude() {
        if (null != prefs) {
            return prefs.getFloat("lastUserLatitude", 1000.0F);
        }
        return 1000.0F;
    }

    /**
     * Uses the same 1000.0 default, which lies outside the ±180 degree range of any longitude.
     */
    public float getLastLongitude() {
        if (null != prefs) {
            return prefs.getFloat("lastUserLongitude", 1000.0F);
        }
        return 1000.0F;
    }

    public void setServerDomain(String domain) {
        setString("com.tortavia.cling.clingsdk.util.ClingSharedPReferenceUtil.last_used_server_domain", domain);
    }

    /**
     * Adds a trailing slash when it is missing, so "host/api" becomes "host/api/". Null or ""
     * comes back unchanged.
     */
    public String getServerDomain() {
        String domain = getString("com.tortavia.cling.clingsdk.util.ClingSharedPReferenceUtil.last_used_server_domain");
        if (!TextUtils.isEmpty(domain) && !domain.endsWith("/")) {
            domain += "/";
        }
        return domain;
    }

    public void setSdkCheckSuccessTime(long time) {
        final String key = userScopedKey("check_sdk_success_time");
        if (!TextUtils.isEmpty(key))
            setLong(key, time);
    }

    public long getSdkCheckSuccessTime() {
        long check_sdk_success_time = 0;
        final String lastCheckSdkSuccessTimeKey = userScopedKey("check_sdk_success_time");
        if (null != prefs) {
            TagLogger.logInfo(tag, "lastCheckSdkSuccessTime" + prefs.getLong(lastCheckSdkSuccessTimeKey, 0));
            check_sdk_success_time = prefs.getLong(lastCheckSdkSuccessTimeKey, 0);
        }
        return check_sdk_success_time;
    }

    /**
     * A null token removes the key instead of storing null, so getString then returns null.
     */
    public void setAccessToken(String accessToken) {
        if (accessToken == null) {
            if (null != prefs) {
                prefs.edit().remove("cling_user_access_token_key").commit();
            }
        } else {
            setString("cling_user_access_token_key", accessToken);
        }
    }

    /**
     * Side effect: copies the stored flag into SessionState.autoSync when prefs exist. Without
     * prefs, autoSync is left as it is and false is returned.
     */
    public boolean isLoggedIn() {
        boolean loginflag = false;
        if (null != prefs) {
            SessionState.getInstance().autoSync = prefs.getBoolean("cling_login_flag", false);
            loginflag = SessionState.getInstance().autoSync;
        }
        return loginflag;
    }

    /**
     * autoSync is updated even when prefs are unavailable. Passing false removes the key, which
     * getBoolean then reads back as false.
     */
    public void setLoggedIn(boolean login) {
        SessionState.getInstance().autoSync = login;
        if (!login) {
            if (null != prefs) {
                prefs.edit().remove("cling_login_flag").commit();
            }
        } else {
            setBoolean("cling_login_flag", login);
        }
    }

    public void markLoggedOut() {
        if (null != prefs) {
            prefs.edit().putBoolean("cling_logout_flag_key", true).commit();
        }
    }

    // ---- Cling ID ----

    public void setClingId(String clingId) {
        setString("clingid", clingId);
    }

    /**
     * Derived from SessionState.deviceModel, not from the "clingid" value that setClingId stores.
     * Ids of five or more characters give their last four, so "AB12345" gives "2345"; shorter or
     * null ids give null.
     */
    public String getClingIdSuffix() {
        final String clingId = SessionState.getInstance().deviceModel;
        final String CLING_ID_SUFFIX_LATEST = null;
        if (clingId != null && clingId.length() >= 5) {
            return clingId.substring(clingId.length() - 4);
        }
        return CLING_ID_SUFFIX_LATEST;
    }

    /**
     * True exactly when getClingIdSuffix finds an id of five or more characters.
     */
    public boolean hasClingId() {
        return getClingIdSuffix() != null;
    }

    // ---- Last sync time and day-total upload ----

    protected String getLastSyncTimeKey() {
        return userScopedKey("cling_last_sync_time");
    }

    public long getDayTotalUploadTime() {
        long time = 0;
        final String dayUploadTimeKey = userScopedKey("lastUploadDayTotalTime");

        if (null != prefs) {
            try {
                // getLong throws ClassCastException when the key holds a float. In that case the
                // float is read instead and truncated toward zero, so 12.9 becomes 12.
                time = prefs.getLong(dayUploadTimeKey, 0);
            } catch (ClassCastException ex) {
                // fallback for float type
                time = (long) prefs.getFloat(dayUploadTimeKey, 0);
            }
        }
        return time;
    }

    public void setSportUploadTime(long time) {
        final String sportUploadTimeKey = userScopedKey("lastUploadSportTime");
        setLong(sportUploadTimeKey, time);
    }

    public long getSportUploadTime() {
        long time = 0;
        final String sportUploadTimeKey = userScopedKey("lastUploadSportTime");
        if (null != prefs) {
            try {
                time = prefs.getLong(sportUploadTimeKey, 0);
            } catch (ClassCastException ex) {
                // fallback for float type
                time = (long) prefs.getFloat(sportUploadTimeKey, 0);
            }
        }
        return time;
    }

    public void setLastUploadTimeRaw(long lastUploadTime) {
        // Clamps future values to the current time from TimeUtils before storing, so a value 100
        // ahead of now is stored as now.
        long now = TimeUtils.getCurrentTimeSeconds();
        if (lastUploadTime > now)
            lastUploadTime = now;
        setLong(lastUploadTimeKey(), lastUploadTime);
    }

    public void setDayTotalUploadTime(long lastUploadTime) {
        final String lastUploadDayTotalTimeKey = userScopedKey("lastUploadDayTotalTime");
        setLong(lastUploadDayTotalTimeKey, lastUploadTime);
    }

    private String lastUploadTimeKey() {
        return userScopedKey("lastUploadTime");
    }

    public long getLastUploadTime() {
        long time = 0;
        final String lastUploadTimeKey = lastUploadTimeKey();
        if (null != prefs) {
            try {
                time = prefs.getLong(lastUploadTimeKey, 0);
            } catch (ClassCastException ex) {
                // fallback for float type
                time = (long) prefs.getFloat(lastUploadTimeKey, 0);
            }
        }
        return time;
    }

    /**
     * The stored day total is in milliseconds, so it is divided by 1000 for the comparison and the
     * argument is multiplied by 1000 when stored. Example: a stored 2000000000000 compares as
     * 2000000000, and an argument of 1500000000 passes both checks and is stored as 1500000000000.
     * The value only ever moves earlier; with nothing stored the limit is 0, so nothing is
     * written.
     */
    public void setDayTotalUploadTimeSeconds(long lastUploadTime) {
        // upload times not above 1388505600 are not treated as valid
        final long dayTotalUploadTime = getDayTotalUploadTime() / 1000;
        if (lastUploadTime > 1388505600L && lastUploadTime < dayTotalUploadTime) {
            setDayTotalUploadTime(lastUploadTime * 1000);
        }
    }

    /**
     * Follows the same rule without any scaling. Only a value that is above the threshold and
     * below the stored one is kept, and setLastUploadTimeRaw then clamps it to now.
     */
    public void storeLastUploadTime(long lastUploadTime) {
        final long lastActivityUploadTime = getLastUploadTime();
        // upload times not above 1388505600 are not treated as valid
        if (lastUploadTime > 1388505600L && lastUploadTime < lastActivityUploadTime) {
            setLastUploadTimeRaw(lastUploadTime);
        }
    }

    public void setSyncTime(long syncTime) {
        String key = getLastSyncTimeKey();
        if (key != null)
            setLong(key, syncTime);
    }

    // ---- Disconnect count ----

    public void incrementDisconnectCount() {
        // Reads then writes the counter. A missing key reads as 0, so the first call stores 1.
        final String disconnectCountKey = disconnectCountKey();
        setInt(disconnectCountKey, getInt(disconnectCountKey) + 1);
    }

    /**
     * Not user-scoped: the key ends in SessionState.deviceModel, and string concatenation turns a
     * null model into the suffix "null".
     */
    private String disconnectCountKey() {
        return "cling_disconnect_count_key" + SessionState.getInstance().deviceModel;
    }

    // ---- Sleep reminder prefs ----

    public int getSleepLeadBedtime(){
        // Per-user value that reads 0 when unset; getSleepLeadWakeupTime works the same way with
        // its own key.
        final String sleepLeadBedtime = userScopedKey("sleepreminderweekday_leadbedtime_Key");
        return getInt(sleepLeadBedtime);
    }
    public int getSleepLeadWakeupTime(){
        final String sleepLeadBedtime = userScopedKey("sleepreminderweekday_leadwakeuptime_Key");
        return getInt(sleepLeadBedtime);
    }

    // Clock Bubble
    public int getWalkBubbleTime()
    {
        // Defaults to 5 when unset or when prefs are unavailable; getRunBubbleTime uses the same
        // default.
        final String KEY_BUBBLE_SET_WALK_TIME = userScopedKey("bubble_set_walk_time");

        if (null != prefs)
        {
            return prefs.getInt(KEY_BUBBLE_SET_WALK_TIME, 5);
        }
        return 5;
    }

    public int getRunBubbleTime()
    {
        final String KEY_BUBBLE_SET_RUN_TIME = userScopedKey("bubble_set_run_time");

        if (null != prefs)
        {
            return prefs.getInt(KEY_BUBBLE_SET_RUN_TIME, 5);
        }
        return 5;
    }

    // ---- BLE device addresses ----

    public void saveBleDeviceAddress(String address, String remoteDeviceName) {
        // Each entry is stored as one "address,remoteDeviceName" string in a string set. Nothing
        // is stored when either argument is null or when getBleDeviceAddress(address) already
        // finds a match.
        if (address == null || remoteDeviceName == null) {
            return;
        }
        if (getBleDeviceAddress(address) != null) {
            return;
        }
        if (null != prefs) {
            // work on a copy, the set returned by the preferences must not be modified
            Set<String> storedMap = prefs.getStringSet("cling_ble_device_address_key", null);
            HashSet<String> addrMap = storedMap != null ? new HashSet<>(storedMap) : null;
            if (addrMap == null) {
                addrMap = new HashSet<>();
            }
            addrMap.add(address + "," + remoteDeviceName);
            for (String v : addrMap) {
                TagLogger.logInfo(tag, "saved device addr: " + v);
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putStringSet("cling_ble_device_address_key", addrMap).commit();
        }
    }

    /**
     * Splits each entry at commas and returns the second field of the first entry whose first
     * field contains the argument; with "AA:BB,Band" stored, a query for "AA" returns "Band". Set
     * order is undefined, so with several matches any one may be returned. Returns null when
     * nothing matches or prefs are unavailable.
     */
    public String getBleDeviceAddress(String remoteDeviceName) {
        String retAddress = null;
        HashSet<String> addrMap = null;
        if (null != prefs) {
            addrMap = (HashSet<String>) prefs.getStringSet("cling_ble_device_address_key", null);
        }
        if (addrMap != null) {
            for (String v : addrMap) {
                if (v != null) {
                    String[] rows = v.split(",");
                    if (rows.length >= 2 && rows[0].contains(remoteDeviceName)
                            && rows[1] != null && rows[1].length() > 0) {
                        retAddress = rows[1];
                        break;
                    }
                }
            }
        }
        return retAddress;
    }

    public void markDiskFormatted(String deviceAddress) {
        long now = TimeUtils.getCurrentTimeSeconds();
        final String diskFormatKey = diskFormatKey(deviceAddress);
        setLong(diskFormatKey, now);
    }

    /**
     * Due when the time stored by markDiskFormatted for this address and the current time fall on
     * different days according to TimeUtils.isSameDay.
     */
    public boolean isDiskFormatDue(String deviceAddress) {
        long now = TimeUtils.getCurrentTimeSeconds();
        final String diskFormatKey = diskFormatKey(deviceAddress);
        long prev = getLong(diskFormatKey);
        return !TimeUtils.isSameDay(prev, now);
    }

    /**
     * Builds a per-address key with spaces turned into underscores, so "AA BB" gives
     * "cling_last_disk_format_key_AA_BB". A null or empty address shares the bare key.
     */
    private String diskFormatKey(String deviceAddr) {
        if (deviceAddr != null && deviceAddr.length() > 0)
            return "cling_last_disk_format_key" + "_" + deviceAddr.replace(" ", "_");
        else
            return "cling_last_disk_format_key";
    }

    public boolean isAddressDirty() {
        return getBoolean("cling_last_address_dirty_key");
    }

    public String getLastAddress() {
        return getString("cling_last_address_key");
    }

    /**
     * Removes every " {}," sequence, so "Main St {}, City" becomes "Main St City".
     */
    public String getLastAbbrAddress() {
        String lastAddr = getString("cling_last_abbr_address_key");
        if (lastAddr != null && lastAddr.length() > 0) {
            lastAddr = lastAddr.replace(" {},", "");
        }
        return lastAddr;
    }

}
