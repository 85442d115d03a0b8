/*
 * Manages the screen where the user picks which step-tracking source is bound: the phone's own
 * step counter (brand "PEDOMETER"), a fitband reached through BluetoothScanner and
 * FitbandOperation, an LS_ZIVA_NAME wristband driven through LsBleManager and
 * PedometerSyncManager, or a CLING_DEVICE_NAME band driven through ClingSdk. refreshBindStateView
 * reads the stored bind state from the application and shows only the section for that type; bind
 * screens are opened with request code 7346, and an OK result re-runs that refresh. For fitband
 * settings, a click sets pendingAction and calls startFitbandSearch, which scans with a 10-second
 * timeout. A match posts STATE_FOUND to the handler, which connects 3 seconds later, and
 * onGattConnected writes the pending command after another second; replies come back through
 * fitbandCallback. Wristband reminder switches set settingType, write to the device, and on device
 * success settingListener posts the new flag to the server.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.ble.BleCallbackAdapter;
import com.quanelin.android.health.ble.PedometerReminderSettings;
import com.quanelin.android.health.ble.PedometerSyncManager;
import com.quanelin.android.health.cling.ClingBandUtil;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.LsWristbandEntity;
import com.quanelin.android.health.fitband.bluetooth.BluetoothScanner;
import com.quanelin.android.health.fitband.bluetooth.FitbandOperation;
import com.quanelin.android.health.fitband.callback.BandDataCallback;
import com.quanelin.android.health.fitband.callback.ScanCallback;
import com.quanelin.android.health.fitband.sync.BandDataManager;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.listener.OnBleListener;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.MessageType;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

/**
 * 描述：设置-绑定设备页面
 */
