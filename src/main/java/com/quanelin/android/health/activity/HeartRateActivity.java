/*
 * Shows a heart-rate chart page in a WebView and lets the user sync heart-rate data from a bound
 * wearable over Bluetooth. A tap on the sync number asks for location permission, then routes on
 * the bind state held in deviceType: an empty value opens a binding prompt, LS_ZIVA_NAME goes
 * through PedometerSyncManager, CLING_DEVICE_NAME goes through ClingBandUtil, and any other
 * non-pedometer value starts a BandDataManager search. Each path reports back through its own
 * callback (syncCallback, fitBandCallback, a BleCallbackAdapter, or an EventBus event), and each
 * outcome ends in showSyncResult, which stops the spinning ring; success also reloads the chart. A
 * Bluetooth state receiver and onActivityResult resume or reset the flow when the radio is
 * switched off, or is switched on after the system prompt.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.HeartRateHistoryRecordsActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.ble.BleCallbackAdapter;
import com.quanelin.android.health.ble.PedometerSyncManager;
import com.quanelin.android.health.cling.ClingBandUtil;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.fitband.sync.BandDataManager;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.quanelin.android.health.view.ColorfulRingProgressView;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.tortavia.clingsdk.ClingSdk;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeartRateActivity extends BaseActivity {

    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult matches on it to
     * resume the sync that was waiting for the radio. The binding screen is also opened with code
     * 1, so its results reach the same branch.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    /**
     * Bind-state value meaning the phone's own step counter is the device; when it is set and
     * hasPedometer is true, the Bluetooth sync paths return without doing anything.
     */
    public static final String PEDOMETER_DEVICE = "PEDOMETER";
    @BindView(R.id.rl_left_bottom)
    LinearLayout rlLeftBottom;
    @BindView(R.id.ll_two)
    LinearLayout llTwo;
    /**
     * Not bound by ButterKnife; setupViews looks it up by id, so it stays null until then.
     */
    ActionBar actionBar;
    @BindView(R.id.tv_heart_rate_num)
    TextView tvHeartRateNum;
    @BindView(R.id.tv_heart_rate_desc)
    TextView tv_heart_rate_desc;
    @BindView(R.id.ky_heart_rate_bluetooth_device_comment)
    TextView kyHeartRateBluetoothDeviceComment;
    /**
     * Spinning coloured ring shown while a sync runs; the plain ring below is shown instead when
     * idle, and showSyncResult swaps them back.
     */
    @BindView(R.id.rb_heart_rate_num)
    ColorCircleRingProgressView deviceRotation;
    @BindView(R.id.rb_heart_rate_no_color)
    ColorCircleRingProgressView deviceRotationNoColor;
    @BindView(R.id.colorful_progress_view)
    ColorfulRingProgressView colorfulRingProgressView;
    @BindView(R.id.ky_heart_rate_device_introduce_info)
    ImageView kyHeartRateDeviceIntroduceInfo;
    @BindView(R.id.ll_show_num)
    RelativeLayout llShowNum;
    @BindView(R.id.heart_rate_web_view)
    WebView webview;
    @BindView(R.id.tv_hint)
    TextView tv_hint;
    @BindView(R.id.connect_bluetooth)
    RelativeLayout connectBluetooth;
    @BindView(R.id.ky_heart_rate_enter_start_layout)
    RelativeLayout kyHeartRateEnterStartLayout;
    @BindView(R.id.ll_two_two)
    LinearLayout llTwoTwo;
    @BindView(R.id.ll_all)
    RelativeLayout llAll;
    /**
     * True only when the step-counter feature is declared and a default step-counter sensor
     * actually exists.
     */
    private boolean hasPedometer;
    /**
     * Keeps startBluetoothSearch from starting a second search; set just before
     * BandDataManager.init and cleared by both fitBandCallback outcomes and by Bluetooth turning
     * off.
     */
    private boolean searching = false;
    /**
     * Latest heart-rate description; showHeartRate also caches it in the application object so
     * onPageFinished can show it again after any reload.
     */
    private String description;
    private KYunHealthApplication app;
    /**
     * Bind state from the application, refreshed in setupViews, onResume and onActivityResult; an
     * empty string means no device is bound.
     */
    private String deviceType = "";
    private ClingBandUtil dataUploader;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the BandDataManager singleton only after startBluetoothSearch has begun a search; it
     * is stopped and nulled when Bluetooth turns off or the activity is destroyed.
     */
    private BandDataManager fitBandManager;
    /**
     * Given to ClingBandUtil in setListeners. On success it resets the sync UI, draws the heart
     * rate only when both the entity and its heart-rate part are non-null, and marks syncType as
     * "1".
     */
    private ClingBandUtil.SyncCallback syncCallback = new ClingBandUtil.SyncCallback() {
        @Override
        public void onSuccess(EveryDayEntity dayEntity) {
            ToastUtil.showToast(HeartRateActivity.this, "数据同步完成！");
            DebugLog.logLongError("TAG", "onSuccessDataBack: " + dayEntity);
            showSyncResult("数据上传完成");
            DebugLog.logDebugWithTag("HeartRateActivity---", "https://www.heart-charts.example/charts/heartRateLite.html?userId=" + KYunHealthApplication.getInstance().getLoginId());
            if (null != dayEntity && null != dayEntity.getHeartRate()) {
                showHeartRate(dayEntity.getHeartRate());
            }
            setSyncType("1");
        }

        @Override
        public void onFailure(String cause) {
            // Hides the action-bar progress indicator, then resets the ring and shows the failure
            // text.
            actionBar.setProgressBarVisibility(false);
            showSyncResult("数据上传失败!");
        }
    };
    /**
     * Passed to BandDataManager.init; both outcomes clear searching so the next tap can start a
     * new search.
     */
    private BandDataManager.SyncListener fitBandCallback = new BandDataManager.SyncListener() {
        @Override
        public void onSleepResult(EveryDayEntity dayEntity) {
            DebugLog.logLongError("TAG", "onSuccessDataBack: " + dayEntity);
            searching = false;
            ToastUtil.showToast(HeartRateActivity.this, "数据同步完成！");
            showSyncResult("数据上传完成!");
            DebugLog.logDebugWithTag("HeartRateActivity---", "https://www.heart-charts.example/charts/heartRateLite.html?userId=" + KYunHealthApplication.getInstance().getLoginId());
            if (null != dayEntity && null != dayEntity.getHeartRate()) {
                showHeartRate(dayEntity.getHeartRate());
            }
            setSyncType("1");
        }

        @Override
        public void onMessage(String error) {
            searching = false;
            actionBar.setProgressBarVisibility(false);
            showSyncResult("数据上传失败!");
        }
    };
    /**
     * "0" until a successful sync from syncCallback or fitBandCallback sets it to "1".
     */
    private String syncType = "0";
    private Animation loadingAnimation;
    /**
     * Read from the "everyday" intent extra in setupViews; null when the caller passed no such
     * extra.
     */
    private EveryDayEntity everyDayEntity;

    /**
     * Registered in setListeners and unregistered in onDestroy. It acts only for BLE-capable
     * phones whose bind state is not the built-in pedometer: turning off stops any band search and
     * resets the UI, turning on only updates the prompt text.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Defaults to -1 when the extra is missing, which matches neither case, so nothing
                // changes.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                //根据不同的蓝牙连接状态，设置显示的数据和图像
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (!PEDOMETER_DEVICE.equals(deviceType) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            if (fitBandManager != null) {
                                fitBandManager.stopAll();
                                fitBandManager = null;
                            }
                            searching = false;
                            showSyncResult("点击同步按钮，立即同步!");

                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        //手环提醒
                        if (!PEDOMETER_DEVICE.equals(deviceType) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            kyHeartRateBluetoothDeviceComment.setText("点击同步按钮，立即同步！");
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart_rate;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        // Found by id rather than by ButterKnife, so it is ready here even before initViews binds
        // the other views.
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.ky_str_list_item_title_heart_rate);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                // The back action turns off the up-arrow display and then closes the screen.
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });

        //系统设置
        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.btn_device_binding_set_selector;
            }

            @Override
            public void onAction(View view) {
                // Opens the device binding screen; onResume re-reads the bind state when the user
                // comes back, so a newly bound device is picked up.
                openActivityForResult(KYBindingDeviceActivity.class, 1);
            }
        });

        actionBar.setViewPlusVisibility(true);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                // Shares a screenshot of the ll_show_num area with a fixed caption and a "7" tag;
                // the completion callback does nothing.
                ScreenShotUtils.shareScreenShot(HeartRateActivity.this, findViewById(R.id.ll_show_num),
                        "良好的心率能保持心态平和！", "7", new ScreenShotUtils.ShareCallback() {
                            @Override
                            public void onComplete() {

                            }
                        });
            }

            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }
        });

        hasPedometer = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
                && ((SensorManager) getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;

        // Cast of the serialized extra; stays null when the intent has no "everyday" entry.
        everyDayEntity = (EveryDayEntity) getIntent().getSerializableExtra("everyday");

        deviceType = app.getBindState();

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);

        // Required for onRefreshData to receive events; EventBus throws if the same object
        // registers twice, and onDestroy holds the matching unregister.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengShareUtil.dismissProgressDialog();
        // Re-read on every resume because the binding screen may have changed the bound device
        // while this screen was paused.
        deviceType = app.getBindState();
        if (hasPedometer && PEDOMETER_DEVICE.equals(deviceType)) {
            kyHeartRateBluetoothDeviceComment.setText("点击同步按钮，立即同步！");
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            if (Build.VERSION.SDK_INT >= 18) {
                kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            } else {
                kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
        } else {
            // A LS_ZIVA sync that is still receiving data from an earlier attach keeps running, so
            // the spinner and "syncing" text are restored.
            if (TextUtils.equals(deviceType, AppConstants.LS_ZIVA_NAME) && PedometerSyncManager.getInstance().dataReceived) {
                tvHeartRateNum.setText("同步中");
                kyHeartRateBluetoothDeviceComment.setText("正在同步手环数据...");
                deviceRotation.setVisibility(View.VISIBLE);
                deviceRotationNoColor.setVisibility(View.GONE);
                deviceRotation.startAnimation(loadingAnimation);
            }
            // Only resets to the idle prompt when no sync spinner is showing, so a running sync
            // keeps its status text.
            if (deviceRotation.getVisibility() != View.VISIBLE) {
                tvHeartRateNum.setText("同步");
                kyHeartRateBluetoothDeviceComment.setText("点击同步按钮，立即同步！");
            }
        }
    }

    @JavascriptInterface
    @Override
    protected void initViews() {
        // Binds all @BindView fields; touching them before this call gives null views.
        ButterKnife.bind(this);
        app = KYunHealthApplication.getInstance();
        // Null on hardware without Bluetooth; startBluetoothSearch, startDeviceSync and
        // onActivityResult each check for that before use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        WebSettings webSettings = webview.getSettings();
        // The chart page relies on JavaScript, so it must be on before loadData calls loadUrl.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.setWebViewClient(new PageLoadClient());
        webview.setDrawingCacheEnabled(true);

        // One-shot listener: it removes itself on the first layout pass and only logs the WebView
        // height.
        webview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                webview.removeOnLayoutChangeListener(this);
                webview.getWidth();
                webview.getHeight();
                DebugLog.logDebugWithTag("HeartRateActivity", webview.getHeight() + "");
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load and drops back history while the screen is not visible.
        webview.stopLoading();
        webview.clearHistory();
    }

    /**
     * Reloads the chart first. When the inner heart-rate value is non-null, a non-empty
     * description is shown and cached in the application, while an empty one clears the cache and
     * hides the label; a null value leaves the label as it was.
     */
    private void showHeartRate(EveryDayEntity.HeartRateBean hearrate) {
        loadData();
        if (null != hearrate.getHeartRate()) {
            description = hearrate.getDescription();
            if (!TextUtils.isEmpty(description)) {
                tv_heart_rate_desc.setText("您的心率：" + description);
                app.setHeartRate(description);
                tv_heart_rate_desc.setVisibility(View.VISIBLE);
            } else {
                app.setHeartRate("");
                tv_heart_rate_desc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setListeners() {
        // Sets up the shared ClingBandUtil singleton with this activity, the status label and
        // syncCallback; startDeviceSync and onActivityResult later call its connectDevice.
        dataUploader = ClingBandUtil.getInstance();
        dataUploader.init(this);
        dataUploader.setup(2, this, kyHeartRateBluetoothDeviceComment, syncCallback);

        tvHeartRateNum.setOnClickListener(this);
        rlLeftBottom.setOnClickListener(this);
        llTwoTwo.setOnClickListener(this);
        kyHeartRateDeviceIntroduceInfo.setOnClickListener(this);
        // Listens for adapter on/off changes; this pairs with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);

    }

    @Override
    protected void loadData() {
        // The host comes from the "health.server" system property, falling back to a built-in
        // default host, and the chart path and the login id are appended as the userId query.
        webview.loadUrl(System.getProperty("health.server", "https://www.heart-charts.example") + "/charts/heartRateLite.html?userId=" + app.getLoginId());
    }

    /**
     * Runs on the main thread for every posted EveryDayEntity; it resets the sync UI and reloads
     * the chart without reading the entity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshData(EveryDayEntity dayEntity) {
        showSyncResult("数据同步完成!");
        loadData();
    }

    /**
     * Checks run in order: no adapter, no BLE, a search already running, then a disabled radio.
     * Only when all of them pass does it mark searching, start the spinner and hand the label,
     * action bar, callback and run goal to BandDataManager.
     */
    private void startBluetoothSearch() {
        if (bluetoothAdapter == null) { // Device does not support Bluetooth
            ToastUtil.showToast(this, "本机没有找到蓝 牙硬件或驱动！");
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            if (Build.VERSION.SDK_INT >= 18) {
                kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            } else {
                kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
        } else if (searching) {
            ToastUtil.showToast(this, "蓝牙搜索连接中！");
        } else {    // Device has Bluetooth
            // A disabled radio triggers the system prompt and returns; onActivityResult calls this
            // method again once the user accepts.
            if (!bluetoothAdapter.isEnabled()) { // Request BT start
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
                return;
            }
            fitBandManager = BandDataManager.getInstance();
            if (fitBandManager != null) {
                searching = true;
                deviceRotation.setVisibility(View.VISIBLE);
                deviceRotationNoColor.setVisibility(View.GONE);
                deviceRotation.startAnimation(loadingAnimation);
                fitBandManager.init(this, kyHeartRateBluetoothDeviceComment, actionBar, fitBandCallback, app.getGoalRun(), false);
            }


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_bottom:
                Intent intentBloodHigh = new Intent(this, HeartRateHistoryRecordsActivity.class);
                startActivity(intentBloodHigh);
                break;
            case R.id.ll_two_two:
                Intent intent = new Intent(this, GraphHeartRateActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_heart_rate_num:
                // Location permission is requested because Android BLE scanning needs it.
                // request() emits true only when every listed permission is granted; on a denial
                // nothing happens.
                new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
                    if (granted) {
                        if (TextUtils.isEmpty(deviceType)) {
                            showBindingDialog();
                        } else if (TextUtils.equals(AppConstants.LS_ZIVA_NAME, deviceType)) {
                            // dataReceived means an earlier connection is still delivering
                            // history, so only a toast is shown instead of reconnecting.
                            if (PedometerSyncManager.getInstance().dataReceived) {
                                ToastUtil.showToast(app, "正在同步历史数据...");
                            } else {
                                connectWristband();
                            }
                        } else {
                            startDeviceSync();
                        }
                    }
                });
                break;
            case R.id.ky_heart_rate_device_introduce_info:
                // Opens the help article in WebViewActivity through the url, title, useSelfTitle
                // and TAG bundle keys.
                Intent intentIntroduche = new Intent(this, WebViewActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("url", "http://cms.heart-charts.example/front/help/article/6");//链接
                mBundle.putString("title", "手环使用说明");
                mBundle.putString("useSelfTitle", "手环使用说明");
                mBundle.putString("TAG", "0");
                intentIntroduche.putExtras(mBundle);
                startActivity(intentIntroduche);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the spinner, then attaches a listener that turns connection and data events into UI
     * updates; after that it either reuses a live connection or searches for the device.
     */
    private void connectWristband() {
        deviceRotation.setVisibility(View.VISIBLE);
        deviceRotationNoColor.setVisibility(View.GONE);
        deviceRotation.startAnimation(loadingAnimation);
        PedometerSyncManager.getInstance().attach(kyHeartRateBluetoothDeviceComment, new BleCallbackAdapter() {
            @Override
            public void onConnectStateChanged(DeviceConnectState state, String mac) {
                // Success shows "syncing" only once the manager has reached DATA_RECEIVE; failure
                // and disconnection both reset the UI with their own message.
                if (state.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                    if (LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.DATA_RECEIVE) {
                        tvHeartRateNum.setText("同步中");
                        kyHeartRateBluetoothDeviceComment.setText("正在同步手环数据...");
                    }
                } else if (state.equals(DeviceConnectState.CONNECTED_FAILED)) {
                    showSyncResult("蓝牙连接失败");
                } else if (state.equals(DeviceConnectState.DISCONNECTED)) {
                    showSyncResult("蓝牙已断开");
                }
            }

            @Override
            public void onEvent(Object o) {
                // Only EveryDayEntity events are handled; a missing heart-rate part still resets
                // the UI but draws no chart.
                if (o instanceof EveryDayEntity) {
                    showSyncResult("数据同步完成!");
                    EveryDayEntity.HeartRateBean heartRate = ((EveryDayEntity) o).getHeartRate();
                    if (null != heartRate)
                        showHeartRate(heartRate);
                }
            }


            @Override
            public void onMessage(String error) {
                ToastUtil.showToast(app, error);
                showSyncResult(error);
            }
        });

        // MAC saved when the wristband was bound; it defaults to an empty string when none is
        // stored.
        String mac = app.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");
        // With a live connection to that MAC it syncs at once through connectDevice with the
        // stored device info, skipping the search.
        if (PedometerSyncManager.getInstance().isDeviceConnected(mac)) {
            tvHeartRateNum.setText("同步中");
            kyHeartRateBluetoothDeviceComment.setText("正在同步手环数据...");
            PedometerSyncManager.getInstance().connectDevice(this, AppConstants.LS_DEVICE_INFO, false);
        } else {
            if (!LsBleManager.getInstance().isSupportLowEnergy()) {
                ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            } else {
                // A closed radio raises the system prompt; onActivityResult then calls
                // connectWristband again for LS_ZIVA_NAME.
                if (!LsBleManager.getInstance().isOpenBluetooth()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
                    return;
                }
                tvHeartRateNum.setText("连接中");
                kyHeartRateBluetoothDeviceComment.setText("正在连接" + getResources().getString(R.string.str_ky_wristband_b2) + "...");
                // Every status-change callback resets the UI with the "unavailable" text, whatever
                // status value it carries.
                PedometerSyncManager.getInstance().startSearch(this, 2, new PedometerSyncManager.SyncStatusListener() {
                    @Override
                    public void onStatusChanged(int bleManagerStatus) {
                        showSyncResult("蓝牙不可用,请稍候重试");
                    }
                });
            }
        }
    }

    /**
     * Used for every bound device other than LS_ZIVA_NAME. After the adapter, pedometer and radio
     * checks, a BLE phone starts the spinner and then connects through ClingBandUtil or falls back
     * to a BandDataManager search.
     */
    private void startDeviceSync() {
        if (bluetoothAdapter == null) { // Device does not support Bluetooth
            ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
            return;
        }

        // The built-in step counter needs no Bluetooth sync, so the tap does nothing.
        if (hasPedometer && PEDOMETER_DEVICE.equals(deviceType)) {
            return;
        }

        if (!bluetoothAdapter.isEnabled()) { // Request BT start
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
            return;
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) { // BLE supported
            tvHeartRateNum.setText("同步中");
            deviceRotation.setVisibility(View.VISIBLE);
            deviceRotationNoColor.setVisibility(View.GONE);
            deviceRotation.startAnimation(loadingAnimation);
            // Re-reads the bind state from the application here instead of using the cached
            // deviceType.
            if (TextUtils.equals(app.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                kyHeartRateBluetoothDeviceComment.setText("正在连接安康Pace...");
                dataUploader.connectDevice(app.getLoginId());
            } else {
                startBluetoothSearch();
            }
        } else {
            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            if (Build.VERSION.SDK_INT >= 18) {
                kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            } else {
                kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
        }
    }

    /**
     * Cancel only closes the dialog; confirm closes it and opens the binding screen with request
     * code 1.
     */
    private void showBindingDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(HeartRateActivity.this);
        confirmDialog.setTitleText("");
        confirmDialog.setMessage("请先绑定手环");
        confirmDialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        confirmDialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
                openActivityForResult(KYBindingDeviceActivity.class, 1);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so its share and login flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                // Re-reads the bind state, since the user may have come back from the binding
                // screen under the same request code.
                deviceType = app.getBindState();
                if (TextUtils.equals(deviceType, AppConstants.LS_ZIVA_NAME)) {
                    connectWristband();
                } else if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    if (TextUtils.equals(app.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                        kyHeartRateBluetoothDeviceComment.setText("正在连接安康Pace手环...");
                        dataUploader.connectDevice(app.getLoginId());
                    } else {
                        startBluetoothSearch();
                    }
                }
            }
        }
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    @Override
    protected void onDestroy() {
        // Disconnects any ClingSdk device, stops a running band search, unregisters the receiver
        // and EventBus, stops LsBleManager scanning, and detaches this screen's listener from
        // PedometerSyncManager.
        ClingSdk.disconnectDevice(false);
        if (!(hasPedometer && PEDOMETER_DEVICE.equals(deviceType)) && fitBandManager != null) {
            fitBandManager.stopAll();
            fitBandManager = null;
        }
        // The receiver field is set at construction, so this check always passes and
        // unregisterReceiver runs.
        if (bluetoothStateReceiver != null)
            unregisterReceiver(bluetoothStateReceiver);
        LsBleManager.getInstance().stopSearch();
        PedometerSyncManager.getInstance().detach();
        dataUploader = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shared reset used by every success and failure path: it sets the hint, restores the "sync"
     * label, and stops and hides the spinning ring in favour of the plain one.
     */
    private void showSyncResult(String hint) {
        kyHeartRateBluetoothDeviceComment.setText(hint);
        tvHeartRateNum.setText("同步");
        deviceRotation.clearAnimation();
        deviceRotation.setVisibility(View.GONE);
        deviceRotationNoColor.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps every link inside the same WebView and drives the loading hint and the description
     * label from page events.
     */
    class PageLoadClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the clicked URL here and returns true, so no external browser is opened.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            tv_hint.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading hint, then shows the description cached by showHeartRate, so the
            // label survives reloads made from loadData.
            tv_hint.setVisibility(View.GONE);
            //加载完成
            String description = app.getHeartRate();
            if (!TextUtils.isEmpty(description)) {
                tv_heart_rate_desc.setVisibility(View.VISIBLE);
                tv_heart_rate_desc.setText("您的心率：" + description);
            } else {
                tv_heart_rate_desc.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            tv_hint.setVisibility(View.GONE);
            AlertDialog builder = new AlertDialog.Builder(HeartRateActivity.this).create();
            builder.setTitle("ERROR");
            builder.setMessage(description);
            builder.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            // 网络加载错误
        }
    }

    /*保存图片分享*/
    public void shareHeartRateImage() {
        // Captures the chart WebView; a null bitmap means nothing is saved or shared.
        Bitmap bitmap = ScreenShotUtils.captureWebView(webview);
        if (null != bitmap) {
            //首先保存图片
            String fileName = ScreenShotUtils.saveDir + "share_img_temp.jpg";
            ScreenShotUtils.saveBitmap(bitmap, new File(fileName));
            // Decodes the saved file back into a bitmap and opens the share board with it, tagged
            // "0".
            UmengShareUtil.shareMediaWithBoard(this, new UMImage(this, BitmapFactory.decodeFile(ScreenShotUtils.saveDir + "share_img_temp.jpg")), "0");
        }
    }
}
