/*
 * Runs a Bluetooth LE uric acid meter from one screen. A tap on the measure button asks for
 * location permission, scans for devices whose name starts with "benecheck", connects to the first
 * match, and shows the meter's progress, errors and reading. BLE callbacks, timeouts and taps only
 * post message codes to one Handler, and every view update for those events happens in its
 * handleMessage. Boolean flags shared by the tap handler, the callbacks and the handler decide
 * whether a tap starts a scan, whether the connect and scan timeouts still act, and whether a
 * disconnect is reported. A new reading is uploaded, and the server's rating sets the result text
 * and colour and is stored in the application object so onResume can show it again. The BLE
 * managers are built on the first tap that finds Bluetooth on and LE supported, and onDestroy
 * releases them with the state receiver and all pending handler work.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.UricAcidHistoryActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodLipidEntity;
import com.quanelin.android.health.sinocare.callback.ConnectCallback;
import com.quanelin.android.health.sinocare.callback.ScanCallback;
import com.quanelin.android.health.sinocare.service.BluetoothScaleService;
import com.quanelin.android.health.sinocare.service.SinocareBleManager;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UricAcidDeviceActivity extends BaseActivity {
    /**
     * Message codes for the handler. The values only need to be distinct; scan results, connection
     * callbacks and timeouts send them, and handleMessage maps each one to a screen state.
     */
    private static final int MSG_CONNECTING = 1;
    private static final int MSG_CONNECTED = 2;
    private static final int MSG_RESULT = 3;
    private static final int MSG_DRIPPING = 4;
    private static final int MSG_SEARCHING = 7;
    private static final int MSG_NOT_FOUND = 8;
    private static final int MSG_DISCONNECTED = 9;
    private static final int MSG_HIGH = 11;
    private static final int MSG_LOW = 12;
    private static final int MSG_LOW_BATTERY = 13;
    private static final int MSG_ENV_ERROR = 14;
    private static final int MSG_STRIP_NEEDED = 15;
    private static final int MSG_TEST_CONNECTED = 17;
    private static final int MSG_NORMAL_DEVICE = 19;
    private static final int MSG_DEVICE_CLOSED = 20;

    /**
     * Request code for the system enable-Bluetooth dialog that startScan opens.
     */
    private static final int REQUEST_ENABLE_BT = 100;
    /**
     * Set when a matching device is found. Cleared on disconnect, on device-closed and when
     * Bluetooth turns off; while it is true, a tap shows a toast instead of scanning.
     */
    private boolean connecting = false;
    /**
     * True until the first tap that finds Bluetooth enabled. That tap runs initBle to build the
     * BLE managers; later taps restart scanning through stopScanTask.
     */
    private boolean firstTime = true;
    /**
     * How long a scan may run before it is stopped and reported as not found: 10000 ms, or 10
     * seconds.
     */
    private static final long SCAN_TIMEOUT_MS = 10000;
    /**
     * Set by a new scan hit or by a tap during connection. MSG_CONNECTING starts the loading
     * animation only while this is true, then clears it.
     */
    private boolean deviceFound = false;
    /**
     * Gate for taps after the first. A tap while it is true sets it false and schedules a scan; a
     * tap while it is false is ignored. setScanning(true), disconnects, timeouts and Bluetooth off
     * set it back to true.
     */
    private boolean canScan = true;
    private boolean resultReceived = false;
    /**
     * Set by onConnectSuccess. The 10 second connect timeout only disconnects and rescans while
     * this is still false.
     */
    private boolean connected = false;
    /**
     * Set when the meter reports it is closed. While it is true, onDisconnected posts nothing, so
     * the closed message stays on screen; a new scan resets it.
     */
    private boolean deviceClosed = false;
    /**
     * True from the start of a scan until setScanning(false). The scan timeout reports "not found"
     * only while this is still true.
     */
    private boolean scanning = false;
    /**
     * Set in onDestroy so a pending connect timeout does nothing.
     */
    private boolean destroyed = false;
    /**
     * Cleared on connection; while it is false, the device-closed case shows its message.
     */
    private boolean measuring = false;
    private BluetoothScaleService scaleService;
    private SinocareBleManager measureService;
    private BluetoothAdapter bluetoothAdapter;
    private Runnable scanRunnable;
    private String userId;
    private BluetoothDevice connectedDevice;
    /**
     * Matching devices of the current scan, in the order found. It is cleared when a scan starts
     * and in initBle, and the contains check keeps repeated advertisements from one device from
     * causing another connect.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Text of the last reading handled. It is compared with each new reading to avoid showing and
     * uploading the same value twice, and reset to "" on each measure tap.
     */
    private String lastResult = "";
    /**
     * Starts a fresh scan through setScanning(true). Taps and the connect timeout post it with a
     * 10 ms delay, and MSG_DEVICE_CLOSED removes it.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            setScanning(true);
        }
    };
    @BindView(R.id.ky_ua_bluetooth_device_comment)
    TextView kyUaBluetoothDeviceComment;
    @BindView(R.id.tv_ua_num)
    TextView tv_start;
    /**
     * rbUaNum is shown and animated while searching or connecting, and rbUaNumNoColor is shown
     * otherwise. Each state that ends activity clears the animation and swaps the two back.
     */
    @BindView(R.id.rb_ua_num)
    ColorCircleRingProgressView rbUaNum;
    @BindView(R.id.rb_ua_num_no_color)
    ColorCircleRingProgressView rbUaNumNoColor;
    /**
     * Follows adapter state changes while the activity lives. It is registered in setupViews and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is returned when the extra is missing; it matches no case, so nothing
                // happens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        DebugLog.logLongError("UricAcidDeviceActivity", "蓝牙已关闭");
                        // Acts only on devices with the BLE feature. It resets the ring views and
                        // flags so the next tap can scan again once Bluetooth is back on.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            rbUaNum.clearAnimation();
                            rbUaNum.setVisibility(View.GONE);
                            rbUaNumNoColor.setVisibility(View.VISIBLE);

                            kyUaBluetoothDeviceComment.setText("蓝牙已关闭");
                            connecting = false;
                            canScan = true;
                            // Removing every callback and message cancels the pending scan and
                            // connect timeouts and any queued stopScanTask, so none of them runs
                            // against a disabled adapter.
                            handler.removeCallbacksAndMessages(null);
                        }
                        break;

                    case BluetoothAdapter.STATE_ON:
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        DebugLog.logLongError("UricAcidDeviceActivity", "STATE_TURNING_OFF");
                        break;
                }
            }
        }
    };
    /**
     * Built during activity construction with no Looper argument, so it is bound to the main
     * thread's Looper. Each case below therefore runs on the UI thread, whichever thread posted
     * the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once for each new matching device. It stops the scan, hands the first found
                // device to measureService and arms a 10 second connect timeout.
                case MSG_CONNECTING: {
                    kyUaBluetoothDeviceComment.setText("设备连接中...");
                    if (deviceFound) {
                        Animation operatingAnim = AnimationUtils.loadAnimation(UricAcidDeviceActivity.this, R.anim.ky_loading_animation);
                        rbUaNum.setVisibility(View.VISIBLE);
                        rbUaNumNoColor.setVisibility(View.GONE);
                        rbUaNum.startAnimation(operatingAnim);
                    }
                    // Cleared so a later MSG_CONNECTING does not restart the animation unless a
                    // new hit or tap sets the flag again.
                    deviceFound = false;
                    if (scaleService != null) {
                        setScanning(false);
                    }
                    // Always connects to the first device in the list. The list is cleared when a
                    // scan starts, so later hits of the same scan are added after it and never chosen.
                    if (foundDevices.size() > 0) {
                        connectedDevice = foundDevices.get(0);
                        measureService.onDeviceConnected(connectedDevice);
                        // Connect timeout. If onConnectSuccess has not set connected within 10000
                        // ms and the activity is alive, it stops scanning, disconnects, re-allows
                        // taps and starts a new scan 10 ms later. For example, a device found at 0
                        // s with no success leads to a rescan at about 10.01 s.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed && !connected) {
                                    if (scaleService != null) {
                                        setScanning(false);
                                    }
                                    if (measureService != null) {
                                        measureService.disconnect();
                                        DebugLog.logLongError("UricAcidDeviceActivity", "断开连接: disconnect()");
                                        canScan = true;
                                    }
                                    handler.postDelayed(stopScanTask, 10);
                                }
                            }
                        }, 10000);
                    }
                    break;
                }
                // Sent by onConnectSuccess; the connect timeout sees connected as true and does
                // nothing.
                case MSG_CONNECTED: {

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);

                    kyUaBluetoothDeviceComment.setText("连接成功,请测量...");
                    measuring = false;
                    // Clears the last stored reading shown from onResume, so the screen waits for
                    // the new measurement.
                    tv_deviceResult.setText("");
                    break;
                }
                // Sent by onDisconnected unless the meter reported itself closed. It resets the UI
                // and flags so the next tap can scan.
                case MSG_DISCONNECTED: {

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);

                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("蓝牙连接已断开");
                    setScanning(false);
                    canScan = true;
                    connecting = false;
                    break;
                }
                // Sent by setScanning(true); msg.obj carries the status text.
                case MSG_SEARCHING: {
                    Animation operatingAnim = AnimationUtils.loadAnimation(UricAcidDeviceActivity.this, R.anim.ky_loading_animation);
                    rbUaNum.setVisibility(View.VISIBLE);
                    rbUaNumNoColor.setVisibility(View.GONE);
                    rbUaNum.startAnimation(operatingAnim);
                    tv_start.setText("开始");
                    // Appending "" turns the Object payload into its string form.
                    kyUaBluetoothDeviceComment.setText(msg.obj + "");
                    break;
                }
                // Sent by the scan timeout; the button text switches to the connect label.
                case MSG_NOT_FOUND:

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);

                    kyUaBluetoothDeviceComment.setText(msg.obj + "");
                    tv_start.setText("连接");
                    break;
                // Sent by onQuitPureGuestMode with the measured value.
                case MSG_RESULT: {

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);

                    resultReceived = true;
                    kyUaBluetoothDeviceComment.setText("测量结束");
                    tv_start.setText("开始");
                    // msg.obj is the boxed Double from onQuitPureGuestMode; the cast unboxes it
                    // and Double.toString formats it, so 0.42 becomes "0.42" and 5 becomes "5.0".
                    String result = Double.toString((double) msg.obj);
                    DebugLog.logLongError("UricAcidDeviceActivity", "上传结果前的数据----" + result);
                    // A value equal to the last one handled is neither shown nor uploaded again.
                    // Two 0.42 readings in a row upload once, unless a measure tap in between
                    // reset lastResult.
                    if (!TextUtils.equals(lastResult, result)) {
                        lastResult = result;
                        tv_deviceResult.setText(result);
                        submitUricAcid(result);
                    }

                    break;
                }
                // Sent by onResetScaleParam when the meter reports it has been closed.
                case MSG_DEVICE_CLOSED: {
                    // Set first so a disconnect callback that follows is suppressed and this
                    // state's message stays.
                    deviceClosed = true;
                    if (scaleService != null) {
                        // Stops the scan directly rather than through setScanning.
                        scaleService.stopScan();
                    }
                    canScan = true;
                    tv_start.setText("开始");

                    if (!measuring) {
                        kyUaBluetoothDeviceComment.setText("设备已关闭!");
                    }
                    connecting = false;
                    // Cancels any queued restart so the closed meter is not searched for again.
                    handler.removeCallbacks(stopScanTask);

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;
                }
                // MSG_LOW, MSG_HIGH, MSG_LOW_BATTERY, MSG_ENV_ERROR and MSG_STRIP_NEEDED come from
                // onErrorCode. Each only shows its text, stops the animation and resets the
                // button; flags and the connection are left as they are.
                case MSG_LOW: {
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("尿酸浓度低于1.1mmol/l");

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_HIGH: {
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("尿酸浓度高于33.3mmol/l");

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_LOW_BATTERY: {
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("电池电量不足");

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_ENV_ERROR: {
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("测试环境温度过高或过低");

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;
                }
                case MSG_STRIP_NEEDED: {
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("请先插入试条，后吸入样本");

                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;
                }
                // Sent by onMakingResult; a status text only.
                case MSG_DRIPPING: {
                    DebugLog.logLongError("UricAcidDeviceActivity", "滴血完成，正在测量中...");
                    kyUaBluetoothDeviceComment.setText("滴血完成，正在测量中...");
                    break;
                }
                // Sent by onPureGuestMode; the pos payload is not read.
                case MSG_NORMAL_DEVICE: {
                    DebugLog.logLongError("UricAcidDeviceActivity", "设备正常,请滴入血液...");
                    kyUaBluetoothDeviceComment.setText("设备正常,请滴入血液...");
                    break;
                }
                // Only logs; the pos payload is not read.
                case MSG_TEST_CONNECTED: {
                    DebugLog.logLongError("UricAcidDeviceActivity", "测试连接成功");
                    break;
                }
            }
        }
    };
    /**
     * Application singleton, assigned in setupViews. It gives the login id for uploads and stores
     * the last rated reading.
     */
    private KYunHealthApplication app;
    /**
     * xml标签
     */
    @BindView(R.id.ll_all)
    RelativeLayout rl_share;
    @BindView(R.id.connect_bluetooth)
    RelativeLayout connectBluetooth;
    @BindView(R.id.ky_ua_enter_start_layout)
    RelativeLayout kyUaEnterStartLayout;
    /**
     * 标题
     */
    @BindView(R.id.actionBar)
    ActionBar actionBar;

    @BindView(R.id.iv_ua_norm)
    ImageView iv_norm;
    /**
     * 尿酸结果
     */
    @BindView(R.id.tv_ua_result)
    TextView tv_ua_result;

    /**
     * 上次测量的尿酸结果
     */
    @BindView(R.id.high_num)
    TextView tv_deviceResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_uric_acid_device;
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        userId = app.getLoginId();
    }

    @Override
    protected void setupViews() {
        ButterKnife.bind(this);
        app = KYunHealthApplication.getInstance();
        registerStateReceiver();
        //头部
        actionBar.setTitle(R.string.ky_str_list_item_title_uric_acid);

        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public void onAction(View v) {
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });

        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void onAction(View v) {
                // Shares a screenshot of the whole rl_share layout with a caption; the completion
                // callback does nothing.
                ScreenShotUtils.shareScreenShot(UricAcidDeviceActivity.this, rl_share, "控制尿酸,预防痛风", "31", new ScreenShotUtils.ShareCallback() {
                    @Override
                    public void onComplete() {
                    }
                });
            }
        });

        // Null on hardware without Bluetooth; startScan checks for that before any other step.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * ButterKnife routes clicks on these ids here; the onClick override above is empty.
     */
    @OnClick({R.id.rl_enter_data, R.id.rl_left_bottom, R.id.rl_right_bottom, R.id.ll_show_num, R.id.tv_ua_num, R.id.ky_ua_device_introduce_info, R.id.iv_ua_norm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_enter_data://手动输入
                startActivity(new Intent(this, UricAcidWriteActivity.class));
                break;
            case R.id.rl_left_bottom://历史记录
                app.setFirst(true);
                startActivity(new Intent(this, UricAcidHistoryActivity.class));
                break;
            case R.id.rl_right_bottom://数据统计
                // The statistics screen reads the graph selector, title and share point from this
                // bundle.
                Bundle bundle = new Bundle();
                bundle.putInt("graph", 12);
                bundle.putString("title", "尿酸数据统计");
                bundle.putString("sharePoint", "41");
                openActivity(GraphActivity.class, bundle);
                break;
            // This view shows the norm image; tapping the image itself hides it again.
            case R.id.ll_show_num:
                iv_norm.setVisibility(View.VISIBLE);
                break;


            // BLE scans need location permission at runtime. RxPermissions emits true only when
            // every requested permission is granted, and a denial does nothing.
            case R.id.tv_ua_num:
                //测量
                new com.tbruyelle.rxpermissions2.RxPermissions(UricAcidDeviceActivity.this)
                        .request(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        .subscribe(granted -> {
                            if (granted) {
                                // Reset so the first reading of this measuring session is always
                                // shown and uploaded.
                                lastResult = "";
                                startScan();
                            }
                        });
                break;
            case R.id.ky_ua_device_introduce_info://使用说明
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle introModelBundle = new Bundle();
                introModelBundle.putString("url", "http://docs.example/front/help/article/12");
                introModelBundle.putString("title", "百捷血糖尿酸胆固醇使用说明");
                introModelBundle.putString("TAG", "0");
                introModelBundle.putString("useSelfTitle", "百捷血糖尿酸胆固醇使用说明");
                intent.putExtras(introModelBundle);
                startActivity(intent);
                break;

            case R.id.iv_ua_norm:
                iv_norm.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Picks one of several paths. With no adapter it shows a toast. On the first tap it enables
     * Bluetooth or runs initBle. On later taps it enables Bluetooth, reports missing LE, notes a
     * connection in progress, or schedules a scan through stopScanTask.
     */
    private void startScan() {
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
        } else {
            if (firstTime) {
                firstTime = false;
                DebugLog.logLongError("UricAcidDeviceActivity", "是否是第一个" + firstTime);
                // If Bluetooth is off, the system enable dialog is shown and this tap does nothing
                // more. firstTime is set back to true, so the next tap runs initBle.
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    firstTime = true;
                } else {

                    initBle();

                }

            } else {
                // Later taps reach here after initBle has run once, or after the first tap found
                // Bluetooth on but LE missing.
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    try {
                        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                        } else if (connecting) {
                            deviceFound = true;
                            ToastUtil.showToast(this, "正在连接设备中，请准备");
                        } else {
                            // Only the first of several quick taps schedules a scan. Two fast
                            // taps: the first sets canScan false and posts the task, the second
                            // returns; when the task runs, setScanning(true) sets canScan true
                            // again.
                            if (canScan) {
                                canScan = !canScan;
                            } else {
                                return;
                            }
                            handler.postDelayed(stopScanTask, 10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Subscribes to adapter on/off broadcasts for the whole life of the activity.
     */
    private void registerStateReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, stateChangeFilter);
    }

    /**
     * 蓝牙初始化
     */
    private void initBle() {
        // 检查设备对Ble的支持
        try {
            // 检查设备上是否支持蓝牙
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // Without LE, no managers are built and scaleService stays null, so setScanning
                // skips its scan calls. firstTime is already false, so later taps take the second
                // path and show the same toast.
                ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                // API level 18 chooses which of the two message resources is shown.
                if (Build.VERSION.SDK_INT >= 18) {
                    kyUaBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    kyUaBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
            } else {
                // Both managers are created once per activity. The listener routes meter events to
                // connectionCallback and is removed in releaseBle.
                scaleService = new BluetoothScaleService(this);
                measureService = new SinocareBleManager(this);
                DebugLog.logLongError("UricAcidActivity", "连接");
                measureService.addListener(connectionCallback);

                scanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.logLongError("UricAcidActivity", "连接 raThread");
                        setScanning(true);
                    }
                };

                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (bluetoothAdapter != null) {
                    // A scan starts only when the adapter is fully on. Otherwise nothing starts
                    // here, and the next tap takes the later-tap path because firstTime is already
                    // false.
                    if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        handler.postDelayed(scanRunnable, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The zero-delay post runs only after this method returns, so the list is already empty
        // when scanning begins; setScanning clears it again anyway.
        foundDevices.clear();//已发现的设备
    }

    /**
     * 上传检测结果
     *
     * @param result
     */

    private void submitUricAcid(final String result) {
        // Uploads the reading as form parameters. With no network it only shows a toast: nothing
        // is stored and there is no retry.
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/uricAcid/manual")
                    .addParams("userId", app.getLoginId())
                    .addParams("uricAcid", result)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(UricAcidDeviceActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            DebugLog.logDebugWithTag(UricAcidDeviceActivity.class.getName(), response + "");
                            // A null parse result is treated as a server error, and the rating
                            // line is hidden.
                            BaseEntity<BloodLipidEntity> baseEntity = HttpUtils.parse(response,
                                    new TypeToken<BaseEntity<BloodLipidEntity>>() {
                                    }.getType());
                            if (baseEntity == null) {
                                tv_ua_result.setVisibility(View.GONE);
                                ToastUtil.showToastResource(UricAcidDeviceActivity.this, R.string.default_toast_server_back_error);
                            } else {
                                // Only code "200" counts as success. The reading is then saved in
                                // the application object, which onResume shows on return.
                                if ("200".equals(baseEntity.getCode())) {
                                    app.setUa(result);
                                    BloodLipidEntity bloodLipidEntity = baseEntity.getDetail();
                                    String type = bloodLipidEntity.getType();
                                    tv_ua_result.setVisibility(View.VISIBLE);
                                    tv_ua_result.setText("您的尿酸:" + bloodLipidEntity.getDescription());
                                    // Types "0", "1" and "2" pick the colour; any other type keeps
                                    // whatever colour the text already had.
                                    if ("0".equals(type)) {//正常
                                        tv_ua_result.setTextColor(getResources().getColor(R.color.ky_color_blood_press_overall_condition_regular));
                                    } else if ("1".equals(type)) {//偏高
                                        tv_ua_result.setTextColor(getResources().getColor(R.color.orange));
                                    } else if ("2".equals(type)) {//偏低
                                        tv_ua_result.setTextColor(getResources().getColor(R.color.ky_color_blood_press_overall_condition_low));
                                    }
                                    // A point value other than "0" is shown in an alert.
                                    if (!"0".equals(bloodLipidEntity.getPoint())) {
                                        DialogUtils.showPointAlert(bloodLipidEntity.getPoint(), UricAcidDeviceActivity.this);
                                    }
                                } else {
                                    // For any other code, the rating is hidden and the server's
                                    // description is shown as a toast.
                                    tv_ua_result.setVisibility(View.GONE);
                                    ToastUtil.showToast(UricAcidDeviceActivity.this, baseEntity.getDescription());
                                }
                            }
                        }
                    });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
        }
    }

    /**
     * true resets per-scan state, shows the searching UI, arms the scan timeout and starts the
     * scan. false clears scanning and stops any scan.
     */
    private void setScanning(boolean start) {
        if (start) {
            // Re-opens the tap gate that startScan closed before scheduling this call.
            canScan = true;
            Message msg = handler.obtainMessage();
            msg.what = MSG_SEARCHING;
            msg.obj = getResources().getString(R.string.ky_weight_search_bluetooth);
            handler.sendMessage(msg);

            deviceClosed = false;
            connected = false;
            foundDevices.clear();

            // Scan timeout, armed on every scan start.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Acts only while scanning is still true. The MSG_CONNECTING path calls
                    // setScanning(false), so a found device cancels the not-found report.
                    if (scaleService != null && scanning) {
                        scaleService.stopScan();
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_NOT_FOUND;
                        msg.obj = "没有找到设备，请重新搜索！";
                        canScan = true;
                        connected = false;
                        handler.sendMessage(msg);
                    }
                }
            }, SCAN_TIMEOUT_MS);

            // Set before startScan so the timeout check and any early callback see the scan as
            // running.
            scanning = true;
            if (scaleService != null) {
                scaleService.startScan(scanCallback);
            }
        } else {
            scanning = false;
            if (scaleService != null) {
                scaleService.stopScan();
            }
        }
    }

    /**
     * destroyed is set first so a connect timeout that slips through does nothing. The receiver
     * must be unregistered here because setupViews registered it.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        releaseBle();
        unregisterReceiver(bluetoothStateReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    /**
     * Drops all pending handler work before stopping the scan, so no timeout restarts it. It then
     * detaches the listener before disconnecting, so that disconnect posts nothing to
     * connectionCallback.
     */
    private void releaseBle() {
        handler.removeCallbacksAndMessages(null);
        setScanning(false);
        if (measureService != null) {
            measureService.removeListener(connectionCallback);
            DebugLog.logLongError("UricAcidDeviceActivity", "destroyMessuring: disconnect");
            measureService.disconnect();
            measureService.release();
        }
        rbUaNum.setVisibility(View.GONE);
        rbUaNumNoColor.setVisibility(View.VISIBLE);
        rbUaNum.clearAnimation();
    }

    /**
     * Called for each advertisement seen during a scan; only new devices that match trigger a
     * connect.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            DebugLog.logLongError("UricAcidActivity", "设备名字" + device.getName());
            // The name is lowercased and then trimmed, so " BeneCheck 1" becomes "benecheck 1" and
            // matches.
            if (device != null && (device.getName() != null) && (device.getName().toLowerCase()).trim().startsWith("benecheck")) {
                // BluetoothDevice equality compares hardware addresses, so one meter seen again in
                // the same scan is skipped.
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);
                    connecting = true;
                    deviceFound = true;
                    Message msg = new Message();
                    msg.what = MSG_CONNECTING;
                    handler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Turns meter events into handler messages. The flags that the timeouts read are set here
     * before each message is posted.
     */
    ConnectCallback connectionCallback = new ConnectCallback() {
        @Override
        public void onConnectSuccess(Context context, Intent intent) {//连接成功
            DebugLog.logLongError("UricAcidActivity", "onConnectSuccess: ");
            // connected set to true disarms the pending connect timeout.
            canScan = false;
            connected = true;
            Message msg = new Message();
            msg.what = MSG_CONNECTED;
            handler.sendMessage(msg);
        }

        @Override
        public void onDisconnected(Context context, Intent intent) {//失败
            DebugLog.logLongError("UricAcidActivity", "失败onDisconnected: ");
            // After MSG_DEVICE_CLOSED, the disconnect that follows is not reported, so the closed
            // message stays.
            if (!deviceClosed) {
                connected = false;
                canScan = true;
                Message msg = new Message();
                msg.what = MSG_DISCONNECTED;
                handler.sendMessage(msg);
            }

        }

        @Override   //输入错误状态码
        public void onErrorCode(String errorCode) {
            DebugLog.logLongError("UricAcidDeviceActivity", "错误数据 " + errorCode);
            // Error codes map to messages one to one; codes not listed are only logged.
            if ("03".equals(errorCode)) {//请先插入试条，后吸入样本
                Message msg = new Message();
                msg.what = MSG_STRIP_NEEDED;
                handler.sendMessage(msg);
            } else if ("01".equals(errorCode)) {//电池电量不足
                Message msg = new Message();
                msg.what = MSG_LOW_BATTERY;
                handler.sendMessage(msg);
            } else if ("02".equals(errorCode)) {//测试环境温度过高或过低
                Message msg = new Message();
                msg.what = MSG_ENV_ERROR;
                handler.sendMessage(msg);
            } else if ("11".equals(errorCode)) {//尿酸浓度高于33.3mmol/l
                Message msg = new Message();
                msg.what = MSG_HIGH;
                handler.sendMessage(msg);
            } else if ("12".equals(errorCode)) {//尿酸浓度低于1.1mmol/l
                Message msg = new Message();
                msg.what = MSG_LOW;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onTestConnected(int pos) {
            Message msg = new Message();
            msg.what = MSG_TEST_CONNECTED;
            msg.obj = pos;
            handler.sendMessage(msg);
        }

        @Override
        public void onPureGuestMode(int pos) {//设备正常,请滴入血液...
            DebugLog.logLongError("尿酸", "onPureGuestMode==" + pos);
            Message msg = new Message();
            msg.what = MSG_NORMAL_DEVICE;
            msg.obj = pos;
            handler.sendMessage(msg);
        }

        @Override
        public void onQuitPureGuestMode(double result) {//测量结果result
            DebugLog.logLongError("尿酸", "onQuitPureGuestMode==" + result);
            Message msg = new Message();
            msg.what = MSG_RESULT;
            // The double is boxed as a Double here and unboxed by the MSG_RESULT case.
            msg.obj = result;
            handler.sendMessage(msg);

        }

        @Override
        public void onResetScaleParam(int param) {
            DebugLog.logLongError("尿酸", "onResetScaleParam==" + param);
            Message msg = new Message();
            msg.what = MSG_DEVICE_CLOSED;
            // param is placed in obj, but the handler does not read it.
            msg.obj = param;
            handler.sendMessage(msg);
        }

        @Override
        public void onMakingResult(int param) {//滴血后，血液数据已经吸入，正在测量
            DebugLog.logLongError("尿酸", "onMakingResult==" + param);
            Message msg = new Message();
            msg.what = MSG_DRIPPING;
            msg.obj = param;
            handler.sendMessage(msg);
        }
    };

    /**
     * Runs each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UmengShareUtil.dismissProgressDialog();
        // Resets the status line to the default hint.
        kyUaBluetoothDeviceComment.setText(R.string.ky_str_blood_press_tishi);
        // Shows the last reading the application object stored after a successful upload.
        tv_deviceResult.setText(app.getUa());
    }

}
