/*
 * Serves as the process-wide Android Application object. A static block loads two native libraries
 * and registers social-sharing platform credentials when the class loads. onCreate then starts
 * leak watching, logging, push, chat and analytics before any activity runs, and publishes the
 * object through getInstance so other code can reach the accessors without a Context. Nearly every
 * other method gets or sets one key in Android SharedPreferences, spread over several named files:
 * a login and profile file, a plan and measurement file, an app-info file and several
 * single-purpose files. Setters write with apply, except setPrivateHealthManager, which uses
 * commit. The two clear methods wipe a whole file, so its getters fall back to their defaults.
 */
package com.quanelin.android.health;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.AndroidLogAdapter;
import com.easemob.EMCallBack;
import com.quanelin.android.health.chatuidemo.ChatHelper;
import com.quanelin.android.health.utils.DebugLog;
import com.calrovia.ble.LsBleManager;
import com.umeng.socialize.PlatformConfig;
import com.xiaomi.msg.logger.Logger;
import com.xiaomi.msg.logger.MIMCLog;

/**
 * 创建一个全局的Application类，以方便在整个应用期间使用
 */

public class KYunHealthApplication extends MultiDexApplication {
    /**
     * These constants are preference keys, and what is stored on disk is each string's text, not
     * the constant's name. Renaming a constant is harmless, but editing its text orphans every
     * value already saved under the old text.
     */
    public static final String DEFAULT_SHARE_HEIGHT = "DEFAULT_SHARE_HEIGHT";
    public static final String DEFAULT_SHARE_WEIGHT = "DEFAULT_SHARE_WEIGHT";
    public static final String DEFAULT_SHARE_ISVIP = "DEFAULT_SHARE_ISVIP";
    public static final String DEFAULT_SHARE_SECURITYID = "DEFAULT_SHARE_SECURITYID";
    public static final String DEFAULT_SHARE_EMAIL = "DEFAULT_SHARE_EMAIL";
    public static final String DEFAULT_PSHARE_IDENTITYCARD = "DEFAULT_PSHARE_IDENTITYCARD";
    public static final String DEFAULT_SHARE_REALNAME = "DEFAULT_SHARE_REALNAME";
    public static final String DEFAULT_SHARE_MOBILE = "DEFAULT_SHARE_MOBILE";
    public static final String DEFAULT_SHARE_AVATAR = "DEFAULT_SHARE_AVATAR";
    public static final String DEFAULT_SHARE_GROUP_NUMBER = "DEFAULT_SHARE_GROUP_NUMBER";
    public static final String DEFAULT_SHARE_GROUP_POINT = "DEFAULT_SHARE_GROUP_POINT";
    public static final String DEFAULT_SHARE_GROUP_COLLECT = "DEFAULT_SHARE_GROUP_COLLECT";
    public static final String DEFAULT_SHARE_CATRGORYID = "DEFAULT_SHARE_CATRGORYID";
    /**
     * This key's text ends with a space. Reads and writes through the constant stay consistent,
     * but any code that writes or reads the same key as a literal string must include that
     * trailing space.
     */
    public static final String DEFAULT_SHARE_ISSEACH = "DEFAULT_SHARE_ISSEACH ";
    public static final String DEFAULT_SHARE_KEYWORD = "DEFAULT_SHARE_KEYWORD";
    /**
     * The stored key is the text "HIGH_PRESS" shown here, whatever the constant is called; values
     * saved by setHighPress can only be found under that exact text.
     */
    public static final String HIGH_PREESS = "HIGH_PRESS";
    public static final String LOW_PRESS = "LOW_PRESS";
    public static final String PLUSE_VALUE = "PLUSE_VALUE";
    public static final String TYPE = "TYPE";
    public static final String DEFAULT_HEART_RATE = "DEFAULT_HEART_RATE";
    /**
     * Set in onCreate only after the leak-analyzer check passes. It stays null before onCreate
     * runs and for the whole life of the analyzer process.
     */
    private static KYunHealthApplication instance;
    /**
     * Holds the RefWatcher returned by LeakCanary.install and follows the same null rule as
     * instance: null before onCreate and in the analyzer process.
     */
    private static com.squareup.leakcanary.RefWatcher accountManager;
    /**
     * The helper is fetched from its holder while this object is constructed, which is before
     * attachBaseContext and onCreate. It is only initialised later, in onCreate, so the chat
     * wrappers below depend on onCreate having run first.
     */
    public ChatHelper chatHelper = ChatHelper.ChatHelperHolder.getInstance();

