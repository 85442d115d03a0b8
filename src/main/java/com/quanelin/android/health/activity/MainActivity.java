/*
 * Hosts the app's five-tab main screen and drives the start-up work after login. onCreate sets the
 * API auth headers, sends the push registration id, builds the tab fragments and sets up push
 * notifications. Once the privacy dialog is accepted, or was accepted earlier, loadServerData
 * starts independent asynchronous requests for bound devices, profile and splash data, plus
 * update, points and rating prompts, and each one writes its result into the shared application
 * object. Tab switching hides and shows fragments held in one array indexed by tab, and currentTab
 * is saved across recreation. FindFragment header callbacks slide the bottom bar away and make the
 * back key close the header before the double-press exit applies.
 */
package com.quanelin.android.health.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseFragmentActivity;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.SplashImageTableItem;
import com.quanelin.android.health.entity.BandEntity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.PersonInfoEntity;
import com.quanelin.android.health.fragment.EveryDayFragment;
import com.quanelin.android.health.fragment.FindFragment;
import com.quanelin.android.health.fragment.HealthPlanFragment;
import com.quanelin.android.health.fragment.HomePageFragment;
import com.quanelin.android.health.fragment.PersonCenterFragment;
import com.quanelin.android.health.mimc.db.MIMCDBManager;
import com.quanelin.android.health.mimc.user.MimcSessionManager;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.AppUpdateUtils;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.SplashImageUtil;
import com.quanelin.android.health.utils.StorageUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.dialog.PrivacyDialog;
import com.quanelin.android.health.widget.dialog.ActionDialog;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.tortavia.clingsdk.ClingSdk;
import com.calrovia.ble.LsBleManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class MainActivity extends BaseFragmentActivity implements FindFragment.OnHeaderModeListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String KEY_INDEX = "key_index";
    /**
     * Public flag that is true between onResume and onPause. It is set before super.onResume and
     * cleared before super.onPause.
     */
    public boolean resumed = false;
    /**
     * Tab-indexed fragments in the order FindFragment, HealthPlanFragment, EveryDayFragment,
     * HomePageFragment, PersonCenterFragment. The indexes match tabButtons and the values
     * onTabClicked assigns, so the home button (0) shows FindFragment and the discover button (3)
     * shows HomePageFragment.
     */
    private Fragment[] fragments;
    private Button[] tabButtons;
    /**
     * Index into fragments and tabButtons of the visible tab. It starts at 0 and is restored from
     * KEY_INDEX after recreation.
     */
    private int currentTab;
    /**
     * Tab index chosen by the latest click. An unrecognized view id leaves the previous value in
     * place.
     */
    private int pendingTab;

    /**
     * Time of the last back press that only showed the exit hint. It stays 0 until the first such
     * press.
     */
    private long lastBackPressTime;
    private View mainBottomView, dividerView, recordButton;//底部导航栏

    private KYunHealthApplication app;//全局数据
    /**
     * True while the FindFragment header is open, so the next back press closes the header instead
     * of counting toward exit. onBackPressed clears it before calling resetHeader.
     */
    private boolean menuVisible = false;
    private AnimationDrawable recordAnimation;
    private FindFragment homeFragment;
    /**
     * Last header state applied. onHeaderModeChanged compares against it, so repeated callbacks
     * with the same value do not move the bar twice.
     */
    private boolean menuState = false;//菜单状态(true:代表导航栏消失状态 false:代表导航栏显示状态)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebugWithTag(TAG, "onCreate");
        this.setContentView(R.layout.activity_main);
        app = KYunHealthApplication.getInstance();
        // Set before the first HttpUtils request below is built.
        ApiConfig.setAuthHeaders(KYunHealthApplication.getInstance().getPassword(), AppUtils.getDeviceId(this));
        DebugLog.logInfo("sendRegistrantion registrationID:" + JPushInterface.getRegistrationID(getApplicationContext()));
        // 上传极光推送的regId
        sendPushRegistration(JPushInterface.getRegistrationID(getApplicationContext()));
        // initViews runs before loadServerData, so updateStepService reads the bind state stored
        // earlier, not the one fetchBandState is about to fetch.
        initViews(savedInstanceState);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
        builder.statusBarDrawable = R.drawable.jpush_notification_icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS; // 设置为自动消失并闪灯
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; // 设置为铃声、震动、呼吸灯闪光都要;
        // The notification builder configured above is registered under builder id 0.
        JPushInterface.setPushNotificationBuilder(0, builder);
        // 恢复极光推送
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        // 第一次启动App弹出隐私协议提示
        try {
            // On first launch, server data loads only after the user agrees in the privacy dialog;
            // on later launches it loads at once. If creating or showing the dialog throws, the
            // data loads anyway.
            if (!app.isRemindedPrivacy()) {
                PrivacyDialog dialog = new PrivacyDialog(this, new PrivacyDialog.OnAgreeListener() {
                    @Override
                    public void onAgree() {
                        loadServerData();
                    }
                });
                dialog.show();
            } else {
                loadServerData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadServerData();
        }
    }

    /**
     * 加载服务数据(绑定设备信息 启动数据)
     */
    private void loadServerData() {
        // The three loaders start independent asynchronous requests, so their callbacks may
        // complete in any order.
        fetchBandState();
        fetchBoundDevice();
        loadStartupData();
    }

    /**
     * 获取绑定设备信息 用于体脂称绑定
     */
    private void fetchBoundDevice() {
        // Same endpoint as fetchBandState but with type=4. A "success" reply stores the brand and
        // device id under the FAT_* keys. Any other description or an empty body does nothing, and
        // a network error is only logged.
        HttpUtils.get("/device/bound/" + app.getLoginId()).addParams("type", "4").build().execute(new StringCallback() {

            @Override
            public void onResponse(String arg0, int arg1) {
                handleResponse(arg0, arg1);
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                DebugLog.logDebugWithTag(TAG, "getBindFitDevice" + arg1.getMessage());
            }

            public void handleResponse(String arg0, int arg1) {
                Log.e(TAG, "MainonResponse: " + arg0);
                if (!StringValidator.isEmptyOrNull(arg0)) {
                    Gson gson = new Gson();
                    BaseEntity<BandEntity> response;
                    try {
                        response = gson.fromJson(arg0, new TypeToken<BaseEntity<BandEntity>>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        // A parse failure is routed into onError with a null Call, which only logs
                        // the message.
                        onError(null, e, arg1);
                        return;
                    }
                    if ("success".equals(response.getDescription())) {
                        BandEntity detail = response.getDetail();
                        app.setStringData(AppConstants.FAT_NAME, detail.brand);
                        app.setStringData(AppConstants.FAT_DEVICE_ID, detail.deviceId);
                    }
                }
            }
        });
    }

    //获取绑定设备信息 用于Ls手环绑定
    private void fetchBandState() {
        // Called without the type parameter. A "success" reply records the bind state and saves
        // deviceId as the Ziva MAC only when it is non-empty, so a previously stored address is
        // kept. Cling state is switched on only for brand "CLING". Other descriptions are toasted;
        // empty bodies and network errors show the retry toast.
        HttpUtils.get("/device/bound/" + app.getLoginId()).build().execute(new StringCallback() {

            @Override
            public void onResponse(String arg0, int arg1) {
                handleResponse(arg0, arg1);
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                DebugLog.logDebugWithTag(TAG, "getBandState" + arg1.getMessage());
                ToastUtil.showToastResource(MainActivity.this, R.string.ky_toast_net_failed_again);
            }

            public void handleResponse(String arg0, int arg1) {
                Log.e(TAG, "MainonResponse: " + arg0);
                if (!StringValidator.isEmptyOrNull(arg0)) {
                    Gson gson = new Gson();
                    BaseEntity<BandEntity> response;
                    try {
                        response = gson.fromJson(arg0, new TypeToken<BaseEntity<BandEntity>>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        // Parse failures reuse onError, so the user sees the same retry toast as
                        // for a network failure.
                        onError(null, e, arg1);
                        return;
                    }
                    if ("success".equals(response.getDescription())) {
                        BandEntity detail = response.getDetail();
                        app.setBindState(detail.brand);
                        if (!TextUtils.isEmpty(detail.deviceId)) {
                            app.setStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, detail.deviceId);
                        }
                        // equals is called on the literal, so a null brand takes the else
                        // branch.
                        if ("CLING".equals(detail.brand)) {
                            app.setClingState(true);
                            // A null deviceId is stored as "", so this method never stores a null
                            // Cling id.
                            app.setClingId(detail.deviceId == null ? "" : detail.deviceId);
                        } else {
                            app.setClingState(false);
                            app.setClingId("");
                        }
                    } else {
                        ToastUtil.showToast(MainActivity.this, response.getDescription());
                    }
                } else {
                    ToastUtil.showToastResource(MainActivity.this, R.string.ky_toast_net_failed_again);
                }
            }
        });

    }

    /**
     * Builds the five tab buttons, with slot 2 being the record button, and the tab fragments.
     * With no saved state it creates all five fragments but adds only FindFragment and
     * HealthPlanFragment to the container; the rest are added on their first tab click. After
     * recreation it reuses fragments kept under their class-name tags, creates any that are
     * missing, and shows the saved tab.
     */
    protected void initViews(Bundle bundle) {
        mainBottomView = findViewById(R.id.main_bottom);
        dividerView = findViewById(R.id.main_divider);
        recordButton = findViewById(R.id.btn_main_record);
        tabButtons = new Button[5];
        tabButtons[0] = (Button) findViewById(R.id.btn_main_home);
        tabButtons[1] = (Button) findViewById(R.id.btn_main_plan);
        tabButtons[2] = (Button) recordButton;
        tabButtons[3] = (Button) findViewById(R.id.btn_main_discover);
        tabButtons[4] = (Button) findViewById(R.id.btn_main_person);
        if (bundle == null) {
            tabButtons[0].setSelected(true);
            HomePageFragment fragment = new HomePageFragment();
            HealthPlanFragment planFragment = new HealthPlanFragment();
            EveryDayFragment dayFragment = new EveryDayFragment();
            homeFragment = new FindFragment();
            PersonCenterFragment pcenterFragment = new PersonCenterFragment();
            fragments = new Fragment[]{homeFragment, planFragment, dayFragment, fragment, pcenterFragment};
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, homeFragment, FindFragment.class.getSimpleName())
                    .add(R.id.fragment_container, planFragment, HealthPlanFragment.class.getSimpleName())
                    .hide(planFragment).show(homeFragment).commit();
        } else {
            // This local homeFragment is a HomePageFragment that shadows the FindFragment field,
            // which is why the field is written through this.homeFragment below.
            HomePageFragment homeFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.getSimpleName());
            HealthPlanFragment planFragment = (HealthPlanFragment) getSupportFragmentManager().findFragmentByTag(HealthPlanFragment.class.getSimpleName());
            EveryDayFragment dayFragment = (EveryDayFragment) getSupportFragmentManager().findFragmentByTag(EveryDayFragment.class.getSimpleName());
            this.homeFragment = (FindFragment) getSupportFragmentManager().findFragmentByTag(FindFragment.class.getSimpleName());
            PersonCenterFragment pcenterFragment = (PersonCenterFragment) getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName());
            if (homeFragment == null) {
                homeFragment = new HomePageFragment();
            }
            if (planFragment == null) {
                planFragment = new HealthPlanFragment();
            }
            if (dayFragment == null) {
                dayFragment = new EveryDayFragment();
            }
            if (this.homeFragment == null) {
                this.homeFragment = new FindFragment();
            }
            if (pcenterFragment == null) {
                pcenterFragment = new PersonCenterFragment();
            }
            // Same order as the fresh path: the FindFragment field at index 0 and the
            // HomePageFragment local at index 3.
            fragments = new Fragment[]{this.homeFragment, planFragment, dayFragment, homeFragment, pcenterFragment};
            // The saved index selects both the highlighted button and the visible fragment; 0 is
            // used when the key is absent.
            currentTab = bundle.getInt(KEY_INDEX, 0);
            tabButtons[currentTab].setSelected(true);
            showSelectedFragment();
        }
        // Called on both paths, so the step service follows the stored bind state on every
        // creation.
        updateStepService();
    }

    /**
     * 显示选中的页面
     */
    private void showSelectedFragment() {
        // Hides every fragment except currentTab and shows that one, all in a single committed
        // transaction.
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != currentTab) {
                mTransaction.hide(fragments[i]);
            }
        }
        mTransaction.show(fragments[currentTab]).commit();
    }

    /**
     * 根据计步传感器和绑定类型开启或关闭计步服务
     */
    private void updateStepService() {
        // StepService runs only when the device reports the step-counter feature, a default step
        // counter sensor exists, and the stored bind state is exactly "PEDOMETER". Every other
        // combination stops it, so a bind state other than "PEDOMETER" stops a service that is
        // already running.
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER) &&
                ((SensorManager) getSystemService(Context.SENSOR_SERVICE))
                        .getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
            String bandType = KYunHealthApplication.getInstance().getBindState();
            if ("PEDOMETER".equals(bandType)) {
                Intent intent = new Intent(this, StepService.class);
                startService(intent);
            } else {
                Intent intent = new Intent(this, StepService.class);
                stopService(intent);
            }
        } else {
            Intent intent = new Intent(this, StepService.class);
            stopService(intent);
        }
    }

    /**
     * 加载启动数据(个人信息 欢迎页图片 弹框)
     */
    protected void loadStartupData() {
        // The profile load has its own network check; the splash, update, points and rating steps
        // below run regardless of it.
        loadPersonInfo();

        // 获取加载闪屏广告时间间隔(10分钟加载一次闪屏广告)
        long time = 600000;
        // Splash data is refetched when more than 600000 ms (10 minutes) have passed since the
        // stored fetch time. For example, with the last fetch at 1000000 and now at 1700000,
        // 700000 > 600000, so loadSplashScreen runs; at 1500000 the stored images are only
        // downloaded again.
        if (System.currentTimeMillis() - KYunHealthApplication.getInstance().getSplashInterval() > time) {
            loadSplashScreen();
        } else {
            SplashImageUtil.downloadSplashImages(this);
        }
        // 检测版本更新
        if ("0".equals(KYunHealthApplication.getInstance().getHasNew())) {
            // Reached only when the stored update flag is "0"; the update dialog also needs an
            // available network.
            if (NetworkUtils.isNetworkAvailable((Context) this)) {
                AppUpdateUtils.showUpdateDialog(this);
            }
        }
        // The stored point value is passed to the alert and then reset to "0", so the next start
        // passes "0" instead of the same value again.
        DialogUtils.showPointAlert(KYunHealthApplication.getInstance().getLoginPoint(), this);
        KYunHealthApplication.getInstance().setLoginPoint("0");
        showRatingPrompt();
    }

    //显示用户评分提示
    private void showRatingPrompt() {
        // Two-stage rating prompt while the reminded flag is false. The first call records the
        // first-login time. A later call made more than 604800000 ms (7 days) after that shows the
        // dialog and sets the reminded flag so it is not shown again. For example, with a first
        // login at T, a start at T plus 6 days does nothing and one at T plus 8 days shows the
        // dialog.
        if (!app.isReminded()) {
            if (!app.isRefreshLogined()) {
                app.setFirstLoginedTime(System.currentTimeMillis());
                app.setRefreshLogined(true);
            } else {
                if ((System.currentTimeMillis() - app.getFirstLoginedTime()) > 604800000L) {
                    final ActionDialog actionDialog = new ActionDialog(this);
                    actionDialog.setPositiveListener(new ActionDialog.ActionListener() {
                        @Override
                        public void onClick(ActionDialog dialog) {
                            try {
                                // Starting the store intent throws when no app handles the URI;
                                // the catch shows a toast, and the dialog is dismissed either way.
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(MainActivity.this, "没有安装应用市场！");
                            }
                            actionDialog.dismiss();
                        }
                    });
                    actionDialog.setNeutralListener(new ActionDialog.ActionListener() {
                        @Override
                        public void onClick(ActionDialog dialog) {
                            Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
                            startActivity(intent);
                            actionDialog.dismiss();
                        }
                    });
                    actionDialog.setNegativeListener(new ActionDialog.ActionListener() {
                        @Override
                        public void onClick(ActionDialog dialog) {
                            actionDialog.dismiss();
                        }
                    }).show();
                    // Set as soon as the dialog is shown, whichever button the user later picks.
                    app.setReminded(true);
                }
            }
        }
    }

    /**
     * Posts the push registration id together with the login id, and sends nothing when either is
     * empty. Success is logged only when the parsed code is "200"; a null parse result or any
     * other code is logged as failure.
     */
    private void sendPushRegistration(String regId) {
        if (TextUtils.isEmpty(regId)) return;
        if (TextUtils.isEmpty(KYunHealthApplication.getInstance().getLoginId())) return;
        HttpUtils.post("/user/pushbind").addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("registrationId", regId).build().execute(new StringCallback() {

            @Override
            public void onResponse(String arg0, int arg1) {
                handleResponse(arg0, arg1);
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                DebugLog.logDebugWithTag(TAG, "sendRegistrantionIdToServer" + arg1.getMessage());
            }

            public void handleResponse(String arg0, int arg1) {
                BaseEntity<BaseEntity> response = HttpUtils.parse(arg0, new TypeToken<BaseEntity>() {
                }.getType());
                if (response != null && "200".equals(response.getCode())) {
                    DebugLog.logInfo("sendRegistrantion success！");
                } else {
                    DebugLog.logInfo("sendRegistrantion failed！");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so the flag is already true during the base-class onResume.
        resumed = true;
        super.onResume();
        ClingSdk.onResume(getApplicationContext());
        DebugLog.logDebugWithTag(TAG, "onResume");
        NumberUtils.update(this);
        // Runs on every resume, not only for new intents, so the tab named by the current intent's
        // extras is clicked again each time the screen returns to the foreground.
        handleIntentExtras();
    }

    @Override
    protected void onPause() {
        // The Cling SDK is paused before the flag is cleared and before super.onPause.
        ClingSdk.onPause(getApplicationContext());
        resumed = false;
        super.onPause();
        DebugLog.logDebugWithTag(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        // One try block covers all cleanup, so an exception in an earlier step skips the later
        // ones, while super.onDestroy runs in any case. BLE teardown happens only if the manager
        // was initialized.
        try {
            if (LsBleManager.getInstance().hasInitialized()) {
                LsBleManager.getInstance().stopSearch();
                LsBleManager.getInstance().stopDataReceiveService();
                LsBleManager.getInstance().unregisterMessageService();
            }
            ClingSdk.stop(getApplicationContext());
            MimcSessionManager.getInstance().clearAll();
            MIMCDBManager.getInstance().closeDB();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 获取闪屏广告信息
     */
    private void loadSplashScreen() {
        // On code "200" the fetch time is stored before the storage check, so the 10-minute window
        // restarts even when the SD card is unavailable and nothing is saved. A null parse result
        // logs failure, and any other code does nothing.
        HttpUtils.get("/splash/" + KYunHealthApplication.getInstance().getLoginId()).
                build().execute(new StringCallback() {

            @Override
            public void onResponse(final String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            public void handleResponse(String response, int id) {
                DebugLog.logInfo(response);
                BaseEntity<List<SplashImageTableItem>> value = HttpUtils.parse(response, new TypeToken<BaseEntity<List<SplashImageTableItem>>>() {
                }.getType());
                if (value != null) {
                    if ("200".equals(value.getCode())) {
                        KYunHealthApplication.getInstance().setSplashInterval(System.currentTimeMillis());
                        if (!StorageUtils.isExternalStorageMounted()) {
                            ToastUtil.showToast(MainActivity.this, "SD卡不可用！");
                        } else {
                            // Saves the new list first, then downloads its images using this
                            // activity.
                            SplashImageUtil.saveSplashImages(MainActivity.this.getApplicationContext(), value.getDetail());
                            SplashImageUtil.downloadSplashImages(MainActivity.this);
                            DebugLog.logDebugWithTag("hds", "获取闪屏信息完毕！");
                        }
                    }
                } else {
                    DebugLog.logDebugWithTag("hds", "获取闪屏信息失败！");
                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    private void loadPersonInfo() {
        // Skips the request with a toast when offline. On code "200" the profile fields are copied
        // into the application object, and the account row for the trimmed login id gets the new
        // nickname, avatar and VIP flag. A non-200 code shows the server description in a dialog,
        // a null parse result shows a fixed failure message, and network errors are only logged.
        final KYunHealthApplication app = KYunHealthApplication.getInstance();
        if (!NetworkUtils.isNetworkAvailable((Context) this)) {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
            return;
        }
        HttpUtils.get("/user/" + app.getLoginId()).build().execute(new StringCallback() {

            @Override
            public void onResponse(String arg0, int arg1) {
                handleResponse(arg0, arg1);
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                DebugLog.logDebugWithTag(TAG, "获取个人资料" + arg1.getMessage());
            }

            public void handleResponse(String arg0, int arg1) {
                BaseEntity<PersonInfoEntity> response = HttpUtils.parse(arg0, new TypeToken<BaseEntity<PersonInfoEntity>>() {
                }.getType());
                // A null parse result means an empty or non-JSON body, and the user sees a generic
                // failure dialog.
                if (response == null) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this);
                    confirmDialog.setTitleText("温馨提示");
                    confirmDialog.setMessage("初始化个人信息失败！");
                    confirmDialog.setConfirmText("知道了");
                    confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            confirmDialog.dismiss();
                        }

                    });
                    confirmDialog.show();
                } else {
                    if ("200".equals(response.getCode())) {
                        PersonInfoEntity personInfo = response.getDetail();
                        app.setShareAvatar(personInfo.getAvatar());
                        app.saveUserSexBirthday(personInfo.getGender(), personInfo.getBirthday());
                        app.setShareHeight(personInfo.getHeight());
                        app.setShareWeight(personInfo.getWeight());
                        app.setShareIsVip(personInfo.getIsVip());
                        app.setShareSecurityId(personInfo.getSecurityID());
                        app.setNickName(personInfo.getNickName());
                        app.setShareEmail(personInfo.getEmail());
                        app.setShareIdentityCard(personInfo.getIdentityCard());
                        app.setShareRealName(personInfo.getRealName());
                        app.setShareMobile(personInfo.getMobile());
                        app.setShareGroupNumber(personInfo.getGroupNumber());
                        app.setShareGroupPoint(personInfo.getPoint());
                        app.setShareGroupCollect(personInfo.getCollect());
                        AccountTableItem item = new AccountTableItem();
                        item.setUserId(app.getLoginId().trim());
                        item.setNickName(personInfo.getNickName());
                        item.setHeadImg(personInfo.getAvatar());
                        item.setIsVip(personInfo.getIsVip());
                        DataBaseManager.getInstance().UpdateAccountNickNameAndHead(item);
                    } else {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this);
                        confirmDialog.setTitleText("温馨提示");
                        confirmDialog.setMessage(response.getDescription());
                        confirmDialog.setConfirmText("知道了");
                        confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(ConfirmDialog dialog) {
                                confirmDialog.dismiss();
                            }

                        });
                        confirmDialog.show();
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open header consumes the back press. Otherwise a second press within 2000 ms exits.
        // For example, a press at 10000 with the previous at 0 shows the hint and stores 10000; a
        // press at 11500 (1500 ms later) calls super; a press at 12500 (2500 ms later) would show
        // the hint again.
        if (menuVisible) {
            menuVisible = false;
            homeFragment.resetHeader();
        } else {
            long time = System.currentTimeMillis();
            if (time - lastBackPressTime > 2000L) {
                ToastUtil.showToastResource(getApplicationContext(), R.string.ky_str_back_again_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Clicks are ignored while FindFragment is attached and reports its uc view open. The chosen
     * fragment is added the first time it is shown, under its class-name tag, which is the tag
     * initViews looks up after recreation.
     */
    public void onTabClicked(View view) {
        DebugLog.logDebugWithTag("onTabClicked", homeFragment.isUcViewOpen() + "");
        if (homeFragment.isAdded() && homeFragment.isUcViewOpen()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_main_home:
                this.pendingTab = 0;//首页
                break;
            case R.id.btn_main_plan:
                this.pendingTab = 1;//健康计划
                break;
            case R.id.btn_main_discover:
                this.pendingTab = 3;//发现
                break;
            case R.id.btn_main_person:
                this.pendingTab = 4;//个人中心
                break;
            case R.id.btn_main_record:
                this.pendingTab = 2;//记录
                break;
        }
        // Clicking the current tab skips the transaction, but the button selection and the record
        // animation below still run.
        if (this.currentTab != this.pendingTab) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTab]);
            if (!fragments[pendingTab].isAdded()) {
                trx.add(R.id.fragment_container, fragments[pendingTab], fragments[pendingTab].getClass().getSimpleName());
            }
            trx.show(fragments[pendingTab]).commit();
        }
        tabButtons[currentTab].setSelected(false);
        tabButtons[pendingTab].setSelected(true);
        this.currentTab = this.pendingTab;
        // 点击记录功能的特殊效果
        if (pendingTab == 2) {
            // The record tab restarts its frame animation on every click, stopping a running one
            // first. Leaving the record tab stops a running animation and restores the normal
            // background.
            if (recordAnimation != null && recordAnimation.isRunning()) {
                recordAnimation.stop();
            }
            tabButtons[2].setBackgroundResource(R.drawable.btn_main_record_animal_list);
            // The background is read after setBackgroundResource, so recordAnimation refers to the
            // new drawable; the cast requires that resource to be an animation list.
            recordAnimation = (AnimationDrawable) tabButtons[2].getBackground();
            recordAnimation.start();
        } else if (recordAnimation != null && recordAnimation.isRunning()) {
            recordAnimation.stop();
            tabButtons[2].setBackgroundResource(R.drawable.bottom_btn_recording_normal);
        }
    }

    /**
     * 保存选中的Fragment下标
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved index is read back under KEY_INDEX in initViews.
        outState.putInt(KEY_INDEX, currentTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.logDebugWithTag(TAG, "onNewIntent");
        // setIntent makes getIntent return the new intent, so handleIntentExtras and later
        // onResume calls read its extras.
        setIntent(intent);
        handleIntentExtras();
    }

    /**
     * Any extras on the intent trigger a tab click. "position" defaults to 0, the FindFragment
     * tab, and must be from 0 to 4 because it indexes the five-button tabButtons array.
     * performClick goes through whatever click handling the button has, as a tap would.
     */
    private void handleIntentExtras() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            int position = data.getInt("position", 0);
            DebugLog.logDebugWithTag("processExtraData", "position:" + position);
            tabButtons[position].performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHeaderModeChanged(boolean open) {
        // Acts only when the header state actually changes, and mirrors it into menuVisible for
        // onBackPressed. Opening gives the bar a negative top margin equal to its height and the
        // divider one equal to bar plus divider height, then slides the bar and record button down
        // by their own heights over 100 ms. Closing slides them back up and resets both margins to
        // 0. For example, a 150 px bar with a 2 px divider gets margins -150 and -152.
        if (menuState != open) {
            menuState = open;
            menuVisible = open;
            ViewGroup.MarginLayoutParams paramsTab = (ViewGroup.MarginLayoutParams) mainBottomView.getLayoutParams();
            ViewGroup.MarginLayoutParams paramsDiv = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
            if (open) {
                // getHeight returns ints, so adding 0.5 before the int cast leaves the value
                // unchanged.
                paramsTab.topMargin = -(int) (mainBottomView.getHeight() + 0.5);
                paramsDiv.topMargin = -(int) (mainBottomView.getHeight() + dividerView.getHeight() + 0.5);
                mainBottomView.animate().yBy(mainBottomView.getHeight()).setDuration(100L);
                // The end listener does nothing; setting it replaces any listener held by this
                // view's animator, and the closing path leaves it in place.
                recordButton.animate().yBy(recordButton.getHeight()).setDuration(100L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
            } else {
                mainBottomView.animate().yBy(-mainBottomView.getHeight()).setDuration(100L);
                recordButton.animate().yBy(-recordButton.getHeight()).setDuration(100L);
                paramsTab.topMargin = 0;
                paramsDiv.topMargin = 0;
            }
        }
    }
}
