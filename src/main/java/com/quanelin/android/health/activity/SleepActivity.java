/*
 * Shows one day's sleep summary from an EveryDayEntity and lets the user sync a bound wristband or
 * band. Data arrives from the launching intent, from EventBus, or from one of three sync paths:
 * PedometerSyncManager when the bind state is LS_ZIVA_NAME, ClingBandUtil for CLING_DEVICE_NAME,
 * and BandDataManager otherwise. Every path ends in applyEveryDayData, which copies the entity
 * into this activity's fields, stores today's steps locally when they are higher, and redraws the
 * views. deviceType, read from the application's bind state, picks the sync path and which sleep
 * rows show dashes, while showSyncStatus returns the sync button to idle after each outcome.
 * setListeners needs tipsText from initViews, loadData needs everyDayEntity from setupViews, and
 * onDestroy undoes the EventBus and receiver registrations made in setupViews and setListeners.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.SleepHistoryRecordsActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.ble.BleCallbackAdapter;
import com.quanelin.android.health.ble.PedometerSyncManager;
import com.quanelin.android.health.cling.ClingBandUtil;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.StepTableItem;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.fitband.sync.BandDataManager;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DialogUtils;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 睡眠详情界面
 */
public class SleepActivity extends BaseActivity {
    /**
     * Bind-state value for the phone's own step counter; when it matches deviceType and
     * hasStepCounter is true, sync skips any device connection.
     */
    public static final String PEDOMETER_TYPE = "PEDOMETER";

    /**
     * 蓝牙标记
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;

    //运动
    private int runSteps;//步数
    private int runGoal;//步数目标
    private int runDistance;//距离
    private float activeCalories;//卡路里
    private int runProgress = 0;
    private String sportType = "3";
    private String sportRecordDate = "";

    //睡眠
    private int sleepTime;//总睡眠时长
    /**
     * All sleep durations here are whole minutes, as formatHours and formatMinutes split them by
     * 60; each is parsed from a string field of SleepBean.
     */
    private int deepSleep;//深度睡眠时长
    private int lightSleep;//浅度睡眠时长
    private int sleepGoal;//睡眠目标
    /**
     * Percentage shown in completenessText and used as the end value of the ring animation started
     * in updateViews.
     */
    private int sleepProgress;//睡眠完成度
    private int dreamTime;
    private int asleepTime;//入睡时间
    private int awakeTime;//清醒时间
    //睡眠记录type & 日期
    private String sleepType = "";
    private String sleepRecordDate = "";

    private ImageButton helpButton;//帮助
    private TextView tipsText;
    private TextView pressNumText;//同步按钮
    private TextView completenessText;//完成度
    private TextView targetHourText;//目标 时
    private TextView targetMinuteText;//目标 分
    private TextView lightHourText;//浅 时
    private TextView lightMinuteText;//浅 分
    private TextView deepHourText;//深 时
    private TextView deepMinuteText;//深 分
    private TextView asleepHourText;//入睡 时
    private TextView asleepMinuteText;//入睡 分
    private TextView dreamHourText;//梦 时
    private TextView dreamMinuteText;//梦 分
    private TextView awakeHourText;//清醒 时
    private TextView awakeMinuteText;//清醒 分
    private ColorfulRingProgressView colorfulProgressView;//完成度进度条
    private ColorCircleRingProgressView pressNumRing;//同步按钮外圈带颜色进度条
    private ColorCircleRingProgressView pressNumNoColorRing;//同步按钮外圈不带颜色进度条
    private LinearLayout historyRecordLayout;//历史记录
    private LinearLayout dataStatisticsLayout;//数据统计
    private LinearLayout sleepDataTwoLayout;