    static {
        // A static initialiser runs once when the class is loaded, before the constructor,
        // attachBaseContext or onCreate. The sharing platforms are therefore configured before any
        // instance code in this class can run.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
                "http://sns.whalecloud.com");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Both native libraries load during class initialisation. If either is missing,
        // System.loadLibrary throws UnsatisfiedLinkError, class initialisation fails and the
        // Application itself cannot be created.
        System.loadLibrary("LSSleepAnalyze");
        System.loadLibrary("ClingSDK");
    }

    @Override
    public void onCreate() {
        // super.onCreate must come first as the framework requires, and it comes before the
        // analyzer check so that the analyzer process also completes normal Application setup.
        super.onCreate();
        // LeakCanary runs heap analysis in a separate process that also creates this Application.
        // Returning here keeps that process from installing a watcher and from starting push, chat
        // and analytics, and it leaves instance null there.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess((Context) this)) {
            return;
        }

        // install returns the RefWatcher that getAccountManager later hands out.
        accountManager = com.squareup.leakcanary.LeakCanary.install(this);
        // instance must be assigned before chatHelper.init below, which receives it as its
        // argument.
        instance = this;
        // The adapter's isLoggable returns false for every priority and tag, so each message sent
        // through com.orhanobut.logger is dropped. Returning true here would turn that output back
        // on.
        com.orhanobut.logger.Logger.addLogAdapter(new AndroidLogAdapter() {

            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        JPushInterface.setDebugMode(false); // 关闭调试日志
        // The application context is used instead of this activity-independent object's own
        // reference only as a Context. Push registration is therefore not tied to the lifetime of
        // any activity.
        JPushInterface.init(getApplicationContext()); // 初始化 JPush
        // Chat setup runs after instance is set. The wrappers getNickName, getUserSex,
        // setChatUser, setChatPassword and loginChat all delegate to this same helper, so they
        // rely on this call having happened.
        chatHelper.init(instance);

        // 禁用日志输出
        com.umeng.analytics.MobclickAgent.setDebugMode(false);
        // Switches off the app's own DebugLog flag. The MIMC logger installed by initMimcLogger
        // writes through DebugLog as well.
        DebugLog.enabled = false;
        // The analytics scenario type is set here, and initUmeng then runs the common configure
        // and init afterwards in the same onCreate pass.
        com.umeng.analytics.MobclickAgent.setScenarioType(getApplicationContext(), com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
        initMimcLogger();
        initUmeng();
    }

    //初始化ble设备
    public void initBle() {
        // The hasInitialized check makes repeated calls no-ops. onCreate does not call this
        // method, so BLE setup happens only when some caller invokes it. The manager is
        // initialised first, and only then are the Bluetooth broadcast receiver and message
        // service registered against the same application context.
        if(!LsBleManager.getInstance().hasInitialized()){
            LsBleManager.getInstance().initialize(getApplicationContext());
            LsBleManager.getInstance().registerBluetoothBroadcastReceiver(getApplicationContext());
            LsBleManager.getInstance().registerMessageService();
        }
    }

    //初始化友盟
    private void initUmeng() {
        // Logging is turned off and encryption is turned on before init is called, so init runs
        // with both settings already in place.
        com.umeng.commonsdk.UMConfigure.setLogEnabled(false);
        com.umeng.commonsdk.UMConfigure.setEncryptEnabled(true);
        com.umeng.commonsdk.UMConfigure.init(this,"YOUR_UMENG_APP_KEY","umeng",1,"");
    }

    /**
     * Installs a logger that sends every MIMC log level into DebugLog. d and i map to the matching
     * DebugLog calls, w is written as debug output with a "w:" prefix on the tag, and e uses the
     * long-error call. The two level settings at the end apply to this logger.
     */
    private void initMimcLogger() {
        MIMCLog.setLogger(new Logger() {
            @Override
            public void d(String tag, String message) {
                DebugLog.logDebugWithTag(tag, message);
            }

            @Override
            public void d(String tag, String msg, Throwable tr) {
                // The overloads that take a throwable join msg onto the tag and log only the
                // throwable's message, not its stack trace. String.valueOf turns a null message
                // into the text "null" instead of throwing, but tr itself must be non-null because
                // getMessage is called on it.
                DebugLog.logDebugWithTag(tag + msg, String.valueOf(tr.getMessage()));
            }

            @Override
            public void i(String tag, String message) {
                DebugLog.logInfoWithTag(tag, message);
            }

            @Override
            public void i(String tag, String msg, Throwable tr) {
                DebugLog.logInfoWithTag(tag + msg, String.valueOf(tr.getMessage()));
            }

            @Override
            public void w(String tag, String message) {
                // There is no dedicated warning call in DebugLog here, so warnings go to debug
                // output with "w:" prepended. For example, tag "conn" and message "lost" are
                // logged as tag "w:conn" with message "lost".
                DebugLog.logDebugWithTag("w:" +tag, message);
            }

            @Override
            public void w(String tag, String msg, Throwable tr) {
                DebugLog.logDebugWithTag("w:" +tag + msg, String.valueOf(tr.getMessage()));
            }

            @Override
            public void e(String tag, String message) {
                DebugLog.logLongError(tag, message);
            }

            @Override
            public void e(String tag, String msg, Throwable tr) {
                // Unlike the other overloads, this one calls toString on getMessage directly. When
                // the throwable has no message, that throws NullPointerException, and the catch
                // then logs only tag plus msg as an error and prints the caught exception's stack
                // trace.
                try {
                    DebugLog.logLongError(tag + msg, tr.getMessage().toString());
                } catch (Exception ex) {
                    DebugLog.logError(tag + msg);
                    ex.printStackTrace();
                }
            }
        });
        // Save and print thresholds are set to the same level, so the messages that are printed
        // and the ones that are saved are filtered alike.
        MIMCLog.setLogSaveLevel(2);
        MIMCLog.setLogPrintLevel(2);
    }


    /**
     * Returns null until onCreate has passed the analyzer check, and returns null for the whole
     * life of LeakCanary's analyzer process. Code that may run earlier than onCreate must not
     * dereference the result.
     */
    public static KYunHealthApplication getInstance() {
        return instance;
    }

    /**
     * Returns the RefWatcher from install. It is null before onCreate and in the analyzer process,
     * just like getInstance.
     */
    public static com.squareup.leakcanary.RefWatcher getAccountManager() {
        return accountManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Classes outside the primary dex file can only be loaded once MultiDex has installed the
        // secondary dex files. The framework calls attachBaseContext before onCreate, so those
        // classes are available by the time onCreate runs.
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    /**
     * Comes from the chat helper, not from the stored shared_login_nick_name key that setNickName
     * writes. That stored name is read with getChatNickName instead.
     */
    public String getNickName() {
        return chatHelper.getNickName();
    }

    /**
     * This is the chat helper's value. The sex stored by saveUserSexBirthday is a separate value,
     * read with getUserSexValue.
     */
    public String getUserSex() {
        return chatHelper.getUserSex();
    }

    public void setChatUser(String str) {
        chatHelper.setChatUser(str);
    }

    public String getLoginName() {
        // Reads the name written by saveLogin. Returns "" when nothing has been saved or after
        // clearLogPreferences has emptied the login file.
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString("shared_login_name", "");
    }

    public void setChatPassword(String str) {
        chatHelper.setChatPassword(str);
    }

    public void loginChat(boolean isParse, EMCallBack emCallBack) {
        chatHelper.loginChat(isParse, emCallBack);
    }

    public void setOauthLogin(String oauth_login) {
        // Stored in the login file, so clearLogPreferences removes it, and getOauthLogin then
        // reads its default of "0".
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("shared_login_oauth_login", oauth_login);
        editor.apply();
    }

    public String getPassword() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        // The key text shared_login_passwed must stay identical to the one saveLogin writes, or
        // stored passwords can no longer be read. Returns "" when nothing is stored.
        return preferences.getString("shared_login_passwed", "");
    }

    public String getOauthLogin() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        // Unlike most string getters here, the fallback is "0" rather than "", both when nothing
        // was stored and after clearLogPreferences.
        return preferences.getString("shared_login_oauth_login", "0");
    }

    public long getSplashInterval() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        // Returns 0 when no interval has been stored or after clearPlanPreferences, because the
        // value lives in the plan file.
        return preferences.getLong("shared_pre_ser_splash_interval", 0L);
    }

    public void setSplashInterval(long interval) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putLong("shared_pre_ser_splash_interval", interval);
        editor.apply();
    }

    /**
     * The fitband address is stored in the plan file, as is the BP address further down, so
     * clearPlanPreferences forgets both devices.
     */
    public void setFitbandAddress(String fitbandAddress) {
        SharedPreferences.Editor preferences = getSharedPreferences("kyun_health_plan_preferences",
                Context.MODE_PRIVATE).edit();
        preferences.putString("shared_pre_ser_fitband_address", fitbandAddress);
        preferences.apply();
    }

    public String getFitbandAddress() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        return preferences.getString("shared_pre_ser_fitband_address", "");
    }

    public void setBasicInfo(String basicInfo) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("shared_login_basic_info", basicInfo);
        editor.apply();
    }

    public String getBasicInfo() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences",
                Context.MODE_PRIVATE);
        // Falls back to "1", not "", when no basic info has been stored or when the plan file has
        // been cleared.
        return preferences.getString("shared_login_basic_info", "1");
    }

    public boolean isWelcomed() {
        // Kept in its own file, which neither clear method touches. It defaults to true when it
        // has never been set.
        SharedPreferences preferences = getSharedPreferences("kaiyunhealth", Context.MODE_PRIVATE);
        return preferences.getBoolean("IS_WELCOMED", true);

    }

    public void setWelcomed(boolean isWelcomed) {
        SharedPreferences.Editor editor = getSharedPreferences("kaiyunhealth", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IS_WELCOMED", isWelcomed);
        editor.apply();
    }

    public boolean setPrivateHealthManager(String echo) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("shared_pre_ser_private_health_manager", echo);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded. Every other setter here uses apply, which updates the in-memory values at
        // once and writes to disk in the background without reporting failure.
        return editor.commit();
    }

    public String getPrivateHealthManager() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        return preferences.getString("shared_pre_ser_private_health_manager", "");
    }

    public String getFinishAssessment() {
        // Returns "" when no assessment flag has been stored. The key IsFinishAsses is shared with
        // setFinishAssessment and lives in the plan file.
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString("IsFinishAsses", "");
    }

    public void setFinishAssessment(String s) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("IsFinishAsses", s);
        editor.apply();
    }

    public void saveLogin(String loginName, String pwd) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        // Name and password are put through one editor, so the single apply stores both together.
        // Both values live in the login file and are removed by clearLogPreferences.
        editor.putString("shared_login_name", loginName);
        editor.putString("shared_login_passwed", pwd);
        editor.apply();
    }

    public void setLoginId(String loginId) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("shared_login_id", loginId);
        editor.apply();
    }

    public String getLoginId() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString("shared_login_id", "");
    }

    public void setNickName(String str) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        // Example: "ky123456789012" has 14 characters and starts with "ky", so it becomes
        // "yk123456789012". String.replace swaps every "ky", not just the leading one, so
        // "kyabckyxxxxxxx" becomes "ykabcykxxxxxxx". The single & evaluates both sides, and str
        // must be non-null.
        boolean value = str.length() == 14 & str.startsWith("ky");
        if (value) {
            str = str.replace("ky", "yk");
        }
        // The stored name, changed or not, is what getChatNickName reads back; getNickName reads
        // the chat helper instead.
        editor.putString("shared_login_nick_name", str);
        editor.apply();
    }

    public String getChatNickName() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString("shared_login_nick_name", "");
    }

    public void saveUserSexBirthday(String userSex, String userBirthday) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // Any sex value other than "0" or "1" is stored as "0"; for example, "2" or "" both become
        // "0". userSex must be non-null because equals is called on it. The birthday is stored
        // exactly as given, with no check.
        if (!userSex.equals("0") && !userSex.equals("1")) {
            userSex = "0";
        }
        editor.putString("shared_user_sex", userSex);
        editor.putString("shared_user_birthday", userBirthday);
        editor.apply();
    }

    public String getUserSexValue() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        // The default "0" is the same value that saveUserSexBirthday substitutes for invalid
        // input, so an unset sex and an invalid one read back identically.
        return preferences.getString("shared_user_sex", "0");
    }

    public String getUserBirthday() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        // Returns a fixed default birthday string when none has been saved, so callers always get
        // a value to parse rather than an empty string.
        return preferences.getString("shared_user_birthday", "1980-05-18");
    }

    public void setShareHeight(String height) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        // The share-profile fields from height through group collect are stored in the login file
        // under the DEFAULT_* keys, so clearLogPreferences resets all of them together.
        editor.putString(DEFAULT_SHARE_HEIGHT, height);
        editor.apply();
    }

    public String getShareHeight() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_HEIGHT, "");
    }

    public void setShareWeight(String weight) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_WEIGHT, weight);
        editor.apply();
    }

    public String getShareWeight() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_WEIGHT, "");
    }

    public void setShareIsVip(String isVip) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        // The flag is a string, not a boolean, so callers compare text; it defaults to "" when
        // unset.
        editor.putString(DEFAULT_SHARE_ISVIP, isVip);
        editor.apply();
    }

    public String getShareIsVip() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_ISVIP, "");
    }

    public void setShareSecurityId(String secuityId) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_SECURITYID, secuityId);
        editor.apply();
    }

    public String getShareSecurityId() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_SECURITYID, "");
    }

    public void setShareEmail(String email) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_EMAIL, email);
        editor.apply();
    }

    public String getShareEmail() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_EMAIL, "");
    }

    public void setShareIdentityCard(String identityCard) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        // Uses the DEFAULT_PSHARE_IDENTITYCARD key, whose text differs from the other
        // DEFAULT_SHARE_* keys; the getter below reads the same constant.
        editor.putString(DEFAULT_PSHARE_IDENTITYCARD, identityCard);
        editor.apply();
    }

    public String getShareIdentityCard() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_PSHARE_IDENTITYCARD, "");
    }

    public void setShareRealName(String realName) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_REALNAME, realName);
        editor.apply();
    }

    public String getShareRealName() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_REALNAME, "");
    }

    public void setShareMobile(String mobile) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_MOBILE, mobile);
        editor.apply();
    }

    public String getShareMobile() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_MOBILE, "");
    }

    public void setShareAvatar(String avatar) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE).edit();
        // An avatar ending in "/avatar/default.png" is stored as "", so a default image and a
        // missing avatar read back the same from getShareAvatar. avatar must be non-null because
        // endsWith is called on it.
        boolean value = avatar.endsWith("/avatar/default.png");
        if (value) {
            avatar = "";
        }
        editor.putString(DEFAULT_SHARE_AVATAR, avatar);
        editor.apply();
    }

    public String getShareAvatar() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_AVATAR, "");
    }

    public void setShareGroupNumber(String groupNumber) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_GROUP_NUMBER, groupNumber);
        editor.apply();
    }

    public String getShareGroupNumber() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        // Group number, group point and group collect default to "0" instead of "" when unset or
        // after clearLogPreferences.
        return preferences.getString(DEFAULT_SHARE_GROUP_NUMBER, "0");
    }

    public void setShareGroupPoint(String groupPoint) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_GROUP_POINT, groupPoint);
        editor.apply();
    }

    public String getShareGroupPoint() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_GROUP_POINT, "0");
    }

    public void setShareGroupCollect(String groupCollect) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_GROUP_COLLECT, groupCollect);
        editor.apply();
    }

    public String getShareGroupCollect() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_GROUP_COLLECT, "0");
    }

    public void setShareCategoryId(String categoryId) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // Category, search flag and keyword are kept in the plan file, unlike the other share
        // fields. clearLogPreferences therefore leaves them alone, while clearPlanPreferences
        // removes them.
        editor.putString(DEFAULT_SHARE_CATRGORYID, categoryId);
        editor.apply();
    }

    public String getShareCategoryId() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_CATRGORYID, "");
    }

    public void setShareIsSearch(String isSearch) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_ISSEACH, isSearch);
        editor.apply();
    }

    public String getShareIsSearch() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences",
                Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_ISSEACH, "");
    }

    public void setShareKeyword(String keyword) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_SHARE_KEYWORD, keyword);
        editor.apply();
    }

    public String getShareKeyword() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences",
                Context.MODE_PRIVATE);
        return preferences.getString(DEFAULT_SHARE_KEYWORD, "");
    }

    public void setContent(String content) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // The content, force, hasNew and url values are plain string keys in the plan file. Each
        // getter returns "" when its value is unset.
        editor.putString("content", content);
        editor.apply();
    }

    public String getContent() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString("content", "");
    }

    public void setForce(String force) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("force", force);
        editor.apply();
    }

    public String getForce() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString("force", "");
    }

    public void setHasNew(String hasNew) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("hasNew", hasNew);
        editor.apply();
    }

    public String getHasNew() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString("hasNew", "");
    }

    public void setUrl(String url) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("url", url);
        editor.apply();
    }

    public String getUrl() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString("url", "");
    }

    // 高压
    public void setHighPress(String content) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // Blood-pressure values, pulse and type are stored as strings in the plan file. Nothing
        // here validates or converts them, so callers must parse whatever text was saved.
        editor.putString(HIGH_PREESS, content);
        editor.apply();
    }

    public String getHighPress() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString(HIGH_PREESS,
                "");
    }

    // 低压
    public void setLowPress(String content) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(LOW_PRESS, content);
        editor.apply();
    }

    public String getLowPress() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString(LOW_PRESS, "");
    }

    // pulse
    public void setPulseValue(String content) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(PLUSE_VALUE, content);
        editor.apply();
    }

    public String getPulseValue() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString(PLUSE_VALUE, "");
    }

    // type
    public void setType(String content) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(TYPE, content);
        editor.apply();
    }

    public String getType() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString(TYPE, "");
    }

    /**
     * Run and sleep goals are strings that default to "" and are removed by clearPlanPreferences.
     */
    public String getGoalRun() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString(
                "shared_pre_ser_goal_run", "");
    }

    public void setGoalRun(String goalRun) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("shared_pre_ser_goal_run", goalRun);
        editor.apply();
    }

    public String getGoalSleep() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString(
                "shared_pre_ser_goal_sleep", "");
    }

    public void setGoalSleep(String goalSleep) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("shared_pre_ser_goal_sleep", goalSleep);
        editor.apply();
    }

    public void setRefreshEveryDay(boolean isRefresh) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // Stored as a boolean in the plan file, so it is cleared along with the other plan keys.
        editor.putBoolean("shared_refresh_every_day", isRefresh);
        editor.apply();
    }

    public String getWeight() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString("weight", "");
    }

    /**
     * Whatever the parameter is called, the value goes under the key "weight" in the plan file.
     * That key is separate from DEFAULT_SHARE_WEIGHT, which lives in the login file.
     */
    public void setWeight(String electric) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("weight", electric);
        editor.apply();
    }

    public String getEdit() {
        // The edit and change markers are strings in the plan file and default to "".
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString("edit", "");
    }

    public void setEdit(String edit) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("edit", edit);
        editor.apply();
    }

    public String getChange() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString("change", "");
    }

    public void setChange(String change) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("change", change);
        editor.apply();
    }

    /**
     * 清除计划相关的偏好设置文件
     */
    public void clearPlanPreferences() {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            // clear removes every key in the plan file, including measurements, goals, device
            // addresses and flags. Afterwards the getters return their defaults; for example,
            // isRefreshHealthPlan returns true and getBasicInfo returns "1". The app-info,
            // kaiyunhealth and per-measurement files are not affected.
            editor.clear();
            editor.apply();
        }
    }

    /**
     * 清除记录登陆信息的 文件
     */
    public void clearLogPreferences() {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        if (editor != null) {
            // Afterwards, getLoginName, getPassword, getLoginId, the doctor fields and most share
            // fields read "". getOauthLogin and the three group counters read "0".
            editor.clear();
            editor.apply();
        }
    }

    /**
     * 保存程序信息
     */
    public boolean isHelpImgOne() {
        // Help-image flags live in the app-info file and default to false. Neither clear method
        // touches them, so they persist after both the login and the plan files are wiped.
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_one", false);
    }

    public void setHelpImgOne(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_one", stat);
        editor.apply();
    }

    public boolean isHelpImgTwo() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_two", false);
    }

    public void setHelpImgTwo(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_two", stat);
        editor.apply();
    }

    public boolean isHelpImgThree() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_three", false);
    }

    public void setHelpImgThree(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_three", stat);
        editor.apply();
    }

    public boolean isHelpImgFour() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_four", false);
    }

    public void setHelpImgFour(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_four", stat);
        editor.apply();
    }

    public boolean isHelpImgFive() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_five", false);
    }

    public void setHelpImgFive(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_five", stat);
        editor.apply();
    }

    public boolean isHelpImgSix() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_six", false);
    }

    public void setHelpImgSix(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_six", stat);
        editor.apply();
    }

    public boolean isHelpImgSeven() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_seven", false);
    }

    public void setHelpImgSeven(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_seven", stat);
        editor.apply();
    }

    /**
     * The setter for the eighth flag sits before the ninth pair. Its getter, isHelpImgEight,
     * follows the ninth pair and uses the same help_img_eight key.
     */
    public void setHelpImgEight(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_eight", stat);
        editor.apply();
    }

    public boolean isHelpImgNine() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_nine", false);
    }

    public void setHelpImgNine(boolean stat) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("help_img_nine", stat);
        editor.apply();
    }

    public boolean isHelpImgEight() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("help_img_eight", false);
    }

    // 医生姓名
    public String getDoctorName() {
        // The doctor name and photo URL are kept in the login file, so clearLogPreferences removes
        // them along with the login details.
        return getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE).getString(
                "doctor_name", "");
    }

    public void setDoctorName(String doctor_name) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("doctor_name", doctor_name);
        editor.apply();
    }

    // 医生头像
    public String getDoctorPhotoUrl() {
        return getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE).getString(
                "doctor_photo_url", "");
    }

    public void setDoctorPhotoUrl(String doctor_photo_url) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_log_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("doctor_photo_url", doctor_photo_url);
        editor.apply();
    }

    public int getNewNotiMessageCount() {
        // Returns 0 when no count has been stored. The value is saved as an int, so reading this
        // key with getString would throw ClassCastException.
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getInt(
                "new_noti_message_count", 0);
    }

    public void setNewNotiMessageCount(int count) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences",
                Context.MODE_PRIVATE).edit();
        editor.putInt("new_noti_message_count", count);
        editor.apply();
    }

    public void setBindState(String bindState) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // The bind state is a string in the plan file, under a key separate from the fitband and
        // BP address keys. It defaults to "".
        editor.putString("shared_pre_ser_differ_device_is_bind_state", bindState);
        editor.apply();
    }

    public String getBindState() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getString(
                "shared_pre_ser_differ_device_is_bind_state", "");
    }

    // 心率
    public String getHeartRate() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        // Reads the heart rate under DEFAULT_HEART_RATE in the plan file, not in the login file
        // where the other DEFAULT_* share keys live.
        return preferences.getString(DEFAULT_HEART_RATE, "");
    }

    public void setHeartRate(String heartRate) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(DEFAULT_HEART_RATE, heartRate);
        editor.apply();
    }

    // ECG
    private static final String SHARED_ECG = "SHARED_ECG";

    /**
     * ECG data is kept as a single string under SHARED_ECG in the plan file and defaults to "".
     */
    public String getEcg() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        return preferences.getString(SHARED_ECG, "");
    }

    public void setEcg(String ecg) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString(SHARED_ECG, ecg);
        editor.apply();
    }

    // 登陆增加积分
    public void setLoginPoint(String loginPoint) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putString("shared_pre_login_point", loginPoint);
        editor.apply();
    }

    public String getLoginPoint() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences",
                Context.MODE_PRIVATE);
        // Defaults to "0" when unset or after clearPlanPreferences.
        return preferences.getString("shared_pre_login_point", "0");
    }

    // 更新健康计划
    public void setRefreshHealthPlan(boolean isRefreshHealthPlan) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("refresh_health_plan", isRefreshHealthPlan);
        editor.apply();
    }

    public boolean isRefreshHealthPlan() {
        // Defaults to true, so it returns true both before the flag is ever written and after
        // clearPlanPreferences.
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getBoolean(
                "refresh_health_plan", true);
    }

    // 血糖
    public String getFan() {
        // Each blood-sugar value uses its own preference file. Neither clear method touches these
        // files, so the values outlive both the login and the plan data.
        return getSharedPreferences("SUGAR_FAN", Context.MODE_PRIVATE).getString("fan", "");
    }

    public void setFan(String fan) {
        SharedPreferences.Editor editor = getSharedPreferences("SUGAR_FAN", Context.MODE_PRIVATE)
                .edit();
        editor.putString("fan", fan);
        editor.apply();
    }

    public String getEmtey() {
        return getSharedPreferences("SUGAR_EMTEY", Context.MODE_PRIVATE).getString("emtey", "");
    }

    public void setEmtey(String emtey) {
        SharedPreferences.Editor editor = getSharedPreferences("SUGAR_EMTEY", Context.MODE_PRIVATE)
                .edit();
        editor.putString("emtey", emtey);
        editor.apply();
    }

    // 血氧
    public String getOxygenNum() {
        // Oxygen, UA, PR and PI values each sit in a separate single-key file with a "" default,
        // and none of them is cleared by the clear methods.
        return getSharedPreferences("OXYGEN", Context.MODE_PRIVATE).getString("oxynum", "");
    }

    public void setOxygenNum(String oxynum) {
        SharedPreferences.Editor editor = getSharedPreferences("OXYGEN", Context.MODE_PRIVATE).edit();
        editor.putString("oxynum", oxynum);
        editor.apply();
    }

    public String getUa() {
        return getSharedPreferences("UA", Context.MODE_PRIVATE).getString("ua", "");
    }

    public void setUa(String ua) {
        SharedPreferences.Editor editor = getSharedPreferences("UA", Context.MODE_PRIVATE).edit();
        editor.putString("ua", ua);
        editor.apply();
    }

    public String getPrNum() {
        return getSharedPreferences("PR", Context.MODE_PRIVATE).getString("prnum", "");
    }

    public void setPrNum(String prnum) {
        SharedPreferences.Editor editor = getSharedPreferences("PR", Context.MODE_PRIVATE).edit();
        editor.putString("prnum", prnum);
        editor.apply();
    }

    public String getPiNum() {
        return getSharedPreferences("PI", Context.MODE_PRIVATE).getString("pinum", "");
    }

    public void setPiNum(String pinum) {
        SharedPreferences.Editor editor = getSharedPreferences("PI", Context.MODE_PRIVATE).edit();
        editor.putString("pinum", pinum);
        editor.apply();
    }

    public boolean isFirst() {
        // Kept in its own FIRST file, which defaults to false and is never cleared by the methods
        // here.
        return getSharedPreferences("FIRST", Context.MODE_PRIVATE).getBoolean("first", false);
    }

    public void setFirst(boolean first) {
        SharedPreferences.Editor editor = getSharedPreferences("FIRST", Context.MODE_PRIVATE).edit();
        editor.putBoolean("first", first);
        editor.apply();
    }

    public void setChqPoint(String chqPoint) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // Stored as a string in the plan file, so clearPlanPreferences removes it.
        editor.putString("shared_pre_chq_point", chqPoint);
        editor.apply();
    }

    // 记录BP设备
    public void setBpAddress(String bpAddress) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // The BP device address is stored in the plan file next to the fitband address and is read
        // back with getBpAddress, which defaults to "".
        editor.putString("shared_pre_ser_BP_address", bpAddress);
        editor.apply();
    }

    public String getBpAddress() {
        SharedPreferences preferences = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE);
        return preferences.getString("shared_pre_ser_BP_address", "");
    }

    /**
     * 保存程序信息
     */
    public void setFirstLoginedTime(Long time) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        // putLong takes a primitive, so time is unboxed; passing a null Long throws
        // NullPointerException.
        editor.putLong("app_first_logined_time", time);
        editor.apply();
    }

    public Long getFirstLoginedTime() {
        // When no time has been set, this returns Long.MAX_VALUE, which is larger than every real
        // millisecond timestamp. An unset time therefore compares later than any stored one.
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getLong(
                "app_first_logined_time", Long.MAX_VALUE);
    }

    public boolean isRefreshLogined() {
        // The refresh-login, reminder and privacy-reminder flags live in the app-info file,
        // default to false and survive both clear methods.
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean(
                "is_refresh_logined", false);
    }

    public void setRefreshLogined(boolean isRefreshLogined) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("is_refresh_logined", isRefreshLogined);
        editor.apply();
    }

    public boolean isReminded() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean("is_reminded",
                false);
    }

    public void setReminded(boolean isReminded) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("is_reminded", isReminded);
        editor.apply();
    }

    public boolean isRemindedPrivacy() {
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getBoolean(
                "is_reminded_privacy", false);
    }

    public void setRemindedPrivacy(boolean isRemindedPrivacy) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("is_reminded_privacy", isRemindedPrivacy);
        editor.apply();
    }

    public int getLastRecordVersion() {
        // Returns 0 when no version has been recorded. The value is stored as an int in the
        // app-info file.
        return getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE).getInt("last_record_version", 0);
    }

    public void setLastRecordVersion(int version) {
        SharedPreferences.Editor editor = getSharedPreferences("kun_health_app_info", Context.MODE_PRIVATE)
                .edit();
        editor.putInt("last_record_version", version);
        editor.apply();
    }

    public void setRefreshedAccount(boolean isRefresh) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        // is_refreshed_account and recipe_state_changed sit in the plan file, so
        // clearPlanPreferences resets both to their false default.
        editor.putBoolean("is_refreshed_account", isRefresh);
        editor.apply();
    }

    public boolean isRefreshedAccount() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getBoolean("is_refreshed_account",
                false);
    }

    public void setRecipeStateChanged(boolean isChanged){
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("recipe_state_changed", isChanged);
        editor.apply();
    }

    public boolean isRecipeStateChanged() {
        return getSharedPreferences("kyun_health_plan_preferences", Context.MODE_PRIVATE).getBoolean("recipe_state_changed",
                false);
    }

    public void setClingState(boolean canUseCling) {
        // The Cling state and the Cling id each have a dedicated preference file, so neither clear
        // method affects them.
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_cling_state", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("cling_state", canUseCling);
        editor.apply();
    }

    public boolean isClingState() {
        return getSharedPreferences("kyun_health_cling_state", Context.MODE_PRIVATE).getBoolean("cling_state",
                false);
    }

    public void setClingId(String deviceId) {
        SharedPreferences.Editor editor = getSharedPreferences("kyun_health_cling_id", Context.MODE_PRIVATE)
                .edit();
        editor.putString("cling_id", deviceId);
        editor.apply();
    }

    public String getClingId() {
        return getSharedPreferences("kyun_health_cling_id", Context.MODE_PRIVATE).getString(
                "cling_id", "");
    }
    /**
     * 保存String类型数据
     */
    public void setStringData(String key, String value) {
        // A general store in its own file. Any key can be written, and the caller must read it
        // back with the same key through getStringData.
        SharedPreferences.Editor editor = getSharedPreferences("kyjk_str_data", Context.MODE_PRIVATE)
                .edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStringData(String key, String value) {
        // The second argument is the fallback returned when the key is absent, not a value to
        // store.
        return getSharedPreferences("kyjk_str_data", Context.MODE_PRIVATE).getString(
                key, value);
    }

    /**
     * Held only in memory and never persisted, so it starts as false again in every new process.
     */
    private boolean bindPending;// 手环绑定未完成

    public void setBindPending(boolean bindPending) {
        this.bindPending = bindPending;
    }
}
