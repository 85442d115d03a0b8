/*
 * Screen that shows today's steps, goal completion, distance and calories, and syncs them from
 * whichever device is bound: the phone's own step counter, a Ziva band via PedometerSyncManager, a
 * Cling band via ClingBandUtil, or any other band via BandDataManager. The bound kind is read from
 * the application into bindState on each resume and after each returned activity, and it picks
 * both the sync path and which listeners react. Successful syncs from each path end in
 * bindDayData, which copies the day's values into fields, saves today's steps locally and redraws
 * the ring. Phone-sensor steps arrive as local broadcasts and go through the handler to
 * updateSportStats, which works the figures out from profile height and weight. Group ranking data
 * is fetched in loadData and shown in a fully expanded list.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.GroupRankingAdapter;
import com.quanelin.android.health.activity.history.SportHistoryRecordsActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.ble.BleCallbackAdapter;
import com.quanelin.android.health.ble.PedometerSyncManager;
import com.quanelin.android.health.cling.ClingBandUtil;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.StepTableItem;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.entity.GroupRunRankingListEntity;
import com.quanelin.android.health.entity.SportGroupEntity;
import com.quanelin.android.health.fitband.sync.BandDataManager;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.quanelin.android.health.view.ColorfulRingProgressView;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 运动
 */


public class SportActivity extends BaseActivity {
    private static final String TAG = SportActivity.class.getSimpleName();
    /**
     * Request code shared by the system enable-Bluetooth prompt and the device binding screen;
     * onActivityResult starts a sync for either when the result is OK and the adapter is on.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private TextView pressNumView, progressTipsView, goalStepsView, completenessView, distanceView,
            energyView, hintView;
    private ImageButton helpButton;
    private ColorfulRingProgressView ringProgressView;
    private LinearLayout historyRecordLayout, dataStatisticsLayout;
    private ColorCircleRingProgressView syncProgressView, plainProgressView;
    private ListView sportListView;
    private TextView groupView;

    private BandDataManager fitbandManager;
    private SportActivity.StepReceiver stepReceiver;
    private ActionBar actionBar;

    private KYunHealthApplication app;
    private Animation loadingAnimation;
    /**
     * Server-reported completion percentage; refreshSportView animates the ring up to this value.
     */
    private int progress = 0;
    /**
     * Ring value currently shown. saveTodaySteps resets it to -1 so the animation thread counts up
     * from 0, and updateSportStats overwrites it with a percentage computed from live steps.
     */
    private int animatedProgress;
    /**
     * Type and record-date strings copied from the last bound day; sportRecordDate decides in
     * saveTodaySteps whether the data belongs to today.
     */
    private String sportType = "3", sleepType = "", sportRecordDate = "", sleepRecordDate = "";
    private float activeCalories;
    private String point = "0";
    /**
     * Kind of bound device as reported by the application: empty means nothing bound, "PEDOMETER"
     * the phone sensor, and the Ziva and Cling names pick their own sync paths; any other value
     * goes through BandDataManager.
     */
    private String bindState = "";
    private EveryDayEntity everyDayEntity;

    /**
     * True while a BandDataManager sync is in flight; set in startBluetoothSync and cleared by
     * either fitbandCallback result or by Bluetooth turning off, so a second tap meanwhile is
     * refused.
     */
    private boolean syncing = false;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set in setupViews; phone-step mode needs both this flag and a "PEDOMETER" bind state.
     */
    private boolean stepSensorAvailable;

    private ClingBandUtil paceManager;

    private static PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfoContext = null;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    updateSportStats(msg.obj.toString());
                    break;
                case 2:
                    //更新colorfulProgressView动画进度
                    ringProgressView.setPercent(animatedProgress);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Results of a BandDataManager sync started in startBluetoothSync. Success binds the day, sets
     * the point flag and shows a points dialog when the returned point is not "0"; failure only
     * resets the sync UI. Both clear syncing so the sync button works again.
     */
    private BandDataManager.SyncListener fitbandCallback = new BandDataManager.SyncListener() {
        @Override
        public void onSleepResult(EveryDayEntity everydayEntity) {
            syncing = false;

            ToastUtil.showToast(SportActivity.this, "数据同步成功！");

            bindDayData(everydayEntity);
            setPoint("1");
            showSyncStatus("数据上传成功！");

            // 是否获得积分
            if (!everydayEntity.getSport().getPoint().equals("0")) {
                DialogUtils.showPointAlert(everydayEntity.getSport().getPoint(), SportActivity.this);
            }
        }

        @Override
        public void onMessage(String message) {
            syncing = false;
            actionBar.setProgressBarVisibility(false);
            showSyncStatus("数据上传失败！");
        }
    };