    private Animation loadingAnimation;
    private ClingBandUtil syncHelper;
    /**
     * Starts at "0" and is set to "1" once a BandDataManager sync returns a result.
     */
    private String syncPoint = "0";
    /**
     * Guards connectWristband against starting a second BandDataManager init; set just before init
     * and cleared by fitBandCallback or when Bluetooth turns off.
     */
    private boolean syncing = false;
    private ActionBar actionBar;
    /**
     * Taken from the intent extra "everyday"; when it is null, loadData draws nothing and the
     * screen waits for a sync or an EventBus event.
     */
    private EveryDayEntity everyDayEntity;
    private KYunHealthApplication app;
    /**
     * Null on hardware without Bluetooth; startSyncProcess, connectWristband and onActivityResult
     * each check it before use.
     */
    private BluetoothAdapter bluetoothAdapter;//蓝牙
    /**
     * Assigned only in connectWristband, so it stays null until a band sync starts; the receiver
     * and onDestroy check for null.
     */
    private BandDataManager fitBandManager;//手环

    /**
     *  循环取值的progress
     */
    private int animProgress;

    /**
     * True only when the package manager reports the step-counter feature and a default
     * TYPE_STEP_COUNTER sensor exists.
     */
    private boolean hasStepCounter;
    /**
     * Empty means no device is bound, which makes the sync button open the bind dialog; it is
     * re-read in setupViews, onResume and onActivityResult because binding can change in
     * KYBindingDeviceActivity.
     */
    private String deviceType = "";