public class KYBindingDeviceActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "KYBindClingActivity";
    private KYunHealthApplication application = null;
    private ImageView fitbandRadioView = null;
    private Switch autoSleepSwitch;
    /**
     * True means the pending "sleep" action reads the auto-sleep setting and that onSitResult
     * processes replies; the power-off confirm sets it false, so onGattConnected sends "OFF"
     * instead.
     */
    private boolean autoSleepEnabled = true;
    private String goalSetting;
    /**
     * Cached copy of application.getBindState(), re-read in refreshBindStateView and compared
     * against BRAND_PEDOMETER and the AppConstants device names.
     */
    private String bindType;
    private View fitbandActionDivider;//bind、power off的分割线
    private ClingBandUtil clingManager;
    private ViewGroup paceActionLayout;
    private TextView paceBindText;
    private TextView paceUnbindText;
    private ImageView paceRadio;
    private RelativeLayout paceLayout;
    private TimePickerView timePicker;
    private TextView sleepStartText;
    private TextView sleepEndText;
    /**
     * Last value built by setSleepMode, in the form "flag,HHmm,HHmm"; for example "1,2230,0630",
     * or the fixed "0,2460,2460" when turning auto-sleep off.
     */
    private String sleepSettings = "";

    /**
     * Created lazily in startFitbandSearch; toggleScan(true) posts it with SCAN_TIMEOUT_MS, which
     * is 10,000 ms, and toggleScan(false) removes it.
     */
    private Runnable scanTimeoutRunnable;
    private static final long SCAN_TIMEOUT_MS = 1000 * 10;
    /**
     * Set only between toggleScan(true) and toggleScan(false); the timeout runnable reports "not
     * found" only while this is still true.
     */
    private boolean scanning;
    private LinearLayout lsActionLayout;
    private ImageView lsCheckIcon;
    /**
     * Message codes for handler; handleMessage has cases for SCANNING (scan timed out with no
     * match), FOUND and FAILED, and no case for STATE_NONE.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_FOUND = 2;
    private static final int STATE_FAILED = 3;
    /**
     * Bind-state value meaning the phone's own step counter is the source. It is sent as "brand"
     * by bindDeviceBrand, and while it is bound on a phone with a counter, the fitband and pace
     * actions refuse with a toast.
     */
    private static final String BRAND_PEDOMETER = "PEDOMETER";
    private ViewGroup fitbandActionLayout;
    /**
     * True only when the package manager reports the step-counter feature and SensorManager also
     * returns a default TYPE_STEP_COUNTER sensor; it controls whether the phone row is shown.
     */
    private boolean hasStepCounter = false;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Cleared before each scan, set by fitbandScanCallback, and read by the delayed connect that
     * STATE_FOUND posts.
     */
    private BluetoothDevice bluetoothDevice;//当前扫描到的蓝牙设备
    private FitbandOperation fitbandManager;
    private BluetoothScanner fitbandScanner;
    /**
     * Set true in onGattConnected and false on STATE_FAILED or before a rebind; while true, sleep
     * and heart-rate clicks do not start a new search.
     */
    private boolean fitbandConnected;
    /**
     * Either "sleep" or "heartrate"; onGattConnected reads it to choose which command to write
     * once the band is connected.
     */
    private String pendingAction = "";
    private View lsEndLine;
    private TextView sedentaryStateText;
    /**
     * MAC stored under LS_ZIVA_MAC_ADDRESS, "" when absent; it is sent as deviceId to the server
     * and passed to every wristband device call.
     */
    private String deviceId;
    private RxPermissions permissionHelper;
    private View autoSleepLayout;
    /**
     * PedometerSyncManager singleton, assigned only when the bind type is LS_ZIVA_NAME;
     * handleSwitchChange uses it only inside that branch, and onDestroy detaches it and sets it to
     * null.
     */
    private PedometerSyncManager deviceHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.kyun_activity_binding_device;
    }

    /**
     * Caches state the later setup steps read: the application, whether a hardware step counter
     * exists, the stored bind type, and the "goalSetting" intent extra.
     */
    @Override
    protected void setupViews() {
        application = KYunHealthApplication.getInstance();
        // The feature flag alone is not enough; the sensor lookup must also succeed, or the
        // phone-counter row stays hidden.
        hasStepCounter = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER) &&
                ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
        bindType = application.getBindState();//设备类型
        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.ky_str_more_binding_device_hint);
        // The back action turns off back-as-up display on the bar and then finishes the activity.
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public void onAction(View view) {
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
        // Forwarded to KYGoalEnterActivity only when it equals "sleepGoal".
        goalSetting = getIntent().getStringExtra("goalSetting");
    }

    /**
     * Finds the views and registers this activity as the click and checked-change listener for the
     * device rows, then calls refreshBindStateView so the visible sections match the stored bind
     * state.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.ky_binding_device_fitband_layout).setOnClickListener(this);
        findViewById(R.id.ky_binding_device_setting_goal_layout).setOnClickListener(this);
        fitbandActionLayout = (ViewGroup) findViewById(R.id.ky_binding_device_fitband_action_layout);
        fitbandActionDivider = findViewById(R.id.ky_binding_device_fitband_action_layout_divide);
        paceActionLayout = (ViewGroup) findViewById(R.id.ky_binding_device_pace_action_layout);
        findViewById(R.id.ky_binding_device_fitband_action_bind_layout).setOnClickListener(this);
        findViewById(R.id.ky_binding_device_fitband_action_power_off_layout).setOnClickListener(this);
        ViewGroup phoneLayout = (ViewGroup) findViewById(R.id.ky_binding_device_phone_layout);
        fitbandRadioView = (ImageView) findViewById(R.id.ky_binding_device_fitband_radio_btn);
        autoSleepSwitch = (Switch) findViewById(R.id.binding_device_auto_slp_btn);
        sleepStartText = (TextView) findViewById(R.id.sleep_start_time);
        sleepEndText = (TextView) findViewById(R.id.sleep_end_time);
        autoSleepLayout = findViewById(R.id.ll_auto_sleep);
        heartRateStateText = (TextView) findViewById(R.id.heart_rate_state);
        heartRateSwitch = (Switch) findViewById(R.id.binding_device_heart_rate_btn);
        autoSleepStateText = (TextView) findViewById(R.id.auto_into_sleep_state);
        phoneSwitch = (Switch) findViewById(R.id.ky_binding_device_phone_btn);
        paceBindText = (TextView) findViewById(R.id.ky_binding_device_pace_action_bind_layout);
        paceUnbindText = (TextView) findViewById(R.id.ky_binding_device_pace_action_unbind_layout);
        paceRadio = (ImageView) findViewById(R.id.ky_binding_device_pace_radio_btn);
        paceLayout = (RelativeLayout) findViewById(R.id.ky_binding_device_pace_layout);
        lsCheckIcon = (ImageView) findViewById(R.id.ky_binding_device_ls_check);
        lsActionLayout = (LinearLayout) findViewById(R.id.ky_binding_device_ls_action_layout);
        lsEndLine = findViewById(R.id.line_bind_device_ls_end);
        sedentaryStateText = (TextView) findViewById(R.id.tv_bind_device_ls_sedentary_state);

        // The checked-change listener for these four wristband switches is attached in
        // setListeners.
        callSwitch = (Switch) findViewById(R.id.sb_bind_device_ls_call);
        smsSwitch = (Switch) findViewById(R.id.sb_bind_device_ls_sms);
        wechatSwitch = (Switch) findViewById(R.id.sb_bind_device_ls_wechat);
        heartRate24Switch = (Switch) findViewById(R.id.sb_bind_device_ls_24_heart);
        findViewById(R.id.ky_binding_device_ls_layout).setOnClickListener(this);
        findViewById(R.id.tv_binding_device_ls_action_bind).setOnClickListener(this);
        findViewById(R.id.tv_binding_device_ls_action_clock).setOnClickListener(this);
        findViewById(R.id.ll_bind_device_ls_sedentary).setOnClickListener(this);
        // Opens WebViewActivity with a fixed help page address passed in the "url" extra.
        findViewById(R.id.ll_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KYBindingDeviceActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.bandhelp.example/pages/background/index.html");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // onCheckedChanged ignores changes that did not come from a press, so the setChecked calls
        // made elsewhere in this class do not loop back into device or server writes.
        phoneSwitch.setOnCheckedChangeListener(this);
        autoSleepSwitch.setOnCheckedChangeListener(this);
        heartRateSwitch.setOnCheckedChangeListener(this);
        // Only this line makes the phone row visible; nothing else in this class hides it again.
        if (hasStepCounter) {
            phoneLayout.setVisibility(View.VISIBLE);
        }
        refreshBindStateView();
    }

    /**
     * Prepares the helper for the current bind type: an LS_ZIVA_NAME binding gets the
     * PedometerSyncManager, its stored MAC and an RxPermissions instance, while a
     * CLING_DEVICE_NAME binding connects the band right away using the login id.
     */
    @Override
    protected void setListeners() {
        if (TextUtils.equals(bindType, AppConstants.LS_ZIVA_NAME)) {
            deviceHelper = PedometerSyncManager.getInstance();
            deviceId = application.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");
            permissionHelper = new RxPermissions(this);
        } else if (TextUtils.equals(bindType, AppConstants.CLING_DEVICE_NAME)) {
            clingManager = ClingBandUtil.getInstance();
            clingManager.connectDevice(application.getLoginId());
        }

        autoSleepStateText.setOnClickListener(this);
        paceLayout.setOnClickListener(this);
        sleepStartText.setOnClickListener(this);
        sleepEndText.setOnClickListener(this);
        heartRateStateText.setOnClickListener(this);
        paceUnbindText.setOnClickListener(this);
        paceBindText.setOnClickListener(this);
        callSwitch.setOnCheckedChangeListener(this);
        smsSwitch.setOnCheckedChangeListener(this);
        wechatSwitch.setOnCheckedChangeListener(this);
        heartRate24Switch.setOnCheckedChangeListener(this);

    }

    @Override
    protected void loadData() {
        // getDefaultAdapter returns null on hardware without Bluetooth; startFitbandSearch checks
        // for that before any scan.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onClick(View v) {
        // This intent is reused by the fitband bind case; the goal case replaces it with a fresh
        // one.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ky_binding_device_setting_goal_layout:
                intent = new Intent();
                if ("sleepGoal".equals(goalSetting)) {
                    intent.putExtra("goalSetting", goalSetting);
                }
                intent.setClass(getApplicationContext(), KYGoalEnterActivity.class);
                startActivity(intent);
                break;
            case R.id.ky_binding_device_ls_layout:
                // The panel and its divider are toggled together; refreshBindStateView gives both
                // the same visibility, so they stay in step.
                lsActionLayout.setVisibility(lsActionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                lsEndLine.setVisibility(lsEndLine.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_binding_device_ls_action_bind:
                // When Bluetooth is off, this asks the system to enable it under request 2873, and
                // onActivityResult continues with openLsWristbandBind only on RESULT_OK.
                if (!LsBleManager.getInstance().isOpenBluetooth()) {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2873);
                } else {
                    openLsWristbandBind();
                }
                break;
            case R.id.tv_binding_device_ls_action_clock:
                // Only an LS_ZIVA_NAME binding may open the alarm screen. Request 4378 has no
                // branch in onActivityResult, whereas the sedentary screen's 4379 result updates
                // sedentaryStateText.
                if (TextUtils.equals(bindType, AppConstants.LS_ZIVA_NAME)) {
                    openActivityForResult(LSAlarmClockActivity.class, 4378);
                } else {
                    ToastUtil.showToast(this, "请先绑定B2手环");
                }
                break;
            case R.id.ll_bind_device_ls_sedentary:
                if (TextUtils.equals(bindType, AppConstants.LS_ZIVA_NAME)) {
                    openActivityForResult(LSSedentaryActivity.class, 4379);

                } else {
                    ToastUtil.showToast(this, "请先绑定B2手环");
                }
                break;
            case R.id.ky_binding_device_fitband_layout:
                // While the phone counter is the bound source on a phone that has one, the fitband
                // panel will not open.
                if (hasStepCounter && BRAND_PEDOMETER.equals(bindType)) {
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "请先关闭手机计步！");
                    return;
                }
                fitbandActionLayout.setVisibility(fitbandActionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ky_binding_device_fitband_action_bind_layout:
                if (hasStepCounter && BRAND_PEDOMETER.equals(bindType)) {
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "请先关闭手机计步！");
                } else {
                    // The fitband flow needs Bluetooth LE, so phones without that feature stop
                    // here.
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        ToastUtil.showToast(KYBindingDeviceActivity.this, "Fitband手环要求蓝牙4.0及以上！");
                        return;
                    }
                    // Before the bind screen opens, any current fitband session is torn down: the
                    // connected flag is cleared, every queued handler message and delayed connect
                    // is dropped, and the manager is disconnected and released, with exceptions
                    // from release swallowed.
                    fitbandConnected = false;
                    handler.removeCallbacksAndMessages(null);
                    if (fitbandManager != null) {
                        fitbandManager.disconnect();
                        try {
                            fitbandManager.release();
                        } catch (Exception e) {
                        }
                    }
                    // The teardown above runs first, so even a rejected attempt while a
                    // CLING_DEVICE_NAME band is bound has already disconnected the fitband.
                    if (TextUtils.equals(application.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                        ToastUtil.showToast(this, "请先解绑悦康Pace手环！");
                        return;
                    }
                    // Stops any scan and shows the state text in place of the auto-sleep switch.
                    // Nulling the manager makes the next startFitbandSearch build a new scanner
                    // and manager pair.
                    toggleScan(false);
                    autoSleepSwitch.setVisibility(View.INVISIBLE);
                    autoSleepStateText.setVisibility(View.VISIBLE);
                    autoSleepLayout.setVisibility(View.GONE);
                    fitbandManager = null;
                    intent.setClass(getApplicationContext(), KYBindFitBandActivity.class);
                    // Request 7346 is shared with the other bind screens; an OK result re-runs
                    // refreshBindStateView.
                    startActivityForResult(intent, 7346);
                }
                break;
            case R.id.ky_binding_device_fitband_action_power_off_layout:
                // Powering off needs a stored fitband address.
                if (TextUtils.isEmpty(application.getFitbandAddress())) {
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "请先绑定新手环！");
                    return;
                }
                showPowerOffDialog();
                break;
            case R.id.auto_into_sleep_state:
                if (TextUtils.isEmpty(application.getFitbandAddress())) {
                    ToastUtil.showToast(this, "请先绑定新手环！");
                    return;
                }
                // When already connected, only pendingAction changes here and no command is
                // written; otherwise the search leads to onGattConnected, which sends the sleep
                // query because autoSleepEnabled is set to true.
                pendingAction = "sleep";
                if (!fitbandConnected) {
                    autoSleepEnabled = true;
                    startFitbandSearch();
                }
                break;
            case R.id.sleep_start_time:
                // Expects the text in "HH:mm" form, as onSitResult and the picker write it; for
                // example, "22:30" splits into hour 22 and minute 30, which become the picker's
                // starting value.
                String[] startSlp = sleepStartText.getText().toString().split(":");
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startSlp[0]));
                start.set(Calendar.MINUTE, Integer.parseInt(startSlp[1]));
                showTimePicker(true, start);
                break;
            case R.id.sleep_end_time:
                String[] endSlp = sleepEndText.getText().toString().split(":");
                Calendar end = Calendar.getInstance();
                end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endSlp[0]));
                end.set(Calendar.MINUTE, Integer.parseInt(endSlp[1]));
                showTimePicker(false, end);
                break;
            case R.id.heart_rate_state:
                if (TextUtils.isEmpty(application.getFitbandAddress())) {
                    ToastUtil.showToast(this, "请先绑定新手环！");
                    return;
                }
                // Same flow as the sleep row, but it leaves autoSleepEnabled unchanged;
                // onGattConnected then calls enableHeartbeat.
                pendingAction = "heartrate";
                if (!fitbandConnected) {
                    startFitbandSearch();
                }
                break;
            case R.id.ky_binding_device_pace_layout:
                if (hasStepCounter && BRAND_PEDOMETER.equals(bindType)) {
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "请先关闭手机计步！");
                } else {
                    // Each click toggles the pace panel, and the bind or unbind label is chosen
                    // from the current CLING_DEVICE_NAME bind state.
                    paceActionLayout.setVisibility(paceActionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (TextUtils.equals(application.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                        paceBindText.setVisibility(View.GONE);
                        paceUnbindText.setVisibility(View.VISIBLE);
                    } else {
                        paceBindText.setVisibility(View.VISIBLE);
                        paceUnbindText.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.ky_binding_device_pace_action_bind_layout:
                if (hasStepCounter && BRAND_PEDOMETER.equals(bindType)) {
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "请先关闭手机计步！");
                } else {
                    // Location permissions are requested before the Cling bind screen opens; if
                    // they are denied, nothing happens and no message is shown.
                    new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(granted -> {
                                if (granted) {
                                    openClingBind();
                                }

                            });

                }
                break;
            case R.id.ky_binding_device_pace_action_unbind_layout:
                unbindCling();
                break;
        }
    }

    /**
     * 获取B2手环提醒设置
     */
    private void refreshBindState() {
        DebugLog.logDebug("获取B2手环设置信息:" + deviceId);
        HttpUtils.post("/device/remind")
                .addParams("userId", application.getLoginId())
                .addParams("deviceId", deviceId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.showToastResource(application, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                DebugLog.logDebugWithTag(TAG, "b2手环设置信息: " + response);
                if (StringValidator.isEmptyOrNull(response)) {
                    ToastUtil.showToastResource(application, R.string.default_toast_net_request_failed);
                    return;
                }
                BaseEntity<LsWristbandEntity> entity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity<LsWristbandEntity>>() {
                        }.getType());
                if (entity == null) {
                    ToastUtil.showToastResource(application, R.string.default_toast_net_request_failed);
                    return;
                }
                // The code is compared as the string "200"; any other code shows the server's
                // description as a toast.
                if ("200".equals(entity.getCode())) {
                    LsWristbandEntity entityDetail = entity.getDetail();
                    smsSwitch.setChecked(TextUtils.equals("1", entityDetail.getNote()));
                    callSwitch.setChecked(TextUtils.equals("1", entityDetail.getPhone()));
                    heartRate24Switch.setChecked(TextUtils.equals("1", entityDetail.getHeartRate()));
                    wechatSwitch.setChecked(TextUtils.equals("1", entityDetail.getWeixin()));
                    sedentaryStateText.setText(TextUtils.equals("1", entityDetail.getSit()) ? "已开启" : "未开启");
                } else {
                    ToastUtil.showToast(application, entity.getDescription());
                }
            }
        });
    }

    //fitband
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the timeout runnable when 10 seconds pass without a matching device.
                case STATE_SCANNING:
                    DialogUtils.dismissProgress();
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "未找到手环！");
                    break;
                // Stops the scan, then schedules the connect 3000 ms later. A rebind click or
                // onDestroy cancels this delayed connect through removeCallbacksAndMessages(null).
                case STATE_FOUND:
                    DialogUtils.dismissProgress();
                    if (fitbandScanner != null) {
                        toggleScan(false);
                    }
                    if (bluetoothDevice != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The manager can be set to null by a rebind click within the
                                // 3-second delay, so the connect is skipped in that case.
                                if (fitbandManager != null && fitbandCallback != null) {
                                    fitbandManager.connect(bluetoothDevice, fitbandCallback);
                                }
                            }
                        }, 3000);
                    }
                    DialogUtils.showProgress(KYBindingDeviceActivity.this, true, "正在连接手环...");
                    break;
                // Posted by onConnectFailed; it clears the connected flag and hides the auto-sleep
                // switch and times again.
                case STATE_FAILED:
                    fitbandConnected = false;
                    autoSleepSwitch.setVisibility(View.INVISIBLE);
                    autoSleepStateText.setVisibility(View.VISIBLE);
                    autoSleepLayout.setVisibility(View.GONE);
                    DialogUtils.dismissProgress();
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "连接失败！");
                    break;
            }
        }
    };

    /**
     * Holds chunks of the sleep-setting reply until a chunk ends with "\r\n".
     */
    private String receivedData = "";

    /**
     * Receives replies from FitbandOperation; only the sleep, heartbeat, connect and
     * connect-failure callbacks act, and the rest are empty.
     */
    private BandDataCallback fitbandCallback = new BandDataCallback() {
        // Appends chunks until CRLF, strips it, then splits on comma or colon. For example,
        // "A:1,2230,0630" gives ["A","1","2230","0630"]: field 1 equal to "1" shows the times as
        // "22:30" and "06:30" and checks the switch, while "0" unchecks it and restores 22:30 and
        // 06:30. A ":ERR" anywhere first unchecks the switch with a failure toast, but the field-1
        // result that follows can override it. The buffer is reset only when the split yields at
        // least two fields.
        @Override
        public void onSitResult(String value) {//自动进入睡眠检测设置返回

            DialogUtils.dismissProgress();
            if (autoSleepEnabled) {//搜索手环后主动写数据的标志位
                receivedData += value;
                if (value.endsWith("\r\n")) {
                    autoSleepSwitch.setVisibility(View.VISIBLE);
                    autoSleepStateText.setVisibility(View.INVISIBLE);
                    DebugLog.logDebugWithTag("onSimpleValue", "data value:" + receivedData);
                    receivedData = receivedData.replace("\r\n", "");
                    if (receivedData.contains(":ERR")) {
                        autoSleepSwitch.setChecked(false);
                        ToastUtil.showToast(KYBindingDeviceActivity.this, "设置失败！");
                    } else {
                        autoSleepSwitch.setChecked(true);
                        ToastUtil.showToast(KYBindingDeviceActivity.this, "自动检测睡眠设置成功！");
                    }
                    String[] values = receivedData.split(",|:");
                    if (values.length > 1) {
                        if (values[1].equals("0")) {
                            autoSleepSwitch.setChecked(false);
                            autoSleepLayout.setVisibility(View.GONE);
                            sleepStartText.setText("22:30");
                            sleepEndText.setText("06:30");
                        } else if (values[1].equals("1")) {
                            autoSleepLayout.setVisibility(View.VISIBLE);
                            sleepStartText.setText(values[2].substring(0, 2) + ":" + values[2].substring(2));
                            sleepEndText.setText(values[3].substring(0, 2) + ":" + values[3].substring(2));
                            autoSleepSwitch.setChecked(true);
                        }
                        receivedData = "";
                    }
                }
            }
        }

        // The digit before CRLF decides the state: "...1\r\n" checks the switch and "...0\r\n"
        // unchecks it, and in either case ":ERR" reverses that and shows a failure toast. Any
        // other ending only reveals the switch.
        @Override
        public void onHeartbeatResult(String value) {//持续心率检测设置返回；返回值：1/0
            DebugLog.logLongError("TAG", "on24HeartRate: " + value);
            DialogUtils.dismissProgress();
            heartRateSwitch.setVisibility(View.VISIBLE);
            heartRateStateText.setVisibility(View.INVISIBLE);
            if (value.endsWith("1\r\n")) {//持续心率检测设置返回；返回值：1/0
                heartRateSwitch.setChecked(true);
                if (value.contains(":ERR")) {
                    heartRateSwitch.setChecked(false);
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "设置失败！");
                }
            } else if (value.endsWith("0\r\n")) {
                heartRateSwitch.setChecked(false);
                if (value.contains(":ERR")) {
                    heartRateSwitch.setChecked(true);
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "设置失败！");
                }
            }
        }

        @Override
        public void onPaceResult(String value) {

        }

        @Override
        public void onVersionResult(String value) {

        }

        @Override
        public void onDestinationResult(String value) {

        }

        @Override
        public void onBondResult(String value) {

        }

        @Override
        public void onSimpleValueResult(String value) {

        }

        @Override
        public void onRawData(String value) {

        }

        // Marks the band connected and reveals both switches, then waits 1000 ms before writing
        // the pendingAction command. For "sleep" it sends the "slptime" query when
        // autoSleepEnabled is set and "OFF" otherwise, which is the power-off path; for
        // "heartrate" it enables the heartbeat. The status progress shown here is dismissed by the
        // result callbacks.
        @Override
        public void onGattConnected(Context context, Intent intent) {

            DialogUtils.dismissProgress();
            fitbandConnected = true;
            autoSleepSwitch.setVisibility(View.VISIBLE);
            heartRateSwitch.setVisibility(View.VISIBLE);//两个开关显示
            heartRateStateText.setVisibility(View.INVISIBLE);
            autoSleepStateText.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fitbandManager != null) {
                        if ("sleep".equals(pendingAction)) {
                            if (autoSleepEnabled) {
                                fitbandManager.writeAutoSleepValue("slptime");
                            } else {
                                fitbandManager.writeSimpleValue("OFF");
                            }

                        } else if ("heartrate".equals(pendingAction)) {
                            fitbandManager.enableHeartbeat();
                        }

                    }
                }
            }, 1000);
            DialogUtils.showProgress(KYBindingDeviceActivity.this, true, "获取状态...");
        }

        @Override
        public void onGattDisconnected(Context context, Intent intent) {

        }

        @Override
        public void onServicesDiscovered(Context context, Intent intent) {
        }

        // Routes the failure through handler so the UI reset runs in handleMessage.
        public void onConnectFailed(Context context, Intent intent) {
            handler.sendEmptyMessage(STATE_FAILED);
        }
    };

    /**
     * "1" enables and "0" disables continuous heart rate; any other value, or no manager yet
     * (before any search has created one), does nothing.
     */
    private void setHeartRateMode(String value) {
        if ("1".equals(value)) {
            if (fitbandManager != null) {
                fitbandManager.enableHeartbeat();
            }
        } else if ("0".equals(value)) {
            if (fitbandManager != null) {
                fitbandManager.disableHeartbeat();
            }
        }
    }

    /**
     * Builds the auto-sleep setting from the shown times with colons removed; for example, 22:30
     * and 06:30 become "1,2230,0630". Turning it off sends the fixed "0,2460,2460". The device
     * receives "slptime=" followed by that value, and another mode value leaves sleepSettings as
     * it was but still writes it.
     */
    private void setSleepMode(String value) {
        if ("1".equals(value)) {
            sleepSettings = value + "," + sleepStartText.getText().toString().replace(":", "")
                    + "," + sleepEndText.getText().toString().replace(":", "");
        } else if ("0".equals(value)) {
            sleepSettings = value + "," + "2460" + "," + "2460";
        }
        if (fitbandManager != null) {
            fitbandManager.writeAutoSleepValue("slptime=" + sleepSettings);
        }
    }

    private Switch heartRateSwitch;
    private TextView autoSleepStateText;
    private TextView heartRateStateText;

    /**
     * On confirm, autoSleepEnabled is set false and pendingAction to "sleep", so after a search
     * and connect onGattConnected sends "OFF"; if the band is already connected, "OFF" is written
     * immediately.
     */
    private void showPowerOffDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("您确定手环关机？");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(ConfirmDialog dialogObject) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(ConfirmDialog dialogObject) {
                dialog.dismiss();
                autoSleepEnabled = false;
                pendingAction = "sleep";
                if (!fitbandConnected) {
                    startFitbandSearch();
                } else {
                    if (fitbandManager != null) {
                        fitbandManager.writeSimpleValue("OFF");
                    }
                }
            }
        }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only pressed switches act; programmatic setChecked calls, for example from
        // refreshBindStateView or a rollback, pass through with no effect.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.ky_binding_device_phone_btn:
                    // The phone counter cannot be chosen while a CLING_DEVICE_NAME band is bound,
                    // so the switch is turned back off.
                    if (TextUtils.equals(application.getBindState(), AppConstants.CLING_DEVICE_NAME)) {
                        phoneSwitch.setChecked(false);
                        ToastUtil.showToast(this, "请先解绑悦康Pace手环!");
                        return;
                    }
                    DebugLog.logDebugWithTag("allowJoinBtn", "isChecked:" + isChecked);
                    // When turning on, the step service is stopped before the change is sent. It
                    // is restarted on success only when PEDOMETER is chosen.
                    if (isChecked) stopService(new Intent(this, StepService.class));
                    bindDeviceBrand(isChecked ? BRAND_PEDOMETER : "");
                    break;
                case R.id.binding_device_auto_slp_btn:
                    DebugLog.logDebug("autoSlpBtn:" + isChecked + "\tisSlpBtnClickable:" + autoSleepSwitch.isEnabled());
                    if (isChecked) {
                        setSleepMode("1");
                    } else {
                        setSleepMode("0");
                    }
                    break;
                case R.id.binding_device_heart_rate_btn:
                    DebugLog.logDebugWithTag("TAG", "onCheckedChanged: " + heartRateSwitch.isEnabled() + "---" + isChecked);
                    if (isChecked) {
                        setHeartRateMode("1");
                    } else {
                        setHeartRateMode("0");
                    }
                    break;
                case R.id.sb_bind_device_ls_call:
                    // settingType must be set before the write, because settingListener reads it
                    // later to choose which server parameter to send and which switch to revert: 1
                    // call, 2 SMS, 3 WeChat, 4 heart rate.
                    settingType = 1;
                    handleSwitchChange("", isChecked, callSwitch);
                    break;
                case R.id.sb_bind_device_ls_wechat:
                    settingType = 3;
                    handleSwitchChange("", isChecked, wechatSwitch);
                    break;
                case R.id.sb_bind_device_ls_sms:
                    settingType = 2;
                    handleSwitchChange("", isChecked, smsSwitch);
                    break;
                case R.id.sb_bind_device_ls_24_heart:
                    settingType = 4;
                    handleSwitchChange("", isChecked, heartRate24Switch);
                    break;
            }
        }
    }

    /**
     * Acts only when an LS_ZIVA_NAME device is bound and connected. When it is not connected, the
     * switch is reverted and the user is either asked to enable Bluetooth (request 0, which has no
     * onActivityResult branch) or offered a connect dialog. Any other binding reverts the switch
     * and shows a toast.
     */
    private void handleSwitchChange(String s, boolean isChecked, Switch switchView) {
        if (TextUtils.equals(AppConstants.LS_ZIVA_NAME, bindType)) {
            final boolean finalIsChecked = isChecked;
            Switch rSwitch = switchView;
            if (deviceHelper.isDeviceConnected(deviceId)) {
                switch (settingType) {
                    case 1:
                        // Permissions are requested lazily per reminder type; a denial reverts the
                        // switch to its previous state.
                        if (permissionHelper == null) {
                            permissionHelper = new RxPermissions(this);
                        }
                        permissionHelper.request("android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG")
                                .subscribe(granted -> {
                                    if (granted) {
                                        PedometerReminderSettings.setCallRemind(deviceId, finalIsChecked, settingListener);
                                    } else {
                                        rSwitch.setChecked(!finalIsChecked);
                                    }
                                });
                        break;
                    case 2:
                        if (permissionHelper == null) {
                            permissionHelper = new RxPermissions(this);
                        }
                        permissionHelper.request("android.permission.READ_SMS", "android.permission.READ_CONTACTS")
                                .subscribe(granted -> {
                                    if (granted) {
                                        PedometerReminderSettings.setMessageRemind(deviceId, finalIsChecked, MessageType.SMS, settingListener);
                                    } else {
                                        rSwitch.setChecked(!finalIsChecked);
                                    }
                                });

                        break;
                    case 3:
                        // WeChat reminders need this package to hold notification listener access;
                        // without it, the switch is reverted and a type-2 hint dialog leads to the
                        // settings screen.
                        if (isNotificationEnabled(this)) {
                            PedometerReminderSettings.setMessageRemind(deviceId, finalIsChecked, MessageType.WECHAT, settingListener);
                        } else {
                            rSwitch.setChecked(finalIsChecked ? false : true);
                            showHintDialog(2, "请开启通知权限,以接收微信消息");
                        }
                        break;
                    case 4:
                        // Heart detection mode goes straight to LsBleManager without a permission
                        // step, and its result still arrives through settingListener.
                        LsBleManager.getInstance().updatePedometerHeartDetectionMode(deviceId
                                , finalIsChecked ? HeartRateDetectionMode.OPEN : HeartRateDetectionMode.CLOSE
                                , settingListener);
                        break;
                }
            } else {
                rSwitch.setChecked(!finalIsChecked);
                if (!LsBleManager.getInstance().isOpenBluetooth()) {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
                } else {
                    showHintDialog(1, "连接" + getResources().getString(R.string.str_ky_wristband_b2));
                }
            }
        } else {
            switchView.setChecked(isChecked ? false : true);
            ToastUtil.showToast(this, "请绑定" + getResources().getString(R.string.str_ky_wristband_b2));
        }
    }

    /**
     * Returns true when this app's package name is in the set of enabled notification listener
     * packages.
     */
    private boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(this).contains(context.getPackageName());
    }

    /**
     * Both branches open the notification listener settings screen; a failure to start it, for
     * example when no activity handles it, is caught and printed.
     */
    private void openNotificationSettings() {
        try {
            Intent intent;
            if (android.os.Build.VERSION.SDK_INT >= 22) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirm, type 1 starts a wristband search through deviceHelper with mode 2 under a
     * progress dialog, and any other type opens the notification settings. The search listener
     * dismisses the progress and shows the same toast for every status value.
     */
    private void showHintDialog(int type, String hint) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("提示");
        dialog.setMessage(hint);
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(ConfirmDialog dialog1) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(ConfirmDialog dialogObject) {
                dialog.dismiss();
                if (type == 1){
                    DialogUtils.showProgress(KYBindingDeviceActivity.this, true, "正在连接手环...");
                    deviceHelper.startSearch(application, 2, new PedometerSyncManager.SyncStatusListener() {
                        @Override
                        public void onStatusChanged(int status) {
                            DialogUtils.dismissProgress();
                            ToastUtil.showToast(application,"当前蓝牙不可用");
                        }
                    });
                }
                else {
                    openNotificationSettings();
                }
            }
        });
        dialog.show();
    }

    private int settingType = 0;//0默认，1来电，2短信，3微信，4心率

    // 手环提醒设置回调
    private OnSettingListener settingListener = new OnSettingListener() {
        @Override
        public void onSuccess(String mac) {
            PostFormBuilder builder = HttpUtils.post("/device/editRemind")
                    .addParams("userId", application.getLoginId())
                    .addParams("deviceId", deviceId);
            switch (settingType) {
                case 1:
                    builder.addParams("phone", callSwitch.isChecked() ? "1" : "0");
                    break;
                case 2:
                    builder.addParams("note", smsSwitch.isChecked() ? "1" : "0");
                    break;
                case 3:
                    builder.addParams("weixin", wechatSwitch.isChecked() ? "1" : "0");
                    break;
                case 4:
                    builder.addParams("heartRate", heartRate24Switch.isChecked() ? "1" : "0");
                    break;
            }
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    ToastUtil.showToastResource(application, R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onResponse(String response, int id) {
                    DebugLog.logDebugWithTag(TAG, "b2手环设置信息: " + response);
                    if (StringValidator.isEmptyOrNull(response)) {
                        return;
                    }
                    BaseEntity entity = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
                    }.getType());
                    if (entity != null && TextUtils.equals("200", entity.getCode())) {
                        ToastUtil.showToast(application, "设置成功");
                    } else {
                        ToastUtil.showToast(application, "设置失败");
                    }
                }
            });
        }

        @Override
        public void onFailure(int i) {
            // By the time of failure the switch already shows the pressed value, so flipping it
            // restores the previous state.
            boolean checked;
            ToastUtil.showToast(application, "设置失败");
            DebugLog.logDebugWithTag(TAG, "设置失败,errorCode=" + i);
            switch (settingType) {
                case 1:
                    checked = callSwitch.isChecked();
                    callSwitch.setChecked(!checked);
                    break;
                case 2:
                    checked = smsSwitch.isChecked();
                    smsSwitch.setChecked(!checked);
                    break;
                case 3:
                    checked = wechatSwitch.isChecked();
                    wechatSwitch.setChecked(!checked);

                    break;
                case 4:
                    checked = heartRate24Switch.isChecked();
                    heartRate24Switch.setChecked(!checked);
                    break;
            }
        }
    };

    /**
     * Confirming the dialog requests location permissions and then calls doUnbind; cancelling or a
     * denial leaves the binding unchanged.
     */
    private void unbindCling() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("解除绑定");
        dialog.setMessage("亲爱的用户，您确定需要与悦康Pace断开吗？这将会使您的设备恢复到出厂设置，设备上的记录数据将被清空，但已同步至App上的数据仍会保留。");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(ConfirmDialog dialogObject) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(ConfirmDialog dialogObject) {
                dialog.dismiss();
                new RxPermissions(KYBindingDeviceActivity.this)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(granted -> {
                            if (granted) {
                                doUnbind();
                            }
                        });
            }
        }).show();
    }

    /**
     * Any open progress dialog is dismissed before the unbind progress is shown, so only one is
     * visible.
     */
    private void doUnbind() {
        DialogUtils.dismissProgress();
        DialogUtils.showProgress(KYBindingDeviceActivity.this, false, "正在解绑设备...");
        // If the SDK is not ready, the progress dialog is closed and nothing is done.
        if (ClingBandUtil.sdkReady) {
            ClingSdk.deregisterDevice(new OnBleListener.OnDeregisterDeviceListener() {
                @Override
                public void onDeregisterDeviceSucceed() {
                    Log.i(TAG, "onDeregisterDeviceSucceed()");
                    // clingManager is set only in setListeners for a CLING_DEVICE_NAME binding, so
                    // it is fetched here if still null.
                    if (clingManager == null) {
                        clingManager = ClingBandUtil.getInstance();
                    }
                    clingManager.bindDevice(false);
                    // The result callback is registered after bindDevice(false) is called, and the
                    // progress dialog is dismissed at once rather than waiting for that result.
                    clingManager.setBindCallback(new ClingBandUtil.BindCallback() {
                        @Override
                        public void onBindResult(boolean bindSuccess) {
                            if (bindSuccess) {
                                // On a successful unbind, the SDK database is cleared and the pace
                                // row switches from its unbind label back to its bind label.
                                ToastUtil.showToast(application, "解绑成功");
                                ClingSdk.clearDatabase();
                                paceRadio.setVisibility(View.INVISIBLE);
                                paceUnbindText.setVisibility(View.GONE);
                                paceBindText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    DialogUtils.dismissProgress();
                }

                @Override
                public void onDeregisterDeviceFailed(int i, String s) {
                    DialogUtils.dismissProgress();
                    Toast.makeText(application, "解绑失败", Toast.LENGTH_SHORT).show();
                    DebugLog.logDebugWithTag(TAG, "onDeregisterDeviceFailed(): " + i + ", " + s);
                }
            });
        } else {
            DialogUtils.dismissProgress();
        }
    }

    /**
     * Shares request 7346 with the other bind screens, so a successful bind refreshes the view.
     */
    private void openClingBind() {
        openActivityForResult(KYBindClingActivity.class, 7346);
    }

    /**
     * With no adapter, only a toast is shown. After location permissions are granted, Bluetooth
     * that is off is handed to the system enable prompt (request 0, not continued afterwards);
     * otherwise BandDataManager work is stopped, the scanner and manager are created if either is
     * missing, the previous device is cleared, and a scan starts under a progress dialog.
     */
    private void startFitbandSearch() {
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(KYBindingDeviceActivity.this, "设备无蓝牙驱动！");
        } else {
            new RxPermissions(KYBindingDeviceActivity.this)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (granted) {
                                // 蓝牙是否打开
                                if (!bluetoothAdapter.isEnabled()) {
                                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
                                } else {
                                    BandDataManager bdm = BandDataManager.getInstance();
                                    if (bdm != null) {
                                        bdm.stopAll();
                                    }
                                    // Built once and reused, so toggleScan(false) can remove
                                    // exactly the same instance it posted.
                                    if (scanTimeoutRunnable == null) {
                                        scanTimeoutRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // If the scan was already stopped by STATE_FOUND,
                                                // scanning is false and no "not found" message is
                                                // sent.
                                                if (fitbandScanner != null && scanning) {
                                                    toggleScan(false);
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = STATE_SCANNING;
                                                    handler.sendMessage(msg);
                                                }
                                            }
                                        };
                                    }
                                    if (fitbandManager == null || fitbandScanner == null) {
                                        fitbandScanner = new BluetoothScanner(KYBindingDeviceActivity.this);
                                        fitbandManager = new FitbandOperation(KYBindingDeviceActivity.this);
                                    }
                                    bluetoothDevice = null;
                                    DialogUtils.showProgress(KYBindingDeviceActivity.this, true, "正在搜索手环");
                                    toggleScan(true);
                                }
                            }
                        }
                    });
        }
    }

    private static long lastClickTime;

    /**
     * Static, so the timestamp is shared across instances. It returns true when under 1500 ms have
     * passed since the last accepted click and records the time only when it returns false.
     * Example: clicks at 0, 1000 and 1600 ms give false, true, false, because the third is
     * measured from 0. A clock that moves backwards gives a non-positive difference and returns
     * false.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Attached in refreshBindStateView for an LS_ZIVA_NAME binding; any state other than
     * CONNECTING closes the progress shown by the connect hint dialog.
     */
    private BleCallbackAdapter connectListener = new BleCallbackAdapter() {
        @Override
        public void onConnectStateChanged(DeviceConnectState state, String id) {
            if (!state.equals(DeviceConnectState.CONNECTING)) {
                DialogUtils.dismissProgress();
            }
        }
    };
    private Switch wechatSwitch;
    private Switch smsSwitch;
    private Switch callSwitch;
    private Switch phoneSwitch;
    private Switch heartRate24Switch;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the time picker is open, back returns false without calling super, so the
        // activity's default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timePicker != null && timePicker.isShowing()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Drops every pending handler message and runnable, including the scan timeout and any
        // delayed connect, before the fitband is disconnected and released.
        handler.removeCallbacksAndMessages(null);
        if (fitbandManager != null) {
            fitbandManager.disconnect();
            try {
                fitbandManager.release();
            } catch (Exception e) {
            }
        }
        // toggleScan(false) only stops the scanner when one exists, so this is reached safely even
        // if no search ever ran.
        toggleScan(false);

        LsBleManager.getInstance().stopSearch();
        if (deviceHelper != null) {
            deviceHelper.detach();
            deviceHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Enabling posts the timeout and starts the scan with fitbandScanCallback; disabling clears
     * the flag, removes the timeout and stops the scanner. startFitbandSearch creates
     * scanTimeoutRunnable before it enables the scan here.
     */
    private void toggleScan(boolean enable) {
        if (enable) {
            handler.postDelayed(scanTimeoutRunnable, SCAN_TIMEOUT_MS);
            scanning = true;
            if (fitbandScanner != null) {
                fitbandScanner.startScan(fitbandScanCallback);
            }
        } else {
            scanning = false;
            handler.removeCallbacks(scanTimeoutRunnable);

            if (fitbandScanner != null) {
                fitbandScanner.stopScan();
            }
        }
    }

    /**
     * Each match replaces bluetoothDevice and posts another STATE_FOUND, so a later report before
     * the scan stops overrides an earlier one.
     */
    private ScanCallback fitbandScanCallback = new ScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            DebugLog.logDebug("onLeScan:" + device.getName() + "\tAddress:" + device.getAddress());
            // A device is kept only when it counts as found.
            // With a bound address, only that MAC (compared without case) counts as found. With no
            // bound address, the first device reported counts as found.
            if (!TextUtils.isEmpty(application.getFitbandAddress()) &&
                    application.getFitbandAddress().equalsIgnoreCase(device.getAddress())) {
                bluetoothDevice = device;
                handler.sendEmptyMessage(STATE_FOUND);
            } else if (TextUtils.isEmpty(application.getFitbandAddress())) {
                bluetoothDevice = device;
                handler.sendEmptyMessage(STATE_FOUND);
            }
        }
    };

    //刷新绑定设备状态
    private void refreshBindStateView() {
        paceBindText.setVisibility(View.GONE);
        paceUnbindText.setVisibility(View.GONE);
        fitbandRadioView.setVisibility(View.INVISIBLE);
        paceRadio.setVisibility(View.INVISIBLE);
        lsCheckIcon.setVisibility(View.INVISIBLE);
        // This programmatic change is not a press, so onCheckedChanged does not send it to the
        // server.
        phoneSwitch.setChecked(false);
        lsActionLayout.setVisibility(View.GONE);
        lsEndLine.setVisibility(View.GONE);
        fitbandActionLayout.setVisibility(View.GONE);
        fitbandActionDivider.setVisibility(View.GONE);
        bindType = application.getBindState();
        deviceId = application.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");//蓝牙mac地址

        DebugLog.logDebugWithTag("differDeviceIsBind==", bindType);
        if (BRAND_PEDOMETER.equals(bindType)) {
            phoneSwitch.setChecked(true);
        } else if (TextUtils.equals(AppConstants.FITBAND_NAME, bindType)) {
            fitbandRadioView.setVisibility(View.VISIBLE);
            fitbandActionLayout.setVisibility(View.VISIBLE);
            fitbandActionDivider.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(AppConstants.LS_ZIVA_NAME, bindType)) {
            deviceHelper = PedometerSyncManager.getInstance();
            deviceId = application.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, "");
            lsCheckIcon.setVisibility(View.VISIBLE);
            lsActionLayout.setVisibility(View.VISIBLE);
            lsEndLine.setVisibility(View.VISIBLE);
            deviceHelper.attach(null, connectListener);
            refreshBindState();
        } else if (TextUtils.equals(bindType, AppConstants.CLING_DEVICE_NAME)) {
            paceRadio.setVisibility(View.VISIBLE);
            paceActionLayout.setVisibility(View.VISIBLE);
            paceUnbindText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A true status edits the start time and false the end time. The pickerview type array shows
     * only hours and minutes. On selection the chosen time is written into the text and the full
     * setting is resent with mode "1", combining it with the other time still shown.
     */
    private void showTimePicker(final boolean status, Calendar calendar) {
        float[] textSize = new float[]{2.0f};
        timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (status) {
                    sleepStartText.setText(DateUtils2.formatTime(date));
                    setSleepMode("1");
                } else {
                    sleepEndText.setText(DateUtils2.formatTime(date));
                    setSleepMode("1");
                }
            }
        })
                .isCyclic(true)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setSubmitColor(ContextCompat.getColor(this, R.color.text_color_555555))
                .setCancelColor(ContextCompat.getColor(this, R.color.text_color_555555))
                .setTitleColor(ContextCompat.getColor(this, R.color.ky_color_535353))
                .setLineSpacingMultiplier(textSize[0])
                .setTextColorCenter(ContextCompat.getColor(this, R.color.login_btn_color_normal))
                .isCenterLabel(false)
                .isDialog(true)
                .setTitleText(status ? "选择开始时间" : "选择结束时间")
                .setDate(calendar)
                .build();
        timePicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: 7346 refreshes after a bind screen, 4379 reads the "isOpen"
        // extra from the sedentary screen, and 2873 continues the wristband bind after Bluetooth
        // is enabled. Other codes, such as 4378 and 0, cause no action.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7346) {
                refreshBindStateView();
            } else if (requestCode == 4379) {
                if (data.getExtras().getBoolean("isOpen", false)) {
                    sedentaryStateText.setText("已开启");
                } else {
                    sedentaryStateText.setText("未开启");
                }
            } else if (requestCode == 2873) {
                openLsWristbandBind();
            }
        }

    }

    /**
     * Needs both location permissions before the wristband bind screen opens under the shared
     * request 7346; a denial does nothing.
     */
    private void openLsWristbandBind() {
        new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        openActivityForResult(BindLSWristbandActivity.class, 7346);
                    }
                });
    }

    /**
     * Posts the brand and model "phone" to "/device/binding/" plus the login id; an empty brand
     * turns the phone counter off. On code "200", StepService is stopped, the brand is saved as
     * the bind state and the view is refreshed, then the service is restarted and the fitband
     * address cleared only for BRAND_PEDOMETER. A network error, unparsable reply or other code
     * flips the switch back, since it still shows the pressed value.
     */
    private void bindDeviceBrand(final String brand) {
        DebugLog.logDebugWithTag("setForBandSuccess", brand);
        HttpUtils.post("/device/binding/" + application.getLoginId())
                .addParams("brand", brand)
                .addParams("model", "phone")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.showToastResource(KYBindingDeviceActivity.this, R.string.default_toast_net_request_failed);
                phoneSwitch.setChecked(!phoneSwitch.isChecked());
            }

            @Override
            public void onResponse(String response, int id) {
                DebugLog.logDebugWithTag("setForBandSuccess response", response);
                BaseEntity entity = HttpUtils.parse(response, BaseEntity.class);
                if (entity == null) {
                    phoneSwitch.setChecked(!phoneSwitch.isChecked());
                    ToastUtil.showToastResource(KYBindingDeviceActivity.this, R.string.default_toast_server_back_error);
                } else if ("200".equals(entity.getCode())) {
                    stopService(new Intent(getApplicationContext(), StepService.class));
                    application.setBindState(brand);
                    refreshBindStateView();
                    ToastUtil.showToast(KYBindingDeviceActivity.this, "改变状态成功！");
                    if (BRAND_PEDOMETER.equals(brand)) {
                        startService(new Intent(getApplicationContext(), StepService.class));
                        application.setFitbandAddress("");
                    } else {
                        stopService(new Intent(getApplicationContext(), StepService.class));
                    }
                } else {
                    phoneSwitch.setChecked(!phoneSwitch.isChecked());
                    ToastUtil.showToast(KYBindingDeviceActivity.this, entity.getDescription());
                }
            }
        });

    }

}