    /**
     * Copies a day's sport and sleep values into fields, then calls saveTodaySteps, which must
     * come last because it reads the record date, steps and progress set just above. Each numeric
     * string goes through parseInt or parseFloat, which throw on null or non-numeric text, so the
     * entity must carry numbers in these fields.
     */
    private void bindDayData(EveryDayEntity everydayEntity) {
        setRunGoal(Integer.parseInt(everydayEntity.getSport().getRunGoal()));
        setRunSteps(Integer.parseInt(everydayEntity.getSport().getRunSteps()));
        setActiveCalories(Float.parseFloat(everydayEntity.getSport().getActiveCalories()));
        setStepProgress(Integer.parseInt(everydayEntity.getSport().getProgress()));
        setRunDistance(Integer.parseInt(everydayEntity.getSport().getRunDistance()));
        setSportType(everydayEntity.getSport().getType());
        setSportRecordDate(everydayEntity.getSport().getRecordDate());
        setSleepTime(Integer.parseInt(everydayEntity.getSleep().getSleepTime()));
        setDeepSleep(Integer.parseInt(everydayEntity.getSleep().getDeepSleep()));
        setLightSleep(Integer.parseInt(everydayEntity.getSleep().getLightSleep()));
        setSleepGoal(Integer.parseInt(everydayEntity.getSleep().getSleepGoal()));
        setSleepProgress(Integer.parseInt(everydayEntity.getSleep().getProgress()));
        setDreamTime(Integer.parseInt(everydayEntity.getSleep().getDreamTime()));
        setAsleepTime(Integer.parseInt(everydayEntity.getSleep().getAsleepTime()));
        setAwakeTime(Integer.parseInt(everydayEntity.getSleep().getAwakeTime()));
        setSleepType(everydayEntity.getSleep().getType());
        setSleepRecordDate(everydayEntity.getSleep().getRecordDate());
        saveTodaySteps();
    }


