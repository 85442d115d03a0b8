/*
 * Runs the screen for a Bluetooth LE blood glucose meter. The start button asks for location
 * permission, then for a fasting or two-hour measurement type. It then scans for the meter,
 * connects to the first matching device and turns each meter callback into a handler message.
 * Those messages drive the ring animation, the status text and finally the posting of the reading
 * to the server. The flags idle, connected, deviceFound, searching and scaleReset are written by
 * the callbacks and the handler, and read by startMeasure and by the timeouts. The scan and
 * connect services exist only after initBluetoothService has run, on the first start or after
 * Bluetooth is switched on. Every scan and connect wait is bounded by 10 s runnables on the same
 * handler, and releaseBluetooth cancels them.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.BloodSugarHistoryRecordsActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodRedEntity.BloodRedDataMap;
import com.quanelin.android.health.sinocare.callback.ConnectCallback;
import com.quanelin.android.health.sinocare.callback.ScanCallback;
import com.quanelin.android.health.sinocare.service.BluetoothScaleService;
import com.quanelin.android.health.sinocare.service.SinocareBleManager;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 描述：蓝牙血糖设备界面
 */
public class BloodSugarDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with the enable-Bluetooth intent; onActivityResult rebuilds the Bluetooth
     * services only for this code together with RESULT_OK.
     */
    private final static int REQUEST_ENABLE_BLUETOOTH = 100;

    /**
     * The message codes below are the what values of handler messages. Scan and meter callbacks
     * only post them, and handleMessage does all the view work.
     */
    private final static int MAKING_RESULT_MSG = 4;

    private final static int CONC_TOO_HIGH_MSG = 11;

    private final static int CONC_TOO_LOW_MSG = 12;

    private final static int LOW_BATTERY_MSG = 13;

    private final static int BAD_TEMPERATURE_MSG = 14;

    private final static int NO_STRIP_MSG = 15;//请先插入试条，后吸入样本

    private final static int SEARCH_START_MSG = 7;

    private final static int SEARCH_TIMEOUT_MSG = 8;

    /**
     * One shared 10 s bound. A scan that finds nothing by then ends with SEARCH_TIMEOUT_MSG. A
     * found device that has not reported a connection by then is disconnected and the scan is
     * restarted.
     */
    private final static long SEARCH_TIMEOUT_MS = 1000 * 10;

    private final static int DEVICE_FOUND_MSG = 1;

    private final static int MEASURE_DONE_MSG = 3;

    private final static int CONNECT_SUCCESS_MSG = 2;


    private final static int DISCONNECTED_MSG = 9;

    private final static int TEST_CONNECT_OK_MSG = 17;

    private final static int NORMAL_DEVICE_MSG = 19;

    private final static int RESET_SCALE_MSG = 20;

    private ActionBar actionBar = null;

    private boolean hasScanned = false;
    private ColorCircleRingProgressView sugarProgressView;
    private ColorCircleRingProgressView sugarProgressViewNoColor;
    private TextView bluetoothCommentText;

    /**
     * Both are null until initBluetoothService runs on hardware with BLE, which is why the scan
     * and connect paths check for null first.
     */
    private BluetoothScaleService scanService;
    private SinocareBleManager connectService;
    /**
     * True from setScanning(true) until setScanning(false). The scan timeout runnable acts only
     * while it is still true, so a scan stopped early because a device was found produces no
     * timeout message.
     */
    private boolean searching;
    /**
     * Set by the scan callback when a matching device is added; while it is true, startMeasure
     * refuses to start another scan. Bluetooth turning off, the connect timeout and the reset
     * message clear it.
     */
    private boolean deviceFound = false;
    /**
     * Only the very first start goes through initBluetoothService, either directly or through the
     * enable result; later starts only post scanRunnable.
     */
    private boolean firstEnable = true;
    /**
     * Lets DEVICE_FOUND_MSG start the ring animation once per found device; the handler clears it
     * after use.
     */
    private boolean showConnecting = false;
    /**
     * 当前没有连接
     */
    private boolean idle = true;
    /**
     * 当前是否已连接到蓝牙设备
     */
    private boolean connected = false;

    private Animation loadingAnimation;
    private TextView startButton;
    private RelativeLayout rightBottomLayout;
    private RelativeLayout leftBottomLayout;
    private boolean measureFinished = false;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds "", "emptyBloodSugar" or "bloodSugar", set by the measure-time dialog. It picks which
     * text shows the reading and which parameter name the upload uses; while it is empty, a
     * finished reading is neither shown nor uploaded.
     */
    private String measureType = "";

    private ImageView introduceImage;
    /**
     * Set by the reset message. While it is set, onDisconnected returns early and leaves the
     * status text alone; the next setScanning(true) clears it.
     */
    private boolean scaleReset = false;
    private TextView highNumText;
    private TextView pulseNumText;
    /**
     * Devices matched in the current scan session, used to ignore repeated advertisements of the
     * same device; only the first entry is connected.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    private BluetoothDevice connectedDevice;
    /**
     * Set first in onDestroy so that a connect-timeout runnable still running does nothing.
     */
    private boolean destroyed = false;
    private String pendingMessage = "";
    /**
     * Cleared on each new connection and set after a successful upload. While it is true, the
     * reset message leaves the server's summary on screen instead of showing the meter-off text.
     */
    private boolean uploaded = false;
    private RelativeLayout enterDataLayout;
    /**
     * Built in initBluetoothService and posted with no delay to start the first scan of a session.
     */
    private Runnable connectRunnable;
    private RelativeLayout eachIndexIntroLayout;
    private ImageView eachIndexImage;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private String userId;
    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_sugar_decive;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        // The receiver registered here is unregistered in onDestroy, so the two stay paired for
        // the activity's lifetime.
        registerStateReceiver();
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.ky_str_list_item_title_blood_sugar);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                // 返回的按钮
                return -1;
            }

            @Override
            public void onAction(View view) {
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }
        });
        actionBar.setViewPlusVisibility(true);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {

            @Override
            public void onAction(View view) {
                // Shares a screenshot of the ll_all view with a fixed caption; the completion
                // callback does nothing.
                ScreenShotUtils.shareScreenShot(BloodSugarDeviceActivity.this
                        , findViewById(R.id.ll_all),
                        "控制血糖，享受健康生活", "2",
                        new ScreenShotUtils.ShareCallback() {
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
        // Null on hardware without Bluetooth; startMeasure checks for that before anything else.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    /**
     * Only the change to STATE_OFF does any work here. On BLE hardware it stops the ring, shows
     * the off text and resets deviceFound and idle so the next start scans again.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                        DebugLog.logDebugWithTag("zcy", "蓝牙已关闭");
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            sugarProgressView.clearAnimation();
                            sugarProgressView.setVisibility(View.GONE);
                            sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                            bluetoothCommentText.setText("蓝牙已关闭");
                            deviceFound = false;
                            idle = true;
                            // A null token removes every pending message and runnable, including
                            // the scan timeout, the connect timeout and a queued scanRunnable, so
                            // none of them fires after the adapter is off.
                            handler.removeCallbacksAndMessages(null);

                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        }
                        break;
                }
            }
        }
    };

    /**
     * Posted 10 ms ahead by startMeasure and by the connect timeout, so the scan starts from the
     * main thread. The reset message removes it again to cancel a queued restart.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("zcy", "扫描中");
            setScanning(true);
        }
    };

    ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Accepts a device only if it has a name that, lower-cased and trimmed, starts with
            // one of two fixed prefixes, and only if it is not already in foundDevices. A device
            // that advertises three times is therefore added and reported once. The flags are set
            // before the message is queued, so startMeasure already sees deviceFound before the
            // handler runs.
            if(device!=null && device.getName()!=null&&
                    (device.getName().toLowerCase().trim().startsWith("sinocare") ||
                            device.getName().toLowerCase().trim().startsWith("benecheck"))
                    && !foundDevices.contains(device)) {
                Log.e("zcy", "设备名字"+device.getName().toLowerCase().trim());
                foundDevices.add(device);
                deviceFound = true;
                showConnecting = true;
                Message message = new Message();
                message.what = DEVICE_FOUND_MSG;
                handler.sendMessage(message);
            }


        }
    };

    /**
     *设备的消息
     */
    ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onConnectSuccess(Context context, Intent intent) {
            Log.e("zcy", "onConnectSuccess: ");
            // The flags are written on the callback's thread before the message is queued; the
            // connect timeout reads connected to decide whether to give up.
            idle = false;
            connected = true;
            Message message = new Message();
            message.what = CONNECT_SUCCESS_MSG;
            handler.sendMessage(message);
        }

        @Override
        public void onDisconnected(Context context, Intent intent) {
            Log.e("zcy", "失败onDisconnected: ");
            // Once the reset message has set scaleReset, disconnects are ignored until the next
            // scan clears the flag, so the reset's status text stays on screen.
            if (scaleReset) {
                return;
            }
            connected = false;
            idle = true;
            Message message = new Message();
            message.what = DISCONNECTED_MSG;
            handler.sendMessage(message);
        }

        @Override
        public void onErrorCode(String data) {
            Log.e("zcy", "错误数据 "+data);
            // Each of five two-character codes maps to its own message. Any other code is ignored,
            // and so is null, because the constant sits on the left of equals. For example "03"
            // leads to NO_STRIP_MSG, which asks the user to insert a strip first.
            if ("03".equals(data)) {
                Message message = new Message();
                message.what = NO_STRIP_MSG;
                handler.sendMessage(message);
            } else if ("01".equals(data)) {
                Message message = new Message();
                message.what = LOW_BATTERY_MSG;
                handler.sendMessage(message);
            } else if ("02".equals(data)) {
                Message message = new Message();
                message.what = BAD_TEMPERATURE_MSG;
                handler.sendMessage(message);
            } else if ("11".equals(data)) {
                Message message = new Message();
                message.what = CONC_TOO_HIGH_MSG;
                handler.sendMessage(message);
            } else if ("12".equals(data)) {
                Message message = new Message();
                message.what = CONC_TOO_LOW_MSG;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onTestConnected(int weightKG) {
            // The int is boxed into msg.obj, but TEST_CONNECT_OK_MSG only logs it.
            Message message = new Message();
            message.what = TEST_CONNECT_OK_MSG;
            message.obj = weightKG;
            handler.sendMessage(message);
        }

        @Override
        public void onPureGuestMode(int weightKG) {
            DebugLog.logDebugWithTag("血糖", "onPureGuestMode==" + weightKG);
            // Leads to the "device ready, apply blood" prompt; the handler does not read msg.obj.
            Message message = new Message();
            message.what = NORMAL_DEVICE_MSG;
            message.obj = weightKG;
            handler.sendMessage(message);
        }

        @Override
        public void onQuitPureGuestMode(double weightKG) {
            DebugLog.logDebugWithTag("血糖", "onQuitPureGuestMode==" + weightKG);
            // The only callback carrying a double. It is boxed to Double here, and
            // MEASURE_DONE_MSG unboxes it as the glucose reading, so this value has to stay a
            // double or that cast fails.
            Message message = new Message();
            message.what = MEASURE_DONE_MSG;
            message.obj = weightKG;
            handler.sendMessage(message);
        }

        @Override
        public void onResetScaleParam(int weightKG) {
            DebugLog.logDebugWithTag("血糖", "onResetScaleParam==" + weightKG);
            // Leads to the meter-off handling in RESET_SCALE_MSG.
            Message message = new Message();
            message.what = RESET_SCALE_MSG;
            message.obj = weightKG;
            handler.sendMessage(message);
        }

        @Override
        public void onMakingResult(int weightKG) {
            DebugLog.logDebugWithTag("血糖", "onMakingResult==" + weightKG);
            Message message = new Message();
            // Only changes the status text to "measuring"; the value is not read.
            message.what = MAKING_RESULT_MSG;
            message.obj = weightKG;
            handler.sendMessage(message);
        }
    };



    /**
     * Created without a Looper argument during field setup, so it binds to the main thread's
     * looper and every message and runnable here runs on the UI thread. Scan and connect timeouts
     * share this handler, so removeCallbacksAndMessages(null) cancels all of them.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEVICE_FOUND_MSG:
                    //connecting
                    bluetoothCommentText.setText("血糖仪连接中...");
                    //开启动画
                    if (showConnecting) {
                        Animation animation = AnimationUtils.loadAnimation(BloodSugarDeviceActivity.this, R.anim.ky_loading_animation);
                        sugarProgressView.setVisibility(View.VISIBLE);
                        sugarProgressViewNoColor.setVisibility(View.GONE);
                        sugarProgressView.startAnimation(animation);
                    }
                    showConnecting = false;
                    // Stopping the scan clears searching, so the scan timeout queued by
                    // setScanning ends without sending SEARCH_TIMEOUT_MSG.
                    if (scanService != null) {
                        setScanning(false);
                    }
                    // Always connects to the first device ever found in this session, not the one
                    // just reported; foundDevices is cleared in initBluetoothService and after a
                    // connect timeout.
                    if (foundDevices.size() > 0) {
                        connectedDevice = foundDevices.get(0);//蓝牙连接
                        connectService.onDeviceConnected(connectedDevice);
                        // Connect timeout. If CONNECT_SUCCESS_MSG has not set connected within
                        // SEARCH_TIMEOUT_MS, the attempt is abandoned. For a device found 3 s into
                        // a scan, the connect request goes out at 3 s and this check runs at 13 s.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }
                                if (connected) {
                                    return;
                                }

                                if (scanService != null) {
                                    setScanning(false);
                                }
                                if (connectService != null) {
                                    connectService.disconnect();
                                    Log.e("zcy", "断开连接: disconnect()");
                                    // idle is reset only when a connect service exists to
                                    // disconnect, so that the next start tap can scan again.
                                    idle = true;
                                }
                                deviceFound = false;
                                foundDevices.clear();
                                // The scan restarts once the 10 s connect timeout passes without a
                                // CONNECT_SUCCESS_MSG; foundDevices is cleared, so the same
                                // device is reported and tried again when it is found anew.
                                handler.postDelayed(scanRunnable, 10);
                            }
                        }, SEARCH_TIMEOUT_MS);

                    }
                    break;

                case CONNECT_SUCCESS_MSG:
                    DebugLog.logDebugWithTag("zcy", "连接成功...");
                    bluetoothCommentText.setText("连接成功...");
                    // Starting a connection clears both reading texts and uploaded, so the session
                    // begins blank and the reset message can show the meter-off text again.
                    uploaded = false;
                    highNumText.setText("");
                    pulseNumText.setText("");
                    DebugLog.logDebugWithTag("zcy", "发命令111");
                    break;

                case MEASURE_DONE_MSG:
                    sugarProgressView.clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                    measureFinished = true;
                    bluetoothCommentText.setText("测量结束");
                    DebugLog.logDebugWithTag("zcy", "血糖值"+msg.obj);
                    startButton.setText("开始");
                    // Worked case: msg.obj 5.6 gives data "5.6". With fasting type, it appears in
                    // highNumText and is posted as emptyBloodSugar=5.6; with bloodSugar type, it
                    // goes to pulseNumText instead. measureType holds one value, so at most one
                    // branch runs.
                    double result = (double) msg.obj;
                    String data = Double.toString(result);
                    DebugLog.logDebugWithTag("zcy", "上传结果前的数据"+measureType +"----"+ data);
                    if ("emptyBloodSugar".equals(measureType)) {
                        highNumText.setText(data);
                        uploadBloodSugar(measureType, (Double) msg.obj);
                    }
                    if ("bloodSugar".equals(measureType)) {
                        pulseNumText.setText(data);
                        uploadBloodSugar(measureType, (Double) msg.obj);
                    }
                    break;
                case MAKING_RESULT_MSG:// 正在测量中
                    DebugLog.logDebugWithTag("zcy", "滴血完成，正在测量中...");
                    bluetoothCommentText.setText("滴血完成，正在测量中...");
                    break;

                case SEARCH_START_MSG:
                    // Runs the ring animation for the scan and shows the search text that
                    // setScanning put in msg.obj.
                    Animation animation = AnimationUtils.loadAnimation(BloodSugarDeviceActivity.this, R.anim.ky_loading_animation);
                    sugarProgressView.setVisibility(View.VISIBLE);
                    sugarProgressViewNoColor.setVisibility(View.GONE);
                    sugarProgressView.startAnimation(animation);
                    startButton.setText("开始");
                    bluetoothCommentText.setText(msg.obj + "");
                    break;

                case SEARCH_TIMEOUT_MSG:
                    // The scan gave up: the ring stops, the button reads connect and the not-found
                    // text from msg.obj is shown.
                    sugarProgressView.clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                    bluetoothCommentText.setText(msg.obj + "");
                    startButton.setText("连接");
                    break;


                case DISCONNECTED_MSG:
                    sugarProgressView.clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                    startButton.setText("开始");
                    bluetoothCommentText.setText("血糖仪和蓝牙连接已断开");
                    // Stops any scan still running and marks idle, so the next start tap begins a
                    // new scan.
                    setScanning(false);
                    idle = true;
                    break;

                case TEST_CONNECT_OK_MSG:
                    Log.e("zcy", "测试连接成功");
                    break;
                case NORMAL_DEVICE_MSG:// 设备正常
                    DebugLog.logDebugWithTag("zcy", "设备正常,请滴入血液...");
                    bluetoothCommentText.setText("设备正常,请滴入血液...");
                    break;
                case  RESET_SCALE_MSG:
                    // Treats the meter as switched off. It stops the scan, cancels a queued
                    // scanRunnable and clears deviceFound, and marks idle so a later start tap
                    // scans again.
                    scaleReset = true;
                    if (scanService != null) {
                        scanService.stopScan();
                    }
                    idle = true;
                    startButton.setText("开始");
                    if (!uploaded) {
                        bluetoothCommentText.setText("血糖仪已关闭!");
                    }
                    deviceFound = false;
                    handler.removeCallbacks(scanRunnable);
                    sugarProgressView .clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                    break;
                // The five error cases reset the button, the ring and the status text in the same
                // way; only the text differs, each one explaining its meter error code.
                case CONC_TOO_HIGH_MSG:
                    startButton.setText("开始");
                    bluetoothCommentText.setText("血糖浓度高于33.3mmol/l");
                    sugarProgressView.clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);

                    break;
                case CONC_TOO_LOW_MSG:
                    startButton.setText("开始");
                    bluetoothCommentText.setText("血糖浓度低于1.1mmol/l");
                    sugarProgressView.clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                    break;
                case LOW_BATTERY_MSG:
                    startButton.setText("开始");
                    bluetoothCommentText.setText("电池电量不足");
                    sugarProgressView.clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                    break;
                case BAD_TEMPERATURE_MSG:
                    startButton .setText("开始");
                    bluetoothCommentText.setText("测试环境温度过高或过低");
                    sugarProgressView.clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                    break;
                case NO_STRIP_MSG:
                    startButton .setText("开始");
                    bluetoothCommentText.setText("请先插入试条，后吸入样本");
                    sugarProgressView.clearAnimation();
                    sugarProgressView.setVisibility(View.GONE);
                    sugarProgressViewNoColor.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * "0" until an upload succeeds and "1" after one; each failed response sets it back to "0",
     * while a network error leaves it unchanged.
     */
    private String uploadStatus = "0";
    /**
     * Type string taken from the server's detail after a successful upload.
     */
    private String detailType = "";

    @Override
    protected void initViews() {
        // Read once here; uploadBloodSugar reads the login id from the application again at send
        // time.
        userId = app.getLoginId();
        sugarProgressView = (ColorCircleRingProgressView)findViewById(R.id.rb_sugar_num);
        sugarProgressViewNoColor = (ColorCircleRingProgressView)findViewById(R.id.rb_sugar_num_no_color);
        bluetoothCommentText = (TextView) findViewById(R.id.ky_blood_sugar_bluetooth_device_comment);
        introduceImage = (ImageView)findViewById(R.id.ky_blood_sugar_device_introduce_info);
        introduceImage.setOnClickListener(this);
        startButton = (TextView)findViewById(R.id.tv_sugar_num);
        startButton.setOnClickListener(this);
        enterDataLayout = (RelativeLayout)findViewById(R.id.rl_enter_data);
        enterDataLayout.setOnClickListener(this);
        rightBottomLayout = (RelativeLayout) findViewById(R.id.rl_right_bottom);
        leftBottomLayout = (RelativeLayout) findViewById(R.id.rl_left_bottom);
        highNumText = (TextView)findViewById(R.id.high_num);
        rightBottomLayout.setOnClickListener(this);
        pulseNumText = (TextView)findViewById(R.id.pulse_num);
        leftBottomLayout.setOnClickListener(this);
        eachIndexIntroLayout = (RelativeLayout)findViewById(R.id.ky_physique_device_each_index_introduce);
        eachIndexIntroLayout.setOnClickListener(this);
        eachIndexImage = (ImageView)findViewById(R.id.ky_physique_each_index);
        leftLayout  = (LinearLayout)findViewById(R.id.rl_left);
        leftLayout.setOnClickListener(this);
        rightLayout = (LinearLayout)findViewById(R.id.rl_right);
        rightLayout.setOnClickListener(this);
    }
    

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
    }



    @Override
    public void onClick(View v) {
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);

        switch (v.getId()) {
            case R.id.rl_enter_data:// 手动录入数据
                startActivity(new Intent(this, BloodSugarHandActivity.class));
                break;
            case R.id.rl_left_bottom:
                app.setFirst(true);
                startActivity(new Intent(this, BloodSugarHistoryRecordsActivity.class));
                break;
            case R.id.rl_right_bottom:
                Bundle bundle = new Bundle();
                bundle.putInt("graph", 7);
                bundle.putString("title", "血糖数据统计");
                bundle.putString("sharePoint", "11");
                bundle.putBoolean("isSportOrSleep", false);
                openActivity(GraphActivity.class, bundle);
                break;
            // The two layouts show one of two reference images in the overlay; tapping the overlay
            // hides it again.
            case R.id.rl_left:
                showIndexImage(R.drawable.pic_xietang_kongfu);
                break;
            case R.id.rl_right:
                showIndexImage(R.drawable.pic_xietang_2xiaoshi);
                break;
            case R.id.ky_physique_device_each_index_introduce:
                eachIndexIntroLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_sugar_num:// 开始测量
                // Android needs location permission before BLE scans return results. RxPermissions
                // emits one true only when both permissions are granted, and only then is the
                // dialog shown; a denial does nothing.
                RxPermissions permissionRequester = new RxPermissions(BloodSugarDeviceActivity.this);
                permissionRequester
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe((granted) -> {
                        boolean isGrant = granted;
                        if (isGrant) {
                            showMeasureTimeDialog();
                        }
                    });
                break;
            case R.id.ky_blood_sugar_device_introduce_info:
                // Opens the usage instructions page in a web view with a fixed title.
                Intent intent = new Intent(BloodSugarDeviceActivity.this, WebViewActivity.class);
                Bundle instructionBundle = new Bundle();
                instructionBundle.putString("url", "http://cms.health-vendor.example/front/help/article/2");
                instructionBundle.putString("title", "血糖仪使用说明");
                instructionBundle.putString("TAG", "0");
                instructionBundle.putString("useSelfTitle", "血糖仪使用说明");
                intent.putExtras(instructionBundle);
                startActivity(intent);
                break;
        }

    }

    private void showMeasureTimeDialog() {
        // Cleared first, so closing the dialog without a choice leaves no type, and a reading that
        // arrives later is neither shown nor uploaded. The cancel button means fasting
        // (emptyBloodSugar) and the confirm button means two hours after a meal (bloodSugar); each
        // sets the type before startMeasure runs.
        measureType = "";
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText("血糖测量时间");
        confirmDialog.setCancelText("空腹");
        confirmDialog.setConfirmText("饭后2小时");
        confirmDialog.setCancelButtonVisible(true);
        confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                measureType = "bloodSugar";
                startMeasure();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                measureType = "emptyBloodSugar";
                startMeasure();
                confirmDialog.dismiss();
            }
        }).show();
    }

    /**
     * Chooses the path in order. Without an adapter, it shows a toast. On the first call, it
     * requests enabling or builds the services. Later calls request enabling if Bluetooth is off,
     * reject hardware without BLE, and show a "connecting" toast and return if a device is already
     * found; otherwise they post a scan only when idle.
     */
    private void startMeasure() {
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
        } else {
            if (firstEnable) {
                // Cleared before the Bluetooth check, so only the very first start comes through
                // here, whatever the user answers to the enable request.
                firstEnable = false;
                DebugLog.logDebugWithTag("zcy", "是否是第一个" +firstEnable);
                // 设备是否开启蓝牙
                if (!bluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
                } else {
                    initBluetoothService();
                }
            } else {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
                } else {
                    try {
                        if (!getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH_LE)) {
                            ToastUtil.showToastResource(this,
                                    R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                        } else {
                            if (deviceFound) {
                                showConnecting = true;
                                ToastUtil.showToast(this, "正在连接设备中，请准备");
                                return;
                            }
                            // idle works as a guard: it is cleared before scanRunnable is posted,
                            // so a second tap in the 10 ms before the scan starts does not queue
                            // another one.
                            boolean startScanNow = false;
                            if (idle) {
                                idle = false;
                                startScanNow = true;
                            }
                            if (startScanNow) {
                                handler.postDelayed(scanRunnable, 10);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * With true, it queues SEARCH_START_MSG, clears scaleReset, schedules the 10 s scan timeout
     * and starts the scan. With false, it only clears searching and stops the scan.
     * releaseBluetooth calls it with false even when the services were never built, which the null
     * check allows.
     */
    private void setScanning(boolean b) {
        if (b) {
            idle = true;
            Message message = handler.obtainMessage();
            message.what = SEARCH_START_MSG;
            message.obj = getResources().getString(
                    R.string.ky_weight_search_bluetooth);
            handler.sendMessage(message);

            scaleReset = false;
            // Each call posts its own timeout, and the value of searching when the timeout fires
            // decides the outcome. For example, if a scan starts at 0 s and finds nothing, at 10 s
            // the scan is stopped, idle is set, connected is cleared and the not-found text is
            // shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scanService != null && searching) {
                        scanService.stopScan();
                        Message message = handler.obtainMessage();
                        message.what = SEARCH_TIMEOUT_MSG;
                        message.obj = "没有找到设备，请重新搜索！";
                        idle = true;
                        connected = false;
                        handler.sendMessage(message);
                    }
                }
            }, SEARCH_TIMEOUT_MS);
            // Set before startScan, so the flag is already true if the scan callback reports a
            // device at once and the handler then calls setScanning(false).
            searching = true;
            if (scanService != null) {
                scanService.startScan(scanCallback);
            }
        } else {
            searching = false;
            if (scanService != null) {
                scanService.stopScan();
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the share library so that screenshot sharing can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            ToastUtil.showToast(this, "蓝牙开启");
            // Services are built only once the adapter reports STATE_ON; every accepted enable
            // request builds new scan and connect services.
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                initBluetoothService();
            }
        }
    }


    /**
     * Without BLE, it only shows messages. On BLE hardware, it creates new scan and connect
     * services, registers connectCallback, and starts the first scan through connectRunnable when
     * the adapter is on. foundDevices is cleared at the end even after an exception, so a new
     * session starts with no remembered device.
     */
    private void initBluetoothService() {
        try {
            // 设备是否带有蓝牙
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                //手机版本是否支持蓝牙
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bluetoothCommentText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    bluetoothCommentText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
            } else {
                scanService = new BluetoothScaleService(this);
                connectService = new SinocareBleManager(this);
                Log.e("zcy", "连接");
                connectService.addListener(connectCallback);
                connectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.e("zcy", "连接 raThread");
                        setScanning(true);
                    }
                };
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    // A zero delay still runs setScanning after the current work, on the main
                    // thread.
                    handler.postDelayed(connectRunnable, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        foundDevices.clear();
    }

    @Override
    protected void onDestroy() {
        // Set before the release, so a runnable already running at this point returns early.
        destroyed = true;
        releaseBluetooth();
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /**
     * Handler work is removed first so that no timeout or restart starts a scan after teardown.
     * Then the scan stops, and connectCallback is unregistered before disconnect, so the
     * disconnect reaches this activity through no callback. The service is released last and the
     * views are reset.
     */
    private void releaseBluetooth() {
        handler.removeCallbacksAndMessages(null);
        setScanning(false);
        if (connectService != null) {
            connectService.removeListener(connectCallback);
            Log.e("zcy", "destroyMessuring: disconnect");
            connectService.disconnect();
            connectService.release();
        }
        sugarProgressView.setVisibility(View.GONE);
        sugarProgressViewNoColor.setVisibility(View.VISIBLE);
        sugarProgressView.clearAnimation();
    }

    /**
     * 上传血糖数据到服务器
     */
    private void uploadBloodSugar(final String kind, final double value) {
        // Without a network, it returns silently and the reading stays only on screen. Otherwise
        // it posts userId and one parameter named by kind, for example emptyBloodSugar=5.6.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            HttpUtils.post("/bloodSugar/device")
                .addParams("userId", app.getLoginId())
                .addParams(kind, String.valueOf(value))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure hides the progress bar and shows the retry toast.
                        e.printStackTrace();
                        actionBar.setProgressBarVisibility(false);
                        ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    // Three outcomes count as failure and set the status to "0": an empty body, a
                    // body that does not parse, and a description other than "success", which is
                    // then shown as a toast.
                    public void parseResponse(String response, int id) {
                        actionBar.setProgressBarVisibility(false);
                        if (StringValidator.isEmptyOrNull(response)) {
                            DebugLog.logDebugWithTag("zcy", "null");
                            setUploadStatus("0");
                            ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
                        } else {
                            BloodRedDataMap bloodRedDataMap = new BloodRedDataMap();
                            // 返回json数据解析成实体类
                            BaseEntity<BloodRedDataMap> entity = HttpUtils.parse(response,
                                    new TypeToken<BaseEntity<BloodRedDataMap>>() {
                                    }.getType());
                            if (entity == null) {
                                setUploadStatus("0");
                                ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
                                return;
                            }
                            // On success, the summary is shown behind a fixed prefix, the status
                            // becomes "1" and the detail type is kept.
                            if ("success".equals(entity.getDescription())) {
                                uploaded = true;
                                entity.toString();
                                BloodRedDataMap data = entity.getDetail();
                                bluetoothCommentText.setText(getResources().getString(R.string.
                                        ky_str_blood_sugar_detail_overall_condition)
                                        + data.getDescription());
                                setUploadStatus("1");
                                setDetailType(data.getType());
                                // The application keeps the value in the slot that matches
                                // measureType and clears the other one, so onResume shows only the
                                // latest reading.
                                if ("emptyBloodSugar".equals(measureType)) {
                                    app.setEmtey(String.valueOf(value));
                                    app.setFan("");
                                }
                                if ("bloodSugar".equals(measureType)) {
                                    app.setFan(String.valueOf(value));
                                    app.setEmtey("");
                                }
                                // Any point value other than the string "0" is shown in an alert.
                                if (!data.getPoint().equals("0")) {
                                    DialogUtils.showPointAlert(data.getPoint(), BloodSugarDeviceActivity.this);
                                }
                            } else {
                                setUploadStatus("0");
                                ToastUtil.showToast(getApplicationContext(),
                                        entity.getDescription());
                            }
                        }
                    }
                });
        }
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    @Override
    protected void onResume() {
        // Each resume resets the status text to the prompt and refills both reading fields from
        // the values held by the application object, which successful uploads write.
        super.onResume();
        UmengShareUtil.dismissProgressDialog();
        bluetoothCommentText.setText(R.string.ky_str_blood_press_tishi);
        highNumText.setText(app.getEmtey());
        pulseNumText.setText(app.getFan());
    }

    /**
     * The overlay stays visible until it is tapped, because its click handler sets it to
     * INVISIBLE.
     */
    private void showIndexImage(int drawableImage) {
        eachIndexIntroLayout.setVisibility(View.VISIBLE);
        eachIndexImage.setImageResource(drawableImage);
    }
}