    /**
     * Created on the thread that constructs the activity, so updates posted from the worker thread
     * in updateViews are applied there; only what 2 is handled, and it shows the current
     * animProgress field rather than the message's obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    colorfulProgressView.setPercent(animProgress);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    /**
     * Reads the application instance, wires the action bar, detects the step counter, reads the
     * passed entity and the bind state, then registers for EventBus events that onRefreshData
     * receives.
     */
    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.ky_str_list_item_title_sleep));

        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View v) {
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });

        // Opens binding with the same request code used for the Bluetooth-enable prompt, so an OK
        // result from binding also starts a sync in onActivityResult.
        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.btn_device_binding_set_selector;
            }

            @Override
            public void onAction(View view) {
                openActivityForResult(KYBindingDeviceActivity.class, REQUEST_ENABLE_BLUETOOTH);
            }
        });
        actionBar.setViewPlusVisibility(true);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View v) {
                // Shares a screenshot of the ky_screen_shot_layout view; the completion callback
                // is empty, so nothing on this screen changes afterwards.
                ScreenShotUtils.shareScreenShot(SleepActivity.this, findViewById(R.id.ky_screen_shot_layout), "良好的睡眠是最好的养生！", "7", new ScreenShotUtils.ShareCallback() {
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

        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Reset before the check so the flag is true only when both the feature and the sensor are
        // present.
        hasStepCounter = false;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            assert sensorManager != null;
            hasStepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
        }

        everyDayEntity = (EveryDayEntity) getIntent().getSerializableExtra("everyday");
        deviceType = app.getBindState();

        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        //同步按钮
        pressNumText = (TextView) findViewById(R.id.tv_sport_press_num);
        //帮助按钮
        helpButton = (ImageButton) findViewById(R.id.imgBtn_help);
        //完成度
        completenessText = (TextView) findViewById(R.id.tv_completeness);
        //tips
        tipsText = (TextView) findViewById(R.id.tv_progress_tips);
        //完成度进度条
        colorfulProgressView = (ColorfulRingProgressView) findViewById(R.id.colorful_progress_view);
        //同步按钮外进度条
        pressNumRing = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num);
        // Two rings swap places: the coloured one spins while a sync runs and the plain one shows
        // while idle; the sync starters and showSyncStatus toggle them.
        pressNumNoColorRing = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num_no_color);
        //历史记录
        historyRecordLayout = (LinearLayout) findViewById(R.id.layout_sleep_history_record);
        //数据统计
        dataStatisticsLayout = (LinearLayout) findViewById(R.id.layout_sleep_data_statistics);
        //目标-时，分
        targetHourText = (TextView) findViewById(R.id.tv_sleep_target_hour);
        targetMinuteText = (TextView) findViewById(R.id.tv_sleep_target_minute);
        //浅-时，分
        lightHourText = (TextView) findViewById(R.id.tv_sleep_light_hour);
        lightMinuteText = (TextView) findViewById(R.id.tv_sleep_light_minute);
        //深-时，分
        deepHourText = (TextView) findViewById(R.id.tv_sleep_deep_hour);
        deepMinuteText = (TextView) findViewById(R.id.tv_sleep_deep_minute);
        //入睡-时，分
        asleepHourText = (TextView) findViewById(R.id.tv_sleep_asleep_hour);
        asleepMinuteText = (TextView) findViewById(R.id.tv_sleep_asleep_minute);
        //梦-时，分
        dreamHourText = (TextView) findViewById(R.id.tv_sleep_dream_time_hour);
        dreamMinuteText = (TextView) findViewById(R.id.tv_sleep_dream_time_minute);
        //清醒-时，分
        awakeHourText = (TextView) findViewById(R.id.tv_sleep_awake_time_hour);
        awakeMinuteText = (TextView) findViewById(R.id.tv_sleep_awake_time_minute);

        sleepDataTwoLayout = (LinearLayout) findViewById(R.id.ll_sleep_data_two);

        // Spun on pressNumRing during a sync and stopped by showSyncStatus or by leaving the ring
        // hidden.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);
        //获取蓝牙
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void setListeners() {
        // ClingBandUtil is a shared instance; setup attaches this screen's tipsText and
        // syncCallback, and onDestroy calls setup with -1 and nulls to detach them.
        syncHelper = ClingBandUtil.getInstance();
        syncHelper.init(this);
        syncHelper.setup(1, this, tipsText, syncCallback);
        historyRecordLayout.setOnClickListener(this);
        dataStatisticsLayout.setOnClickListener(this);
        pressNumText.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        //Bluetooth状态变化监听
        IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Unregistered in onDestroy; without this registration a Bluetooth state change would not
        // reset the tip text or stop the band manager.
        registerReceiver(bluetoothStateReceiver, mFilter);
    }

    @Override
    protected void loadData() {
        // A missing extra leaves all counters at their defaults and skips the first draw.
        if (everyDayEntity != null) {
            applyEveryDayData(everyDayEntity);
        }
    }

    /**
     * 监听内存刷新完成后，重新渲染页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshData(EveryDayEntity entity) {
        // Runs on the main thread through ThreadMode.MAIN, so it may touch views directly; null
        // entities are ignored.
        if (entity != null) {
            showSyncStatus("数据同步完成!");
            applyEveryDayData(entity);
        }
    }

    /**
     * Sport must be applied before saveStepsAndRefresh, which compares runSteps and
     * sportRecordDate with today, and sleep before it, because it redraws from the sleep fields;
     * both beans must be non-null.
     */
    private void applyEveryDayData(EveryDayEntity entity) {
        applySportData(entity.getSport());
        applySleepData(entity.getSleep());
        saveStepsAndRefresh();
    }

    private void applySportData(EveryDayEntity.SportBean sportBean) {
        // Integer.parseInt and Float.parseFloat throw NumberFormatException on null or non-numeric
        // strings, which stops the apply part-way and leaves the fields set so far in place.
        setRunGoal(Integer.parseInt(sportBean.getRunGoal()));
        setRunSteps(Integer.parseInt(sportBean.getRunSteps()));
        setActiveCalories(Float.parseFloat(sportBean.getActiveCalories()));
        setRunProgress(Integer.parseInt(sportBean.getProgress()));
        setRunDistance(Integer.parseInt(sportBean.getRunDistance()));
        setSportType(sportBean.getType());
        setSportRecordDate(sportBean.getRecordDate());
    }

    private void applySleepData(EveryDayEntity.SleepBean sleepBean) {
        // Each value is a count of minutes, for example "450" for 7 hours 30 minutes.
        setSleepTime(Integer.parseInt(sleepBean.getSleepTime()));
        setDeepSleep(Integer.parseInt(sleepBean.getDeepSleep()));
        setLightSleep(Integer.parseInt(sleepBean.getLightSleep()));
        setSleepGoal(Integer.parseInt(sleepBean.getSleepGoal()));
        setSleepProgress(Integer.parseInt(sleepBean.getProgress()));
        setDreamTime(Integer.parseInt(sleepBean.getDreamTime()));
        setAsleepTime(Integer.parseInt(sleepBean.getAsleepTime()));
        setAwakeTime(Integer.parseInt(sleepBean.getAwakeTime()));
        setSleepType(sleepBean.getType());
        setSleepRecordDate(sleepBean.getRecordDate());
    }

    //手环 同步回调
    private BandDataManager.SyncListener fitBandCallback = new BandDataManager.SyncListener() {
        // Clears syncing first so the next tap can start another sync; the point is compared as
        // text, so only the exact string "0" skips the dialog and "00" would still show it.
        @Override
        public void onSleepResult(EveryDayEntity entity) {
            syncing = false;
            ToastUtil.showToast(SleepActivity.this, "数据同步成功！");
            //显示同步状态
            showSyncStatus("数据上传成功");
            //刷新
            applyEveryDayData(entity);
            //把同步的积分状态设置为已获取状态
            setSyncPoint("1");
            //如果系统返回了积分，弹出领取积分对话框
            if (!entity.getSleep().getPoint().equals("0")) {
                DialogUtils.showPointAlert(entity.getSleep().getPoint(), SleepActivity.this);
            }
        }

        // Failure path: clears syncing and hides the action bar progress bar that BandDataManager
        // was given at init.
        @Override
        public void onMessage(String message) {
            syncing = false;
            actionBar.setProgressBarVisibility(false);
            showSyncStatus("数据上传失败");
        }
    };

    /**
     * 同步并连接蓝牙反馈监听
     */
    private ClingBandUtil.SyncCallback syncCallback = new ClingBandUtil.SyncCallback() {
        // The point for the dialog comes from the sport bean here, while the band and pedometer
        // paths read it from the sleep bean; syncing is not touched because only the
        // BandDataManager path sets it.
        @Override
        public void onSuccess(EveryDayEntity entity) {
            ToastUtil.showToast(SleepActivity.this, "数据同步成功！");
            //刷新数据
            applyEveryDayData(entity);
            showSyncStatus("数据上传成功！");
            //弹出积分Dialog
            if (!entity.getSport().getPoint().equals("0")) {
                DialogUtils.showPointAlert(entity.getSport().getPoint(), SleepActivity.this);
            }
        }

        // Hides the progress bar and returns the button to idle with a failure message.
        @Override
        public void onFailure(String reason) {
            actionBar.setProgressBarVisibility(false);
            showSyncStatus("数据上传失败！");
        }
    };

    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields -1, which matches no case; intermediate states such as
                // turning on or off are ignored too.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // Only resets the tip when not in phone step-counter mode and the hardware
                        // supports Bluetooth LE.
                        if (!PEDOMETER_TYPE.equals(deviceType) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            tipsText.setText("点击同步按钮，立即同步！");
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // Stops any running band sync and clears syncing so a later tap is not
                        // blocked by the in-progress toast.
                        if (!PEDOMETER_TYPE.equals(deviceType) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            if (fitBandManager != null) {
                                fitBandManager.stopAll();
                            }
                            syncing = false;
                            tipsText.setText("点击同步按钮，立即同步！");
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: help page, sync, history or statistics.
        switch (v.getId()) {
            case R.id.imgBtn_help://帮助
                // Opens the band usage help page in WebViewActivity with a fixed title.
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.vendor.example/front/help/article/6");
                bundle.putString("title", "手环使用说明");
                bundle.putString("TAG", "0");
                bundle.putString("useSelfTitle", "手环使用说明");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_sport_press_num://同步按钮
                // Bluetooth LE scanning on Android needs location permission; RxPermissions emits
                // true only when both are granted, and a denial does nothing.
                new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
                    if (granted) {
                    // Empty bind state asks the user to bind; LS_ZIVA_NAME goes through
                    // PedometerSyncManager unless its dataReceived flag shows a sync already
                    // running; any other bind state goes through startSyncProcess.
                    if (TextUtils.isEmpty(deviceType)) {
                        showBindFirstDialog();
                    } else if(TextUtils.equals(AppConstants.LS_ZIVA_NAME, deviceType)){
                        //连接手环
                        if(PedometerSyncManager.getInstance().dataReceived){
                            ToastUtil.showToast(app,"正在同步数据中");
                        }else {
                            startDeviceSync();
                        }
                    } else {
                        //连接手环
                        startSyncProcess();
                    }
                }
                });
                break;
            case R.id.layout_sleep_history_record://历史记录
                openActivity(SleepHistoryRecordsActivity.class);
                break;
            case R.id.layout_sleep_data_statistics://数据统计
                Bundle bundle1 = new Bundle();
                // Opens the sleep statistics graph with fixed graph, title and share values in the
                // bundle.
                bundle1.putInt("graph", 8);
                bundle1.putString("title", "睡眠数据统计");
                bundle1.putString("sharePoint", "16");
                openActivity(GraphSleepActivity.class, bundle1);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the spinner, attaches this screen's listener to PedometerSyncManager, then connects
     * straight away when the saved address is already connected or searches first when it is not;
     * the address defaults to an empty string when none is stored.
     */
    private void startDeviceSync() {
        pressNumRing.setVisibility(View.VISIBLE);
        pressNumNoColorRing.setVisibility(View.GONE);
        pressNumRing.startAnimation(loadingAnimation);
        PedometerSyncManager.getInstance().attach(tipsText, new BleCallbackAdapter() {
            @Override
            public void onConnectStateChanged(DeviceConnectState deviceConnectState, String s) {
                // A successful connection changes the text only once the manager reports
                // DATA_RECEIVE; failure and disconnect both return the button to idle.
                if (deviceConnectState.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                    if (LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.DATA_RECEIVE) {
                        pressNumText.setText("同步中");
                        tipsText.setText("正在同步手环数据...");
                    }
                } else if (deviceConnectState.equals(DeviceConnectState.CONNECTED_FAILED)) {
                    showSyncStatus("蓝牙连接失败");
                } else if (deviceConnectState.equals(DeviceConnectState.DISCONNECTED)) {
                    showSyncStatus("蓝牙已断开");
                }
            }

            @Override
            public void onEvent(Object o) {
                // Other event types are ignored; an entity redraws the screen and may show the
                // point dialog from its sleep bean.
                if (o instanceof EveryDayEntity) {
                    showSyncStatus("数据同步完成！");
                    applyEveryDayData((EveryDayEntity) o);
                    EveryDayEntity.SleepBean sleep = ((EveryDayEntity) o).getSleep();
                    if (sleep != null && !TextUtils.equals("0", sleep.getPoint())) {
                        DialogUtils.showPointAlert(sleep.getPoint(), SleepActivity.this);
                    }

                }
            }

            @Override
            public void onMessage(String s) {
                ToastUtil.showToast(app, s);
                showSyncStatus(s);
            }


        });
        //连接设备
        String address = KYunHealthApplication.getInstance().getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");
        // Already connected devices skip the search and go straight to the data connection.
        if (PedometerSyncManager.getInstance().isDeviceConnected(address)) {
            pressNumText.setText("同步中");
            tipsText.setText("正在同步手环数据...");
            PedometerSyncManager.getInstance().connectDevice(this, AppConstants.LS_DEVICE_INFO, false);
        } else {
            pressNumText.setText("连接中");
            tipsText.setText("正在连接" + getResources().getString(R.string.str_ky_wristband_b2) + "...");
            // The status code is not inspected, so every status reported by the search is shown as
            // Bluetooth being unavailable.
            PedometerSyncManager.getInstance().startSearch(this, 2, new PedometerSyncManager.SyncStatusListener() {
                @Override
                public void onStatusChanged(int code) {
                    showSyncStatus("蓝牙不可用,请稍候重试");
                }
            });
        }
    }

    /**
     * 显示同步状态
     *
     * @param status 状态信息
     */
    private void showSyncStatus(String status) {
        // Returns the sync button to idle: resets its label, stops the spinner and swaps back to
        // the plain ring; every terminal sync outcome calls it.
        tipsText.setText(status);
        pressNumText.setText("同步");
        pressNumRing.clearAnimation();
        pressNumRing.setVisibility(View.GONE);
        pressNumNoColorRing.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in order: no adapter, then phone step-counter mode, which needs no device, then
     * Bluetooth off, then no Bluetooth LE; only after all pass does the spinner start and the
     * Cling or band path begin.
     */
    private void startSyncProcess() {
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
        } else if (hasStepCounter && PEDOMETER_TYPE.equals(deviceType)) {
            // 使用手机计步时无需连接设备
        } else {
            if (!bluetoothAdapter.isEnabled()) {//请求开启蓝牙
                // Returns here; the sync continues in onActivityResult once the user turns
                // Bluetooth on.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
                return;
            }
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                // Bluetooth LE arrived in API 18, so the longer message is used from that level up
                // and the toast text below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3之前没有蓝牙4.0,这里适配4.0
                    tipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    tipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
                return;
            }
            pressNumText.setText("同步中");
            pressNumRing.setVisibility(View.VISIBLE);
            pressNumNoColorRing.setVisibility(View.GONE);
            pressNumRing.startAnimation(loadingAnimation);
            // The bind state is read again from the application, and Cling results come back
            // through syncCallback.
            if (TextUtils.equals(app.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                tipsText.setText("正在连接安悦Pace...");
                syncHelper.connectDevice(app.getLoginId());
            } else {
                connectWristband();
            }
        }
    }

    //连接手环
    private void connectWristband() {
        // Repeats the adapter and Bluetooth LE checks because onActivityResult calls this
        // directly, bypassing startSyncProcess.
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3之前没有蓝牙4.0,这里适配4.0
                tipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            } else {
                tipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
        } else if (syncing) {
            ToastUtil.showToast(this, "蓝牙搜索连接中！");
        } else if (!bluetoothAdapter.isEnabled()) {
            //请求开启蓝牙
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        } else {
            // BandDataManager gets the tip view, action bar, callback, run goal and whether phone
            // step-counter mode is on; results arrive in fitBandCallback.
            fitBandManager = BandDataManager.getInstance();
            if (fitBandManager != null) {
                syncing = true;
                fitBandManager.init(SleepActivity.this, tipsText, actionBar, fitBandCallback, app.getGoalRun(), hasStepCounter && PEDOMETER_TYPE.equals(deviceType));
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-reads the bind state because the user may have bound or unbound a device while away
        // from this screen.
        super.onResume();
        UmengShareUtil.dismissProgressDialog();
        deviceType = app.getBindState();
        if (hasStepCounter && PEDOMETER_TYPE.equals(deviceType)) {//开启了计步
            tipsText.setText("点击同步按钮，立即同步！");
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3之前没有蓝牙4.0,这里适配4.0
                tipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            } else {
                tipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
        } else {
            // Restores the spinner when a pedometer sync is still receiving data, which must
            // happen before the visibility check below so that check does not reset the button
            // mid-sync.
            if(TextUtils.equals(deviceType,AppConstants.LS_ZIVA_NAME) && PedometerSyncManager.getInstance().dataReceived){

                pressNumText.setText("同步中");
                tipsText.setText("正在同步手环数据...");
                pressNumRing.setVisibility(View.VISIBLE);
                pressNumNoColorRing.setVisibility(View.GONE);
                pressNumRing.startAnimation(loadingAnimation);
            }

            // With no sync spinner showing, resets the idle text and redraws from the current
            // fields, which also repeats the local step save.
            if (pressNumRing.getVisibility() != View.VISIBLE) {
                tipsText.setText("点击同步按钮，立即同步！");
                pressNumText.setText("同步");
                saveStepsAndRefresh();
            }
        }

        // Shows the help overlay for layout "6" until the application's isHelpImgSix flag reports
        // it as already seen.
        if (!KYunHealthApplication.getInstance().isHelpImgSix()) {
            Intent intent = new Intent();
            intent.setClass(this, HelpImgActivity.class);
            intent.putExtra("thisLayout", "6");
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Tears down in order: disconnects Cling, stops the band manager unless in phone step-counter
     * mode, unregisters the receiver, stops any LS search, detaches the PedometerSyncManager and
     * ClingBandUtil listeners so they no longer refer to this screen's views, and unregisters from
     * EventBus.
     */
    @Override
    protected void onDestroy() {
        //断开连接
        ClingSdk.disconnectDevice(false);
        if (!(hasStepCounter && PEDOMETER_TYPE.equals(deviceType))) {
            if (fitBandManager != null) {
                fitBandManager.stopAll();
                fitBandManager = null;
            }
        }
        if (bluetoothStateReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, so this relies on setListeners having run.
            unregisterReceiver(bluetoothStateReceiver);
        }
        LsBleManager.getInstance().stopSearch();
        PedometerSyncManager.getInstance().attach(null, null);
        if (syncHelper != null) {
            syncHelper.setup(-1, null, null, null);
            syncHelper = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so share flows started from the screenshot action
        // can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // The same request code serves both binding and the Bluetooth prompt, so an OK from either
        // re-reads the bind state and starts the matching sync; the LS_ZIVA path does not check
        // the adapter state, while the others need STATE_ON.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            deviceType = app.getBindState();
            if(TextUtils.equals(deviceType,AppConstants.LS_ZIVA_NAME)){
                startDeviceSync();
            }else if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                if (TextUtils.equals(app.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                    tipsText.setText("正在连接安悦Pace...");
                    syncHelper.connectDevice(app.getLoginId());
                } else {
                    connectWristband();
                }
            }
        }
    }

    /**
     * Stores steps only when the sport record is for today in the device's time zone and its count
     * is non-zero and above the stored count; for example a stored 3000 and runSteps 4200 updates
     * the row to "4200", while runSteps 2500 writes nothing.
     */
    private void saveStepsAndRefresh() {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String today = sdf1.format(date);

        if (today.equals(getSportRecordDate())) {
            DataBaseManager dataBaseManager = DataBaseManager.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            int dbSteps = dataBaseManager.getCurrentTodaySteps(app.getLoginId(), sdf.format(new Date()));
            if (getRunSteps() != 0 && dbSteps < getRunSteps()) {
                StepTableItem stepTableItem = new StepTableItem();
                stepTableItem.setUserId(app.getLoginId());
                stepTableItem.setUpdateDate(sdf.format(new Date()));
                stepTableItem.setStep(String.valueOf(getRunSteps()));
                // -1 from getCurrentTodaySteps means no row exists for today, so a new one is
                // inserted instead of updated.
                if (dbSteps == -1) {
                    dataBaseManager.InsertStepDataItem(stepTableItem);
                } else {
                    dataBaseManager.updateTodaySteps(stepTableItem);
                }
            }

        }

        // Reset to -1 so the first increment in updateViews shows 0 and the ring replays from
        // empty.
        animProgress = -1;

        updateViews();
    }

    /**
     * Fills the sleep texts from the current fields and then starts a worker thread that steps the
     * ring up to sleepProgress.
     */
    private void updateViews() {

        completenessText.setText("完成度：" + sleepProgress + "%");
        targetHourText.setText(formatHours(getSleepGoal()));
        targetMinuteText.setText(formatMinutes(getSleepGoal()));
        lightHourText.setText(formatHours(getLightSleep()));
        lightMinuteText.setText(formatMinutes(getLightSleep()));
        deepHourText.setText(formatHours(getDeepSleep()));
        deepMinuteText.setText(formatMinutes(getDeepSleep()));

        // Cling shows dashes for asleep, dream and awake times, LS_ZIVA shows only the awake time,
        // and any other device shows all three.
        if (TextUtils.equals(deviceType, AppConstants.CLING_DEVICE_NAME)) {
            asleepHourText.setText("--");
            asleepMinuteText.setText("--");
            dreamHourText.setText("--");
            dreamMinuteText.setText("--");
            awakeHourText.setText("--");
            awakeMinuteText.setText("--");
        } else if (TextUtils.equals(deviceType, AppConstants.LS_ZIVA_NAME)){
            asleepHourText.setText("--");
            asleepMinuteText.setText("--");
            dreamHourText.setText("--");
            dreamMinuteText.setText("--");
            awakeHourText.setText(formatHours(getAwakeTime()));
            awakeMinuteText.setText(formatMinutes(getAwakeTime()));
        } else {
            asleepHourText.setText(formatHours(getAsleepTime()));
            asleepMinuteText.setText(formatMinutes(getAsleepTime()));
            dreamHourText.setText(formatHours(getDreamTime()));
            dreamMinuteText.setText(formatMinutes(getDreamTime()));
            awakeHourText.setText(formatHours(getAwakeTime()));
            awakeMinuteText.setText(formatMinutes(getAwakeTime()));
        }

        /** 循环取值的progress */
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (animProgress < sleepProgress) {
                    animProgress++;
                    Message message = progressHandler.obtainMessage();
                    message.what = 2;
                    message.obj = animProgress;
                    progressHandler.sendMessage(message);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    /**
     * Integer division gives whole hours, padded to two digits: 450 gives 7 and "07", 630 gives
     * "10".
     */
    private String formatHours(int totalMinute) {
        String hours;
        int tmph = totalMinute / 60;
        if (tmph < 10) hours = "0" + tmph;
        else hours = tmph + "";
        return hours;
    }

    /**
     * The remainder gives leftover minutes, padded to two digits: 450 gives "30", 425 gives "05".
     */
    private String formatMinutes(int totalMinute) {
        String minutes;
        int tmpm = totalMinute % 60;
        if (tmpm < 10) minutes = "0" + tmpm;
        else minutes = tmpm + "";
        return minutes;
    }

    /**
     * Confirm opens binding with REQUEST_ENABLE_BLUETOOTH, so a successful bind returns to
     * onActivityResult and starts a sync; cancel only closes the dialog.
     */
    private void showBindFirstDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("");
        dialog.setMessage("请先绑定手环");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCancelButtonVisible(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                dialog.dismiss();
                openActivityForResult(KYBindingDeviceActivity.class, REQUEST_ENABLE_BLUETOOTH);

            }
        }).show();
    }

    /**
     * Plain accessors: applySportData and applySleepData write through the setters and updateViews
     * reads through the getters, except completenessText, which reads sleepProgress directly.
     */
    public int getRunSteps() {
        return runSteps;
    }

    public void setRunSteps(int runSteps) {
        this.runSteps = runSteps;
    }

    public int getRunGoal() {
        return runGoal;
    }

    public void setRunGoal(int runGoal) {
        this.runGoal = runGoal;
    }

    public int getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(int runDistance) {
        this.runDistance = runDistance;
    }

    public int getRunProgress() {
        return runProgress;
    }

    public void setRunProgress(int runProgress) {
        this.runProgress = runProgress;
    }

    public String getSportType() {
        return sportType;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    public String getSleepType() {
        return sleepType;
    }

    public void setSleepType(String sleepType) {
        this.sleepType = sleepType;
    }

    public String getSportRecordDate() {
        return sportRecordDate;
    }

    public void setSportRecordDate(String sportRecordDate) {
        this.sportRecordDate = sportRecordDate;
    }

    public float getActiveCalories() {
        return activeCalories;
    }

    public void setActiveCalories(float activeCalories) {
        this.activeCalories = activeCalories;
    }

    public int getSleepGoal() {
        return sleepGoal;
    }

    public void setSleepGoal(int sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    public String getSyncPoint() {
        return syncPoint;
    }

    public void setSyncPoint(String syncPoint) {
        this.syncPoint = syncPoint;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public String getSleepRecordDate() {
        return sleepRecordDate;
    }

    public void setSleepRecordDate(String sleepRecordDate) {
        this.sleepRecordDate = sleepRecordDate;
    }

    /**
     * Shown only for devices other than Cling and LS_ZIVA.
     */
    public int getDreamTime() {
        return dreamTime;
    }

    public void setDreamTime(int dreamTime) {
        this.dreamTime = dreamTime;
    }

    public int getSleepProgress() {
        return sleepProgress;
    }

    /**
     * Becomes the loop limit of the ring animation thread, so it must be set before updateViews
     * runs.
     */
    public void setSleepProgress(int sleepProgress) {
        this.sleepProgress = sleepProgress;
    }

    /**
     * Shown only for devices other than Cling and LS_ZIVA; the others display dashes.
     */
    public int getAsleepTime() {
        return asleepTime;
    }

    public void setAsleepTime(int asleepTime) {
        this.asleepTime = asleepTime;
    }

    /**
     * Displayed for every device except Cling.
     */
    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }
}
