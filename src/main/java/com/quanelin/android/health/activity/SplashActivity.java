/*
 * Shows a splash image, then decides where to send the user. A launch URI whose data string
 * contains "keyword=" leads to the doctor-search flow, gated by login and the cached VIP flag; any
 * other launch waits two seconds and routes by the saved login state. With a network present, a
 * version check runs alongside that delay and stores update details on the application object.
 * Saved credentials are replayed against one of three login endpoints, and success records the
 * account, logs into MIMC and opens the basic-info or main screen. Offline launches, request
 * errors, unparsable replies and non-200 codes fall back to the login screen through
 * loginRedirectTask.
 */
package com.quanelin.android.health.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.IsVipEntity;
import com.quanelin.android.health.entity.LoginDataEntity;
import com.quanelin.android.health.entity.PersonInfoEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.entity.UpdateDataEntity;
import com.quanelin.android.health.mimc.db.MIMCContactsDao;
import com.quanelin.android.health.mimc.user.UserManager;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.LoginInterceptor;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.SplashImageUtil;
import com.quanelin.android.health.utils.ToastUtil;
import com.xiaomi.mimc.MIMCUser;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class
            .getSimpleName();
    private ImageView splashImage;
    /**
     * Form parameter name used when the saved login type is "2" and the credential goes to the
     * ID-card login endpoint.
     */
    private static final String TOKEN_KEY = "token";
    RxPermissions appTrackHelper;
    private KYunHealthApplication app;
    /**
     * Created in checkConnectionAndRoute; the login callbacks post loginRedirectTask to it, so
     * they rely on that method having run first.
     */
    private Handler handler;
    private DataBaseManager dataBaseManager;
    private PackageManager packageManager;
    private ComponentName enabledComponent;
    private ComponentName disabledComponent;
    /**
     * Form parameter name used when the saved login type is "1" and the credential goes to the
     * open-connect login endpoint.
     */
    private static final String UID_KEY = "uid";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        dataBaseManager = DataBaseManager.getInstance();
        // Runs only when the installed version code is higher than the recorded one. It stores the
        // new code and resets every help-image flag plus the reminder, refresh-login and
        // privacy-reminder flags to false. For example, recorded 12 and installed 13 resets them
        // once; the next launch, still at 13, leaves them alone.
        if (AppUtils.getVersionCode(this) > app.getLastRecordVersion()) {
            app.setLastRecordVersion(AppUtils.getVersionCode(this));
            app.setHelpImgNine(false);
            app.setHelpImgEight(false);
            app.setHelpImgSeven(false);
            app.setHelpImgSix(false);
            app.setHelpImgFive(false);
            app.setHelpImgFour(false);
            app.setHelpImgThree(false);
            app.setHelpImgTwo(false);
            app.setHelpImgOne(false);
            app.setReminded(false);
            app.setRefreshLogined(false);
            app.setRemindedPrivacy(false);
        }
        appTrackHelper = new RxPermissions(this);
    }

    @Override
    public void onClick(View v) {

    }

    private void setEnglishLocale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Replaces the configuration's locale with English and pushes it back through
        // updateConfiguration, so resources loaded afterwards resolve against English.
        configuration.locale = Locale.ENGLISH;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * 设置启动组件别名彻底关闭主配置再启用自己
     */
    public void switchLauncherAlias() {
        // Disables before enabling, as the Javadoc describes, so both components are never enabled
        // at the same time.
        disableComponent(disabledComponent);
        enableComponent(enabledComponent);
    }

    /**
     * 使组件可用
     *
     * @param componentName 组件
     */
    private void enableComponent(ComponentName componentName) {
        // DONT_KILL_APP applies the new component state without stopping the running process.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * 禁用组件
     */
    private void disableComponent(ComponentName componentName) {
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void initViews() {
        splashImage = (ImageView) findViewById(R.id.imgView_splash);
        // A bitmap prepared for today takes precedence; when none is returned, the bundled splash
        // drawable is used instead.
        Bitmap bitmap = SplashImageUtil.loadTodaySplashBitmap(this);
        if (bitmap != null) {
            splashImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            splashImage.setBackgroundResource(R.drawable.ic_splash);
        }
        Intent intentz = getIntent();
        String scheme = intentz.getScheme();
        Uri uri = intentz.getData();
        System.out.println("scheme:" + scheme);
        // Only a launch that carries a data URI gets here. Its host and full data string are kept
        // in fields for loadData, and the other parsed parts are only printed.
        if (uri != null) {
            scanHost = uri.getHost();
            scanDataString = intentz.getDataString();
            String id = uri.getQueryParameter("d");
            String path = uri.getPath();
            String path1 = uri.getEncodedPath();
            String queryString = uri.getQuery();
            System.out.println("host:" + scanHost);
            System.out.println("dataString:" + scanDataString);
            System.out.println("id:" + id);
            System.out.println("path:" + path);
            System.out.println("path1:" + path1);
            System.out.println("queryString:" + queryString);
        }
    }

    @Override
    protected void setListeners() {

    }

    /**
     * Filled by initViews from the launch URI; loadData reads scanDataString, so it only sees
     * scanned data if initViews ran before it.
     */
    private String scanHost;
    private String scanDataString;

    @Override
    protected void loadData() {
        if (!TextUtils.isEmpty(scanDataString) && scanDataString.contains("keyword=")) {
            Bundle bundle = new Bundle();
            DebugLog.logDebug("loadData:" + scanDataString.substring(scanDataString.indexOf("keyword=") + 8));
            bundle.putString("scanString", scanDataString.substring(scanDataString.indexOf("keyword=") + 8));
            // With no login id, the target class name and bundle are handed to LoginInterceptor
            // instead of opening the search screen directly.
            if (TextUtils.isEmpty(app.getLoginId())) {
                LoginInterceptor.navigate(this, ZxingSearchDoctorActivity.class.getName(), bundle);
            } else {
                // The cached share-VIP flag picks the path. "1" opens search at once, and "0"
                // shows the toast and asks the server via checkVipStatus. Any other value, such as
                // nothing cached yet, fetches the profile, which caches the flag and then
                // continues to normal routing rather than search.
                if ("1".equals(app.getShareIsVip())) {
                    openActivity(ZxingSearchDoctorActivity.class, bundle);
                    finish();
                } else if ("0".equals(app.getShareIsVip())) {
                    ToastUtil.showToast(getApplicationContext(), "您已是VIP用户！");
                    checkVipStatus(bundle);
                } else {
                    checkUserVip();
                }
            }
        } else {
            checkConnectionAndRoute();
        }
    }

    /**
     * Chooses the consultant screen from the status returned by the server. "1" opens the
     * opened-consultant page and passes the entity along, "0" opens doctor search with the scanned
     * keyword and "2" opens my-consultant page.
     */
    private void checkVipStatus(final Bundle bundle) {
        HttpUtils.post("/rest/vip/isVipNew").addParams
                ("userId", app.getLoginId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                ToastUtil.showToastResource(getApplicationContext(),
                        R.string.default_toast_net_request_failed);
                // A failed request closes the splash without opening another screen.
                finish();
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                // 解析校验结果
                DebugLog.logInfoWithTag("isVip", arg0);
                ServerBaseEntity<IsVipEntity> data = HttpUtils.parse(arg0,
                                new TypeToken<ServerBaseEntity<IsVipEntity>>() {
                                }.getType());
                Intent intent = new Intent();
                // An unparsable reply only shows a toast; the finish below still closes the
                // splash.
                if (data == null) {
                    ToastUtil.showToastResource(getApplicationContext(),
                            R.string.default_toast_server_back_error);
                } else if ("success".equals(data.getStatus())) {
                    // A status other than "0", "1" or "2" opens nothing, but the activity is still
                    // finished below.
                    String status = data.getData().getStatus();
                    if ("1".equals(status)) {
                        intent.setClass(SplashActivity.this, BeOpenedHealthConsultantActivity.class);
                        intent.putExtra("isVipEntity", (Serializable) data.getData());
                        startActivity(intent);
                    } else if ("0".equals(status)) {
                        intent.setClass(SplashActivity.this, ZxingSearchDoctorActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if ("2".equals(status)) {
                        intent.setClass(SplashActivity.this, MyHealthConsultantActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(),
                            data.getErrorMsg());
                }
                finish();
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

                // The progress dialog opens before the request and is dismissed in onAfter, which
                // runs after either onError or onResponse.
                DialogUtils.showProgress(SplashActivity.this, true,
                        "加载中...");
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                DialogUtils.dismissProgress();
            }
        });
    }

    private void checkConnectionAndRoute() {
        // A new Handler is made on each call, replacing the field that loginRedirectTask callbacks
        // post to.
        handler = new Handler();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The version check is fire-and-forget; routing starts after the fixed 2000 ms delay
            // whether or not its reply has arrived.
            checkAppVersion();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    routeByLoginState();
                }
            }, 2000);
        } else {
            ToastUtil.showToastResource(getApplicationContext(),
                    R.string.connect_failuer_toast);
            // Without a network, a toast is shown and the login screen opens after the same
            // two-second delay, skipping both the version check and credential login.
            handler.postDelayed(loginRedirectTask, 2000);
        }
    }

    private void checkUserVip() {
        final KYunHealthApplication application = KYunHealthApplication.getInstance();
        // Every outcome of this request (error, bad reply or success) ends in
        // checkConnectionAndRoute. A keyword launch without a cached VIP flag therefore ends in
        // normal routing, not the search screen.
        HttpUtils.get("/user/"
                + application.getLoginId()).build().execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                ToastUtil.showToastResource(getApplicationContext(),
                        R.string.default_toast_net_request_failed);
                checkConnectionAndRoute();
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                // 解析校验结果
                BaseEntity<PersonInfoEntity> data = HttpUtils.parse(
                                arg0,
                                new TypeToken<BaseEntity<PersonInfoEntity>>() {
                                }.getType());
                if (data == null || !"200".equals(data.getCode())) {
                    ToastUtil.showToastResource(getApplicationContext(),
                            R.string.default_toast_server_back_error);
                    checkConnectionAndRoute();// 继续验证版本信息
                } else {
                    // 获取个人信息
                    PersonInfoEntity personInfoEntity = data.getDetail();
                    // Caching the profile's VIP value lets the next keyword launch take one of the
                    // cached-flag branches in loadData without this request.
                    application.setShareIsVip(personInfoEntity.getIsVip());
                    if ("0".equals(personInfoEntity.getIsVip())) {
                        ToastUtil.showToast(getApplicationContext(), "您已是VIP用户！");
                    }
                    checkConnectionAndRoute();// 继续验证版本信息
                }
            }
        });
    }

    /**
     * 查询app版本信息
     */
    private void checkAppVersion() {
        // The version name is appended to the path. Network errors are only logged, a 200 reply
        // copies content, force, hasNew and url onto the application object, and other codes show
        // the server's description.
        HttpUtils.get("/version/jkhnUser/" + AppUtils
                .getVersionName(SplashActivity.this)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        DebugLog.logLongError(TAG, "版本更新"
                                + arg1.toString());
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        // 解析校验结果
                        DebugLog.logLongError(TAG, "App版本更新:" + arg0);
                        BaseEntity<UpdateDataEntity> data = HttpUtils.parse(
                                arg0,
                                new TypeToken<BaseEntity<UpdateDataEntity>>() {
                                }.getType());
                        if (data == null) {
                            ToastUtil.showToastResource(getApplicationContext(),
                                    R.string.default_toast_server_back_error);
                        } else if ("200".equals(data.getCode())) {
                            app.setContent(data.getDetail().getContent());
                            app.setForce(data.getDetail().getForce());
                            app.setHasNew(data.getDetail().getHasNew());
                            app.setUrl(data.getDetail().getUrl());
                        } else {
                            ToastUtil.showToast(getApplicationContext(),
                                    data.getDescription());
                        }
                    }
                });
    }

    private void routeByLoginState() {
        // When isWelcomed() returns true, the welcome screen opens; only when it is false are
        // saved credentials considered. A credential login is tried only when basic info is "0"
        // and a password is stored. For example, login type "2" with a stored password posts it as
        // "token" to the ID-card endpoint, and an unknown type goes to the login screen.
        if (!KYunHealthApplication.getInstance().isWelcomed()) {
            if ("0".equals(KYunHealthApplication.getInstance().getBasicInfo())) {
                String password = KYunHealthApplication.getInstance().getPassword();
                String isOauthLogin = KYunHealthApplication.getInstance().getOauthLogin();
                if (!TextUtils.isEmpty(password) && "0".equals(isOauthLogin)) {
                    loginWithToken(password);
                } else if (!TextUtils.isEmpty(password) && "1".equals(isOauthLogin)) {
                    loginThirdParty(password, "/user/openConnect", UID_KEY);
                } else if (!TextUtils.isEmpty(password) && "2".equals(isOauthLogin)) {
                    loginThirdParty(password, "/user/login/Idcard", TOKEN_KEY);
                } else {
                    switchToActivity(LoginActivity.class);
                }
            } else {
                switchToActivity(LoginActivity.class);
            }
        } else {
            switchToActivity(WelcomeActivity.class);
        }
    }

    private void loginWithToken(String token) {
        // Unlike loginThirdParty, this request sets write, read and connect timeouts to
        // ApiConfig.TIMEOUT_MS.
        HttpUtils.post("/user/login").addParams
                ("token", token)
                .build().writeTimeOut(ApiConfig.TIMEOUT_MS).readTimeOut(ApiConfig.TIMEOUT_MS).connTimeOut(ApiConfig.TIMEOUT_MS).execute
                (new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                handler.postDelayed(loginRedirectTask, 500);
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                BaseEntity<LoginDataEntity> data = HttpUtils.parse(arg0, new TypeToken<BaseEntity<LoginDataEntity>>
                                () {
                        }.getType());
                if (data == null) {
                    handler.postDelayed(loginRedirectTask, 500);
                } else if ("200".equals(data.getCode())) {
                    DebugLog.logDebugWithTag(TAG, "token登录");
                    // The basic-info flag is trimmed before storing, because navigateAfterLogin
                    // compares it exactly against "1" and "0".
                    app.setLoginId(data.getDetail().getUserId());
                    app.setBasicInfo(data.getDetail().getIsBasicInfo().trim());
                    app.saveLogin(app.getLoginName(), data.getDetail().getToken());
                    AccountTableItem accountTableItem = new AccountTableItem();
                    accountTableItem.setUserId(data.getDetail().getUserId());
                    accountTableItem.setUserName(app.getLoginName());
                    // The row's token is read from app.getPassword() after saveLogin has run, so
                    // it holds whatever saveLogin stored.
                    accountTableItem.setToken(app.getPassword());
                    accountTableItem.setHeadImg("0");
                    try {
                        // isColumn on the user id picks insert or update, so one account row per
                        // user id is kept. A SQLException is printed and the login flow continues
                        // regardless.
                        if (!dataBaseManager.isColumn(data.getDetail().getUserId())) {
                            dataBaseManager.InsertAccountDataItem(accountTableItem);
                        } else {
                            dataBaseManager.UpdateAccountDataItem(accountTableItem);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Pauses the callback thread for one second before navigating.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    navigateAfterLogin(data.getDetail());
                } else {
                    handler.postDelayed(loginRedirectTask, 500);
                }
            }
        });
    }

    /**
     * Shared fallback that opens the login screen. It is posted 500 ms after a failed or rejected
     * login and 2000 ms after an offline launch.
     */
    Runnable loginRedirectTask = new Runnable() {

        @Override
        public void run() {
            switchToActivity(LoginActivity.class);
        }
    };

    private void navigateAfterLogin(LoginDataEntity object) {
        // MIMC login and contacts-table creation run before the basic-info check, so they happen
        // even when no screen is opened below.
        loginMimc(object);
        createContactsTable(object.getUserId());
        String isBasicInfo = app.getBasicInfo();
        Intent intent = new Intent();
        // "1" opens the basic-info screen with isFinshActivity "0", and "0" opens the main screen.
        // Any other value returns early without finishing, leaving the splash showing.
        if ("1".equals(isBasicInfo)) {
            intent.putExtra("isFinshActivity", "0");
            intent.setClass(SplashActivity.this, BaseInfoActivity.class);
        } else if ("0".equals(isBasicInfo)) {
            intent.setClass(SplashActivity.this, MainActivity.class);
        } else {
            return;
        }
        startActivity(intent);
        finish();
    }

    private void loginMimc(LoginDataEntity loginDataEntity) {
        // An empty MIMC token skips the messaging login. Success and failure are only logged, and
        // neither stops the caller's navigation.
        if (TextUtils.isEmpty(loginDataEntity.getMIMCtoken())) {
            DebugLog.logDebugWithTag(TAG, "MIMCtoken为空");
        } else {
            MIMCUser mimcUser = UserManager.getInstance().login(
                    loginDataEntity.getUserId(),
                    loginDataEntity.getMIMCtoken());
            if (mimcUser != null) {
                if (mimcUser.login()) {
                    DebugLog.logDebugWithTag(TAG, "小米即时通讯登录成功");
                } else {
                    DebugLog.logDebugWithTag(TAG, "小米即时通讯登录失败");
                }
            } else {
                DebugLog.logDebugWithTag(TAG, "mimcUser为空");
            }
        }
    }

    private void loginThirdParty(final String token, String api, String key) {
        // The endpoint and the parameter name vary by login type, and the saved credential is sent
        // as that parameter's value. Unlike loginWithToken, success here neither calls saveLogin
        // nor writes an account row.
        HttpUtils.post(api).addParams
                (key, token).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        handler.postDelayed(loginRedirectTask, 500);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        DebugLog.logDebugWithTag(TAG, "第三方登录");
                        BaseEntity<LoginDataEntity> data = HttpUtils.parse(
                                        arg0,
                                        new TypeToken<BaseEntity<LoginDataEntity>>() {
                                        }.getType());
                        if (data == null) {
                            handler.postDelayed(loginRedirectTask, 500);
                        } else if ("200".equals(data.getCode())) {
                            app.setLoginId(data.getDetail().getUserId());
                            app.setBasicInfo(data.getDetail()
                                    .getIsBasicInfo().trim());
                            try {
                                // Same one-second pause as the token login before navigating.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            navigateAfterLogin(data.getDetail());
                        } else {
                            handler.postDelayed(loginRedirectTask, 500);
                        }
                    }
                });
    }

    private void createContactsTable(String userId) {
        // Creates the per-user contacts table through MIMCContactsDao, using the application
        // object as its context.
        MIMCContactsDao mimcContactsDao = new MIMCContactsDao(app);
        mimcContactsDao.createTable(userId);
    }
}