    /**
     * Results of a Cling band sync. It neither touches syncing nor sets the point flag; success
     * binds the day and may show the points dialog, failure resets the sync UI.
     */
    private ClingBandUtil.SyncCallback paceCallback = new ClingBandUtil.SyncCallback() {
        @Override
        public void onSuccess(EveryDayEntity everydayEntity) {
            ToastUtil.showToast(SportActivity.this, "数据同步成功！");

            bindDayData(everydayEntity);
            showSyncStatus("数据上传成功！");

            // 是否获得积分
            if (!everydayEntity.getSport().getPoint().equals("0")) {
                DialogUtils.showPointAlert(everydayEntity.getSport().getPoint(), SportActivity.this);
            }
        }

        @Override
        public void onFailure(String msg) {
            actionBar.setProgressBarVisibility(false);
            showSyncStatus("数据上传失败！");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport;
    }

    @Override
    protected void initViews() {
        pressNumView = (TextView) findViewById(R.id.tv_sport_press_num);
        helpButton = (ImageButton) findViewById(R.id.imgBtn_help);
        completenessView = (TextView) findViewById(R.id.tv_completeness);
        progressTipsView = (TextView) findViewById(R.id.tv_progress_tips);
        distanceView = (TextView) findViewById(R.id.tv_sport_distance);
        goalStepsView = (TextView) findViewById(R.id.tv_sport_goal_steps);
        energyView = (TextView) findViewById(R.id.tv_sport_energy);
        historyRecordLayout = (LinearLayout) findViewById(R.id.layout_sport_history_record);
        dataStatisticsLayout = (LinearLayout) findViewById(R.id.layout_sport_data_statistics);
        ringProgressView = (ColorfulRingProgressView) findViewById(R.id.colorful_progress_view);
        sportListView = (ListView) findViewById(R.id.listview_sport);
        hintView = (TextView) findViewById(R.id.tv_hint);
        groupView = (TextView) findViewById(R.id.tv_sport_group);
        // Two overlapping rings: the coloured one spins while syncing and the plain one shows when
        // idle; the sync starters and showSyncStatus toggle them as a pair.
        syncProgressView = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num);
        plainProgressView = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num_no_color);
    }

    @Override
    protected void setupViews() {
        // The application instance supplies the login id, bind state, goals and profile values
        // read throughout this screen.
        app = KYunHealthApplication.getInstance();

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.ky_str_archive_sport_title));
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                finish();
            }
        });
        // The binding screen is opened for result with REQUEST_ENABLE_BT so that returning from it
        // with OK can start a sync for the newly bound device.
        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                return R.drawable.btn_device_binding_set_selector;
            }

            @Override
            public void onAction(View view) {
                openActivityForResult(KYBindingDeviceActivity.class, REQUEST_ENABLE_BT);
            }
        });
        actionBar.setViewPlusVisibility(true);
        // Shares a screenshot of the screenshot layout with a fixed caption; the completion
        // callback does nothing.
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void onAction(View view) {
                String text = "不积跬步，无以至千里！";
                String itemId = "6";
                ScreenShotUtils.shareScreenShot(SportActivity.this,
                        findViewById(R.id.ky_screen_shot_layout), text, itemId, new ScreenShotUtils.ShareCallback() {
                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });

        // Phone step counting needs both the declared feature and an actual step-counter sensor;
        // either one alone leaves the flag false.
        PackageManager packageManager = this.getPackageManager();
        stepSensorAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
                && ((SensorManager) getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;

        // Day data passed by the caller, bound in loadData when present.
        everyDayEntity = (EveryDayEntity) getIntent().getSerializableExtra("everyday");

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);

        // Registration lets onRefreshData receive EveryDayEntity posts; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setListeners() {
        // Cling setup happens before the click listeners so paceManager is ready when the sync
        // button is tapped; paceCallback receives its results.
        paceManager = ClingBandUtil.getInstance();
        paceManager.init(this);
        paceManager.setup(0, SportActivity.this, progressTipsView, paceCallback);

        // The activity itself handles these clicks; onClick dispatches on view id.
        historyRecordLayout.setOnClickListener(SportActivity.this);
        dataStatisticsLayout.setOnClickListener(SportActivity.this);
        pressNumView.setOnClickListener(SportActivity.this);
        helpButton.setOnClickListener(SportActivity.this);
        groupView.setOnClickListener(SportActivity.this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // System-wide receiver for Bluetooth on/off changes, unregistered in onDestroy.
        IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, intent);

        // The step receiver is created only on phones with a step sensor, which is why onDestroy
        // checks both the flag and the receiver before unregistering.
        if (stepSensorAvailable) {
            stepReceiver = new SportActivity.StepReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kaiyun.step.StepActivity");
            LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, filter);
        }
    }


    //检测系统手机蓝牙状态
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    case BluetoothAdapter.STATE_OFF:
                        if (!"PEDOMETER".equals(bindState)) {
                            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                return;
                            }

                            // Turning Bluetooth off abandons any band sync, so the manager is
                            // disconnected and syncing cleared to let the next tap start over.
                            if (fitbandManager != null) {
                                fitbandManager.disconnect();
                            }
                            syncing = false;
                            showSyncStatus("点击同步按钮，立即同步！");
                        }
                        break;

                    case BluetoothAdapter.STATE_ON:
                        if (!"PEDOMETER".equals(bindState)) {
                            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                return;
                            }

                            progressTipsView.setText("点击同步按钮，立即同步！");
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void loadData() {
        if (everyDayEntity != null) {
            bindDayData(everyDayEntity);
        }

        HttpUtils
                .post("/sport/group")
                .addParams("userId", app.getLoginId())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call request, Exception error, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A null parse result is treated as a server error; a code other than
                        // "200" shows the server's own description.
                        BaseEntity<SportGroupEntity> sportGroupEntity = HttpUtils.parse(response,
                                new TypeToken<BaseEntity<SportGroupEntity>>() {}.getType());
                        if (sportGroupEntity == null) {
                            ToastUtil.showToastResource(SportActivity.this, R.string.default_toast_server_back_error);
                        } else {
                            if ("200".equals(sportGroupEntity.getCode())) {
                                bindGroupData(sportGroupEntity.getDetail());
                            } else {
                                ToastUtil.showToast(SportActivity.this, sportGroupEntity.getDescription());
                            }
                        }
                    }
                });
    }

    /**
     * 绑定小组数据
     */
    private void bindGroupData(SportGroupEntity entity) {
        sportListView.setEmptyView(hintView);
        if (entity == null || entity.getGroupRank() == null) {
            groupView.setVisibility(View.INVISIBLE);
        } else {
            groupView.setTag(entity.getGroupId());
            groupView.setText(entity.getGroupName());
            List<GroupRunRankingListEntity> groupRank = entity.getGroupRank();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar curDate = Calendar.getInstance();
            String curDateStr = formatter.format(curDate.getTime());
            GroupRankingAdapter adapter = new GroupRankingAdapter(SportActivity.this, groupRank, app.getLoginId(), curDateStr, "1");
            sportListView.setAdapter(adapter);
            // Sized after setting the adapter, since fitListViewHeight measures the adapter's
            // rows.
            fitListViewHeight(sportListView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengShareUtil.dismissProgressDialog();
        bindState = app.getBindState();
        if (stepSensorAvailable && "PEDOMETER".equals(bindState)) {
            progressTipsView.setText("正在使用手机计步");
            pressNumView.setText("计步中");
            startStepService();
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToastResource(SportActivity.this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            progressTipsView.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
        } else {
            // A visible spinning ring means a sync is running, so the idle text and the local step
            // save are skipped.
            if (syncProgressView.getVisibility() != View.VISIBLE) {
                progressTipsView.setText("点击同步按钮，立即同步！");
                pressNumView.setText("同步");
                saveTodaySteps();
            }

            // Ziva results come through this listener rather than a callback passed at sync time,
            // so it is attached here for the syncs that syncWristbandData starts.
            if (TextUtils.equals(AppConstants.LS_ZIVA_NAME, bindState)) {
                PedometerSyncManager.getInstance().attach(progressTipsView, new BleCallbackAdapter() {
                    @Override
                    public void onConnectStateChanged(DeviceConnectState state, String macAddress) {
                        if (state.equals(DeviceConnectState.CONNECTED_SUCCESS)) {
                            // Only a connection made while the manager is receiving data turns on
                            // the spinner; other successful connections leave the UI as it is.
                            if (LsBleManager.getInstance().getLsBleManagerStatus() == ManagerStatus.DATA_RECEIVE) {
                                syncProgressView.setVisibility(View.VISIBLE);
                                plainProgressView.setVisibility(View.GONE);
                                syncProgressView.startAnimation(loadingAnimation);
                                pressNumView.setText("同步中");
                                progressTipsView.setText("正在同步手环数据...");
                            }
                        } else if (state.equals(DeviceConnectState.CONNECTED_FAILED)) {
                            showSyncStatus("蓝牙连接失败");
                        } else if (state.equals(DeviceConnectState.DISCONNECTED)) {
                            showSyncStatus("蓝牙已断开");
                        }
                    }

                    @Override
                    public void onEvent(Object t) {
                        // Only an EveryDayEntity counts as a sync result; other event objects are
                        // ignored.
                        if (t instanceof EveryDayEntity) {
                            ToastUtil.showToast(app, "数据同步成功!");
                            showSyncStatus("数据上传成功!");
                            bindDayData((EveryDayEntity) t);
                            EveryDayEntity.SportBean sportEntity = ((EveryDayEntity) t).getSport();
                            // The sport part may be null here, so it is checked before reading the
                            // point.
                            if (sportEntity != null
                                    && !sportEntity.getPoint().equals("0")) {
                                // 是否获得积分
                                DialogUtils.showPointAlert(sportEntity.getPoint(),
                                        SportActivity.this);
                            }
                        }
                    }

                    // Messages from the manager are both toasted and shown as the idle status.
                    @Override
                    public void onMessage(String message) {
                        ToastUtil.showToast(app, message);
                        showSyncStatus(message);
                    }
                });
            }
        }

        // Opens the help overlay for this screen, passing "5" as thisLayout, until the application
        // records it as seen.
        if (!KYunHealthApplication.getInstance().isHelpImgFive()) {
            Intent intent = new Intent();
            intent.setClass(this, HelpImgActivity.class);
            intent.putExtra("thisLayout", "5");
            startActivity(intent);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_help:
                Intent intent = new Intent(SportActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.health-help.example/front/help/article/" + 6);
                bundle.putString("title", "手环使用说明");
                bundle.putString("useSelfTitle", "手环使用说明");
                bundle.putString("TAG", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_sport_press_num:
                // Location permission is requested before any sync because Android requires it for
                // Bluetooth LE scanning; nothing happens when it is denied. With permission, an
                // empty bind state asks the user to bind, a Ziva band syncs unless data is already
                // arriving, and any other state goes to connectBleAndSync.
                new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(granted -> {
                            if (granted) {
                                if (TextUtils.isEmpty(bindState)) {
                                    showBindDialog();
                                } else if (TextUtils.equals(AppConstants.LS_ZIVA_NAME, bindState)) {
                                    // dataReceived marks a transfer already under way, so a second
                                    // sync is not started.
                                    if (PedometerSyncManager.getInstance().dataReceived) {
                                        ToastUtil.showToast(app, "正在同步数据中");
                                    } else {
                                        syncWristbandData();
                                    }
                                } else {
                                    connectBleAndSync();
                                }
                            }
                        });
                break;
            case R.id.tv_sport_group:
                // The tag holds the group id set in bindGroupData; without it the tap does
                // nothing.
                if (groupView.getTag() != null) {
                    Intent groupRankingIntent = new Intent(this, GroupRankingActivity.class);
                    bundle = new Bundle();
                    bundle.putString("groupId", groupView.getTag() + "");
                    bundle.putString("positionDate", "");
                    bundle.putInt("position", 1);
                    groupRankingIntent.putExtras(bundle);
                    startActivity(groupRankingIntent);
                }
                break;
            case R.id.layout_sport_history_record:
                openActivity(SportHistoryRecordsActivity.class);
                break;
            case R.id.layout_sport_data_statistics:
                bundle = new Bundle();
                bundle.putInt("graph", 6);
                bundle.putString("title", "运动数据统计");
                bundle.putString("sharePoint", "15");
                bundle.putBoolean("isSportOrSleep", true);
                openActivity(GraphActivity.class, bundle);
                break;
        }
    }

    /**
     * Starts the spinner, then either syncs over an existing connection to the saved MAC address
     * or, when none exists, checks BLE support and Bluetooth state before searching. When
     * Bluetooth is off the system prompt is shown and onActivityResult calls back here once it is
     * on. Results arrive through the listener attached in onResume.
     */
    private void syncWristbandData() {
        syncProgressView.setVisibility(View.VISIBLE);
        plainProgressView.setVisibility(View.GONE);
        syncProgressView.startAnimation(loadingAnimation);
        String macAddress = KYunHealthApplication.getInstance().getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");
        if (PedometerSyncManager.getInstance().isDeviceConnected(macAddress)) {
            pressNumView.setText("同步中");
            progressTipsView.setText("正在同步手环数据...");
            PedometerSyncManager.getInstance().connectDevice(this, AppConstants.LS_DEVICE_INFO, false);
        } else {
            if (!LsBleManager.getInstance().isSupportLowEnergy()) {
                ToastUtil.showToastResource(SportActivity.this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            } else {
                if (!LsBleManager.getInstance().isOpenBluetooth()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                } else {
                    pressNumView.setText("连接中");
                    progressTipsView.setText("正在连接" + getResources().getString(R.string.str_ky_wristband_b2) + "...");
                    // Any status change the search reports is shown as Bluetooth being
                    // unavailable, which also stops the spinner through showSyncStatus.
                    PedometerSyncManager.getInstance().startSearch(this, 2, new PedometerSyncManager.SyncStatusListener() {
                        @Override
                        public void onStatusChanged(int syncStatus) {
                            showSyncStatus("蓝牙不可用,请稍候重试");
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the sync button to idle: clears the spinner animation, swaps back to the plain ring
     * and shows the given message. Success and failure paths of each sync route end here.
     */
    private void showSyncStatus(String message) {
        progressTipsView.setText(message);
        pressNumView.setText("同步");
        syncProgressView.clearAnimation();
        syncProgressView.setVisibility(View.GONE);
        plainProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Guards against a missing adapter and phone-sensor mode, asks to enable Bluetooth when it is
     * off, and stops on phones without BLE. For a Cling band it reloads data over an open
     * connection or connects with the login id; other bands go to startBluetoothSync, which
     * repeats these guards.
     */
    private void connectBleAndSync() {
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
            return;
        }

        if (stepSensorAvailable && "PEDOMETER".equals(bindState)) {
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtil.showToastResource(SportActivity.this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                // API level 18 is where Android added Bluetooth LE, so the message shown depends
                // on whether the phone is at that level or above.
                if (Build.VERSION.SDK_INT >= 18) {
                    progressTipsView.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    progressTipsView.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
                return;
            }

            pressNumView.setText("同步中");
            syncProgressView.setVisibility(View.VISIBLE);
            plainProgressView.setVisibility(View.GONE);
            syncProgressView.startAnimation(loadingAnimation);

            if (TextUtils.equals(app.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                progressTipsView.setText("正在连接乐跑手环...");
                // An open connection only needs a data reload; otherwise connecting with the login
                // id starts the sync, and paceCallback reports the outcome.
                if (paceManager.isConnected()) {
                    ClingSdk.loadDeviceData();
                } else {
                    paceManager.connectDevice(app.getLoginId());
                }
            } else {
                startBluetoothSync();
            }

        }
    }

    /**
     * Runs a BandDataManager sync for bands other than Ziva and Cling. The syncing flag blocks a
     * second start while one is in flight; it is set only once the manager is obtained and is
     * cleared by fitbandCallback or by Bluetooth turning off. The application's run goal is passed
     * to init along with the callback.
     */
    private void startBluetoothSync() {
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
            return;
        }

        if (stepSensorAvailable && "PEDOMETER".equals(bindState)) {
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtil.showToastResource(SportActivity.this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);

                if (Build.VERSION.SDK_INT >= 18) {
                    progressTipsView.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    progressTipsView.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
                return;
            }

            if (syncing) {
                ToastUtil.showToast(this, "蓝牙搜索连接中！");
                return;
            }

            fitbandManager = BandDataManager.getInstance();
            if (fitbandManager != null) {
                syncing = true;
                pressNumView.setText("同步中");
                syncProgressView.setVisibility(View.VISIBLE);
                plainProgressView.setVisibility(View.GONE);
                syncProgressView.startAnimation(loadingAnimation);

                fitbandManager.init(this, progressTipsView, actionBar, fitbandCallback,
                        app.getGoalRun(), false);
            }
        }
    }

    /**
     * Broadcasts the StepService action locally with cmd set to 1; step counts come back on a
     * different action handled by StepReceiver.
     */
    public void startStepService() {
        Intent intent = new Intent();
        intent.setAction("com.kaiyun.step.StepService");
        intent.putExtra("cmd", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Prompt shown when sync is tapped with nothing bound. Confirming opens the binding screen
     * without a result request, so returning does not start a sync, though onResume re-reads the
     * bind state.
     */
    private void showBindDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("");
        dialog.setMessage("请先绑定手环");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCanceledOnTouchOutside(true);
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
                SportActivity.this.openActivity(KYBindingDeviceActivity.class);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        bindState = app.getBindState();
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK
                && bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            if (TextUtils.equals(app.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                progressTipsView.setText("正在连接乐跑手环...");
                paceManager.connectDevice(app.getLoginId());
            } else if (TextUtils.equals(bindState, AppConstants.LS_ZIVA_NAME)) {
                syncWristbandData();
            } else {
                startBluetoothSync();
            }
        }
    }

    /**
     * Receives live phone step counts on the action registered in setListeners. It calls
     * handleMessage directly instead of posting, so the stats update runs on the receiving thread,
     * which is the main thread for LocalBroadcastManager.
     */
    class StepReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int receiverStep = intent.getExtras().getInt("step");
            Message msg = new Message();
            // The Integer is turned back into text by msg.obj.toString in the handler.
            msg.obj = receiverStep;
            msg.what = 1;
            SportActivity.this.handler.handleMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ClingSdk.disconnectDevice(false);

        // In phone-sensor mode the band manager is left alone; otherwise it is disconnected and
        // dropped.
        if ((!stepSensorAvailable || !"PEDOMETER".equals(bindState)) && fitbandManager != null) {
            fitbandManager.disconnect();
            fitbandManager = null;
        }

        if (stepSensorAvailable && stepReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
        }

        if (bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
        }

        paceManager = null;

        // Stops any LS scan left running by syncWristbandData and drops the listener attached in
        // onResume.
        LsBleManager.getInstance().stopSearch();
        PedometerSyncManager.getInstance().detach();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Computes live stats from a phone step count. Completion is steps*100/goal in integer math,
     * shown uncapped in text but capped at 100 on the ring: 6000 steps with a goal of 8000 gives
     * 75, while 9000 gives 112% text and a full ring. With no goal set the completion views are
     * left unchanged.
     */
    private void updateSportStats(String text) {
        goalStepsView.setText(text);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        //我的步数
        String myStep = text;
        //我的目标
        String myGoal = app.getGoalRun();

        int m_step = 0;
        // The text comes from StepReceiver's Integer, so it parses as a number.
        m_step = Integer.parseInt(myStep);    //获取我的步数

        int goal = 0;
        if (null != myGoal && !"".equals(myGoal)) {
            goal = Integer.parseInt(myGoal);
        }

        if (goal != 0) {  // 我的目的不为0
            //设置百分比
            animatedProgress = m_step * 100 / goal;
            completenessView.setText("完成度：" + animatedProgress + "%");

            ringProgressView.setPercent(animatedProgress < 100 ? animatedProgress : 100);
        }

        String currentHeight = app.getShareHeight();
        String currentWeight = app.getShareWeight();

        double height = 0;
        double weight = 0;
        if (null != currentHeight && !"".equals(currentHeight)) {
            height = Double.parseDouble(currentHeight);   //获取身高
        }
        if (null != currentWeight && !"".equals(currentWeight)) {
            weight = Double.parseDouble(currentWeight);   //获取体重
        }

        //设置距离
        double distance = 0;
        if (height != 0) {
            distance = height / 300.0 * m_step;
            distanceView.setText(decimalFormat.format(distance / 1000.0));
        }

        if (!TextUtils.equals(app.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
            if (distance != 0 && weight != 0) {
                // Calories are distance times 2.21 times weight times 0.708 over 1000: 3400 and
                // weight 60 give 319.19, rounded to 319. For a Cling band the energy view is left
                // to the band's own data.
                double calorie = (distance * (2.21 * weight * 0.708)) / 1000.0;
                long totalCaloire = Math.round(calorie);
                energyView.setText(totalCaloire + "");
            } else {
                energyView.setText("");
            }
        }
    }


    /**
     * EventBus subscriber on the main thread; a posted day counts as a finished sync, so the sync
     * UI is reset before the data is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshData(EveryDayEntity everydayEntity) {
        if (everydayEntity != null) {
            showSyncStatus("数据同步完成!");
            bindDayData(everydayEntity);
        }
    }

    /**
     * Keeps the local step table at least as high as the server's count for today. A row is
     * written only when the bound day is today and the server count is non-zero and above the
     * local one; getCurrentTodaySteps returning -1 means no row, so one is inserted, otherwise the
     * row is updated. Local 4200 with server 5000 becomes 5000; local 5300 is left alone.
     */
    private void saveTodaySteps() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDay = dateFormat.format(new Date());
        String recordDay = getSportRecordDate();

        if (nowDay.equals(recordDay)) {
            DataBaseManager databaseManager = DataBaseManager.getInstance();
            int m_step = databaseManager.getCurrentTodaySteps(app.getLoginId(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

            if (0 != getRunSteps2()) {  // 服务器有数据步数
                //本地步数小于服务器步数的时候进行更新
                if (m_step < getRunSteps2()) {
                    StepTableItem stepTableItem = new StepTableItem();
                    stepTableItem.setUserId(app.getLoginId());
                    stepTableItem.setUpdateDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    stepTableItem.setStep(String.valueOf(getRunSteps2()));

                    if (m_step == -1) {   //数据不存在，插入一条
                        databaseManager.InsertStepDataItem(stepTableItem);
                    } else {
                        databaseManager.updateTodaySteps(stepTableItem);
                    }
                }
            }
        }

        // Resetting to -1 restarts the ring animation from zero in refreshSportView.
        animatedProgress = -1;
        refreshSportView();
    }

    /**
     * Redraws the bound day: steps always, and outside phone-sensor mode the server's completion,
     * distance and calories plus an animated ring. Distance is divided by 1000 and rounded to two
     * places, so 3456 shows 3.46.
     */
    private void refreshSportView() {
        goalStepsView.setText(String.valueOf(getRunSteps2()));

        if (!stepSensorAvailable || !"PEDOMETER".equals(bindState)) {
            completenessView.setText("完成度：" + progress + "%");
            distanceView.setText("" + Math.round(runDistance / 1000f * 100f) / 100.0);
            energyView.setText(String.valueOf(getActiveCalories2()));
            // The worker raises the ring by one every 20 ms through handler message 2, so a
            // progress of 75 takes 76 steps from -1, about 1.5 seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (animatedProgress < progress) {
                        animatedProgress = animatedProgress + 1;
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = animatedProgress;
                        handler.sendMessage(msg);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 重新计算listview的高度
     * 显示全部子布局
     * 使ListView直接设置到最高
     */
    public void fitListViewHeight(ListView listView) {
        ListAdapter listadapt = listView.getAdapter();
        if (listadapt == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listadapt.getCount(); i < len; i++) {
            View listItem = listadapt.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight = totalHeight + listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listadapt.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * The getters ending in 2 return the fields bindDayData fills; refreshSportView and
     * saveTodaySteps read steps and calories through them.
     */
    public int getRunSteps2() {
        return runSteps;
    }

    public void setRunSteps(int runSteps) {
        this.runSteps = runSteps;
    }

    public int getRunGoal2() {
        return runGoal;
    }

    public void setRunGoal(int runGoal) {
        this.runGoal = runGoal;
    }

    public int getRunDistance2() {
        return runDistance;
    }

    public void setRunDistance(int runDistance) {
        this.runDistance = runDistance;
    }

    public int getProgress2() {
        return progress;
    }

    public void setStepProgress(int progress) {
        this.progress = progress;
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

    public float getActiveCalories2() {
        return activeCalories;
    }

    public void setActiveCalories(float activeCalories) {
        this.activeCalories = activeCalories;
    }


    public int getSleepGoal2() {
        return sleepGoal;
    }

    public void setSleepGoal(int sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    public String getPoint2() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    private int runSteps;
    private int runGoal;
    private int runDistance;

    private int sleepGoal;

    private int sleepTime;
    private int deepSleep;
    private int lightSleep;
    private int dreamTime;
    private int sleepProgress;
    private int asleepTime;
    private int awakeTime;

    public int getSleepTime2() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getDeepSleep2() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep2() {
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

    public int getDreamTime2() {
        return dreamTime;
    }

    public void setDreamTime(int dreamTime) {
        this.dreamTime = dreamTime;
    }

    public int getSleepProgress() {
        return sleepProgress;
    }

    public void setSleepProgress(int sleepProgress) {
        this.sleepProgress = sleepProgress;
    }

    public int getAsleepTime2() {
        return asleepTime;
    }

    public void setAsleepTime(int asleepTime) {
        this.asleepTime = asleepTime;
    }

    public int getAwakeTime2() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }


    /**
     * Same text as the "PEDOMETER" literal the bind-state checks compare against.
     */
    public static final String PEDOMETER_MODE = "PEDOMETER";
}
