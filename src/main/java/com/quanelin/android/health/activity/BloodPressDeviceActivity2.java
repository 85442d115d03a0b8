/*
 * Runs one blood-pressure measurement screen, from the tap on the number text through a Bluetooth
 * connection to showing and uploading the result. After location permission is granted and the
 * adapter is on, a scan starts with a 10-second timeout. A found device whose address equals the
 * stored one is paired if needed and read over an RFCOMM socket: a reader thread turns the bytes
 * into hex strings and dataHandler parses them. Any other found device is connected through
 * BleConnector, whose callbacks post codes to messageHandler. The flags connected,
 * receiverRegistered, connectionActive and canSearch are shared by these paths, and resetMeasureUi
 * tears both paths down and re-enables the start tap.
 */
package com.quanelin.android.health.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.KYHistoryBloodPressureActivity;
import com.quanelin.android.health.ble.BleConnector;
import com.quanelin.android.health.ble.BleScanner;
import com.quanelin.android.health.ble.callback.BleConnectionCallback;
import com.quanelin.android.health.ble.callback.BleScanCallback;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodRedEntity.BloodRedDataMap;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HexUtil;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

import okhttp3.Call;

/**
 * Implements OnClickListener so bindViews can register this activity on every tappable area;
 * onClick then dispatches on the view id.
 */
public class BloodPressDeviceActivity2 extends BaseActivity implements View.OnClickListener {

    //蓝牙连接标识
    private final static int MSG_CONNECTING = 1;
    /**
     * The MSG_ codes are the message kinds for messageHandler only. bondHandler and dataHandler
     * switch on their own literal codes, so these values just need to differ from each other.
     */
    private final static int MSG_DISCONNECTED = 2;
    private final static int MSG_CONNECTED = 3;
    private final static int MSG_REAL_DATA = 4;
    private final static int MSG_START_ANIMATION = 7;
    private final static int MSG_NO_DEVICE = 8;
    private final static int MSG_RETRY = 9;

    /**
     * Posted by the BLE onErrorCode callback; its obj is the error code string that showResultCode
     * maps to a status text.
     */
    private final static int MSG_RESULT_CODE = 11;

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord in ConnectThread to open the serial
     * socket to a bonded device.
     */
    private final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final static String SPP_UUID_STRING = "00001101-0000-1000-8000-00805F9B34FB";
    //血压测量数据是否接受完全
    private final static int MSG_MEASURE_DONE = 19;
    /**
     * Posted only after the start command was written successfully on the BLE path; it just
     * updates the status text.
     */
    private final static int MSG_MEASURING = 20;
    //开始测量命令
    private final static String START_COMMAND = "FDFDFA050D0A";
    /**
     * Scan timeout in milliseconds (10 000). connectToDevice reuses it times three, which gives a
     * 30 000 ms connect timeout.
     */
    private final static long SCAN_TIMEOUT_MS = 10 * 1000;

    private ActionBar actionBar;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanner bleScanner;
    private BleConnector bleConnector;
    private BluetoothDevice targetDevice;
    /**
     * Read by searchTimeoutTask, so the timeout reports "no device" only while a scan is still
     * running. It is cleared by setScanning(false) and when the stored device is found.
     */
    private boolean isScanning;
    // 请求打开蓝牙结果码（Activity的RequestCode）消息处理
    private static final int REQUEST_ENABLE_BLUETOOTH = 100;
    private RelativeLayout introLayout;
    private ImageView introImage; //提示信息
    private TextView pressNumText;
    private ColorCircleRingProgressView progressRing;
    private ColorCircleRingProgressView staticRing;

    private TextView highText = null;
    private TextView lowText = null;
    private TextView pulseText = null;
    private TextView statusText = null; //测试时候的提示状态
    /**
     * Assigned in the ConnectThread constructor, then used by DataReceiveThread, sendCommand and
     * closeSocket, so it is shared between the main thread and worker threads.
     */
    private BluetoothSocket socket; //蓝牙scoket
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Guards against starting a second measurement. It is set false once permissions are granted,
     * and set back to true by resetMeasureUi or when the user declines to enable Bluetooth.
     */
    private boolean canSearch = true;
    private BloodRedDataMap dataMap;
    /**
     * Set on the ConnectThread worker and in the "A5" branch. sendCommand writes only while it is
     * true, and closeSocket closes streams only while it is true.
     */
    private boolean connected = false;
    private boolean bluetoothLeSupported = false;
    /**
     * Marks that the classic path registered bondStateReceiver. closeBluetoothConnection and
     * onDestroy close the socket and unregister only when it is set, and then clear it.
     */
    private boolean receiverRegistered = false;
    /**
     * When true, closeBluetoothConnection also clears messageHandler and disconnects the BLE
     * connector. startMeasurement sets it and initSearchDeviceBP clears it.
     */
    private boolean connectionActive = true;
    /**
     * Counts successful result frames from the socket; the fifth one triggers the upload and sets
     * the counter back to 0.
     */
    private int receivedCount = 0;
    private KYunHealthApplication app;

    /**
     * Created once in loadData, posted by setScanning(true) and removed by setScanning(false).
     */
    private Runnable searchTimeoutTask;
    /**
     * Recreated on each connectToDevice call and removed in onServicesDiscovered, so it only fires
     * MSG_RETRY if discovery never completes.
     */
    private Runnable connectTimeoutTask;
    /**
     * Recreated on each MSG_CONNECTED and removed by onCommandReceived, which gives the device
     * 3000 ms to acknowledge the start command.
     */
    private Runnable verifyTimeoutTask;

    // 当BLE连接/断开连接时，接收通知的回调
    BleConnectionCallback bleConnectionCallback=new BleConnectionCallback() {

        // A successful connection alone does not report connected; it chains to service discovery,
        // and only onServicesDiscovered posts MSG_CONNECTED.
        @Override
        public void onConnected(Context context, Intent intent) {
            Log.e("zcy", "onConnectSuccess: startDiscoverServices" );
            bleConnector.discoverServices();
        }

        @Override
        public void onDisconnected(Context context, Intent intent) {
            Log.e("zcy", "失败onDisconnected: " );
            // A disconnect is routed to MSG_RETRY, not MSG_DISCONNECTED, so it takes the
            // SDK-dependent retry branch.
            messageHandler.sendEmptyMessage(MSG_RETRY);
        }

        @Override
        public void onServicesDiscovered(String s) {
            // Callbacks may arrive off the main thread, so the result is handed to messageHandler
            // rather than touching views here.
            Message msg = new Message();
            msg.what = MSG_CONNECTED;
            messageHandler.sendMessage(msg);
            // Cancels the 30-second connect timeout so it cannot post MSG_RETRY after a good
            // connection.
            messageHandler.removeCallbacks(connectTimeoutTask);
        }

        @Override
        public void onRealTimeData(String s) {
            // The string is shown as is in pressNumText by MSG_REAL_DATA, with no parsing.
            Message msg = new Message();
            msg.what = MSG_REAL_DATA;
            msg.obj=s;
            DebugLog.logLongError("zcy","RealDatamessage"+msg.obj);
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onMeasureResult(String s) {
            // MSG_MEASURE_DONE splits this string on commas and reads high, low and pulse from
            // positions 0, 1 and 2.
            Message msg = new Message();
            msg.what = MSG_MEASURE_DONE;
            msg.obj=s;
            DebugLog.logLongError("zcy","data"+msg.obj);
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onErrorCode(String s) {
            Message msg = new Message();
            msg.what = MSG_RESULT_CODE;
            msg.obj=s;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onCommandReceived() {
            // The device answered the start command, so the 3000 ms verify timeout posted in
            // MSG_CONNECTED is dropped.
            messageHandler.removeCallbacks(verifyTimeoutTask);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_press_messure;
    }

    @Override
    protected void setupViews() {
        // The application object holds the last reading, the stored device address and the login
        // id shared with other screens.
        app = KYunHealthApplication.getInstance();
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.ky_str_list_item_title_blood_pressure);
        //后退按钮操作
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                // Turns off back-as-up on the action bar before the activity finishes.
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }
        });

        // Shows the extra action-bar button. It shares a screenshot of the ll_all view with a
        // fixed caption, and its completion callback does nothing.
        actionBar.setViewPlusVisibility(true);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void onAction(View view) {
                ScreenShotUtils.shareScreenShot(BloodPressDeviceActivity2.this, BloodPressDeviceActivity2.this.findViewById(R.id.ll_all), "少吃盐多监测，平稳控制高血压", "1", new ScreenShotUtils.ShareCallback() {
                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

    }

    @Override
    protected void initViews() {
        // getDefaultAdapter returns null on hardware without Bluetooth; onClick checks for that
        // before starting.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        bindViews();


    }

    /**
     * Classic-path entry for the stored device. It requires targetDevice to be set by the scan
     * callback. With BOND_NONE it requests pairing and bondStateReceiver connects once the state
     * becomes BOND_BONDED. With BOND_BONDED it connects at once. BOND_BONDING falls to default and
     * waits for the receiver.
     */
    private void initSearchDeviceBP() {
        DebugLog.logDebug("initSearchDeviceBP");

        // Stops the scan and removes the scan timeout so MSG_NO_DEVICE is not reported while
        // pairing or connecting.
        this.setScanning(false);
        // Clearing this makes later closeBluetoothConnection calls skip the BLE disconnect and the
        // messageHandler purge.
        connectionActive = false;
        // The flag is set before registration so closeBluetoothConnection and onDestroy will
        // unregister the receiver and close the socket.
        receiverRegistered = true;

        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);  //设备配对广播
        // Registered on every call. The MSG_RETRY path calls closeBluetoothConnection, which
        // unregisters, before calling this again.
        registerReceiver(bondStateReceiver, intent);
        switch (targetDevice.getBondState()) {
            //未配对过，则进行配对操作
            case BluetoothDevice.BOND_NONE:
                try {
                    // createBond is invoked through reflection; any failure is only printed, and
                    // then no pairing text is shown.
                    Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    createBondMethod.invoke(targetDevice);
                    // Code 3 makes bondHandler show the "first pairing, please wait" status.
                    bondHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BluetoothDevice.BOND_BONDED:
                //已配对，请求蓝牙连接
                DebugLog.logLongError("zcy", "已配对，准备连接");
                connectBondedDevice(targetDevice);
                break;

            default:
                break;
        }
    }


    /**
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards the result to the share SDK so share flows started from the action bar
        // complete.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request is handled. Measurement starts only if the user
        // accepted and the adapter already reports STATE_ON. On a cancel, canSearch is restored so
        // the start text can be tapped again.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH)
        {
            if (resultCode == RESULT_OK && bluetoothAdapter.getState()== BluetoothAdapter.STATE_ON)
            {
                ToastUtil.showToast(this,"蓝牙开启");
                DebugLog.logLongError("zcy","开启蓝牙的回调");
                //开启蓝牙成功
                startMeasurement();
            }
            else if (resultCode == RESULT_CANCELED)
            {
                //用户不开启蓝牙的处理
                canSearch = true;
                ToastUtil.showToast(this,"没有开启蓝牙");
            }
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

        //血压计搜索超时处理
        searchTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // Fires 10 s after the scan started; it acts only if the scan is still running, so
                // a device found earlier makes it a no-op.
                if (bleScanner != null && isScanning) {
                    bleScanner.stopScan();

                    // obtainMessage reuses a pooled Message; its obj string becomes the status
                    // text in MSG_NO_DEVICE.
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_NO_DEVICE;
                    DebugLog.logLongError("zcy", "没有找到设备，请重新搜索！");
                    msg.obj = "没有找到设备，请重新搜索！";
                    messageHandler.sendMessage(msg);

                }
            }
        };

        //判断设备是否支持蓝牙4.0
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            // API level 18 (JELLY_BEAN_MR2) is where Android's BLE APIs start, so the status
            // message chosen differs on either side of it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                statusText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            } else {
                statusText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
            // With this false, tapping the number text does nothing; the toast above is the only
            // feedback.
            bluetoothLeSupported = false;

        } else {
            bluetoothLeSupported = true;

        }

        // The scanner and connector are built even without LE support; setScanning and the
        // teardown methods still null-check them.
        bleScanner = new BleScanner(this);

        bleConnector = new BleConnector(this);
    }

    private void bindViews() {
        ViewGroup leftLayout = (ViewGroup) findViewById(R.id.rl_left);
        ViewGroup middleLayout = (ViewGroup) findViewById(R.id.rl_midlle);
        ViewGroup rightLayout = (ViewGroup) findViewById(R.id.rl_right);

        leftLayout.setOnClickListener(this);
        middleLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        //血压计测量状态提示
        statusText = (TextView) findViewById(R.id.ky_blood_press_bluetooth_device_comment);


        // The number text doubles as the start button, and during a measurement it shows the live
        // pressure.
        pressNumText = (TextView) findViewById(R.id.tv_press_num);
        pressNumText.setOnClickListener(this);
        // progressRing spins while searching or measuring and staticRing is shown when idle; the
        // code always toggles the two together.
        progressRing = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num);
        staticRing = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num_no_color);
        //高压测量数据显示
        highText = (TextView) findViewById(R.id.high_num);
        //低压测量数据显示
        lowText = (TextView) findViewById(R.id.low_num);
        //脉搏测量数据显示
        pulseText = (TextView) findViewById(R.id.pulse_num);

        ((ImageView) findViewById(R.id.ky_blood_press_device_introduce_info)).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.rl_enter_data)).setOnClickListener(this);

        introLayout = (RelativeLayout) findViewById(R.id.ky_physique_device_each_index_introduce);
        introLayout.setOnClickListener(this);
        introImage = (ImageView) findViewById(R.id.ky_physique_each_index);

        ((RelativeLayout) findViewById(R.id.rl_left_bottom)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_right_bottom)).setOnClickListener(this);

    }

    /**
     * Redisplays the last values kept in the application object, which MSG_MEASURE_DONE and
     * dataHandler's result branch write.
     */
    @Override
    public void onResume() {
        //每次状态发生变化对数据进行更新
        highText.setText(app.getHighPress());
        lowText.setText(app.getLowPress());
        pulseText.setText(app.getPulseValue());

        super.onResume();
        UmengShareUtil.dismissProgressDialog();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                // The three value areas each open the same overlay with a different explanation
                // image; tapping the overlay hides it again.
                showIntroImage(R.drawable.ky_blood_press_high_introduce);
                break;

            case R.id.rl_midlle:
                showIntroImage(R.drawable.ky_blood_press_low_introduce);
                break;

            case R.id.rl_right:
                showIntroImage(R.drawable.ky_blood_press_pulse_introduce);
                break;

            case R.id.ky_physique_device_each_index_introduce:
                introLayout.setVisibility(View.GONE);
                break;

            case R.id.tv_press_num:

                // On devices without LE support the tap is ignored silently.
                if (bluetoothLeSupported) {
                    if (bluetoothAdapter == null) {
                        ToastUtil.showToast(this,"本机没有找到蓝牙硬件或驱动！");
                    }

                    else if (canSearch) {
                            // RxPermissions emits a single boolean, true only if both location
                            // permissions are granted, which the scan needs. On a denial nothing
                            // happens and canSearch stays true.
                            new RxPermissions(this)
                                    .request(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION)
                                    .subscribe(granted -> {
                                        if (granted) {
                                            // canSearch is cleared before starting, so further
                                            // taps show the "running" toast until resetMeasureUi
                                            // restores it.
                                            canSearch = false;
                                            checkBluetoothAndStart();
                                        }
                                    });
                    } else {
                        ToastUtil.showToast(this,"运行中，请稍后操作...");
                    }
                }
                break;
            case R.id.ky_blood_press_device_introduce_info:
                //进入血压计使用说明
                Intent intent = new Intent(this, WebViewActivity.class);
                // Opens the device usage help page in WebViewActivity with a URL and fixed titles
                // in the extras.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.vendor.example/front/help/article/1");
                bundle.putString("title", "血压计使用说明");
                bundle.putString("TAG", "0");
                bundle.putString("useSelfTitle", "血压计使用说明");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            //直接录入
            case R.id.rl_enter_data:
                // Manual-entry screen for typing a reading instead of measuring.
                startActivity(new Intent(this, BloodPressHandActivity.class));
                break;
            case R.id.rl_left_bottom:
                startActivity(new Intent(this, KYHistoryBloodPressureActivity.class));
                break;
            case R.id.rl_right_bottom:
                // Opens the statistics chart; the keys and values are passed to GraphActivity as
                // they stand.
                Bundle bundle1 = new Bundle();
                bundle1.putInt("graph", 0);
                bundle1.putString("title", "血压数据统计");
                bundle1.putString("sharePoint", "10");
                bundle1.putBoolean("isSportOrSleep", false);
                openActivity(GraphActivity.class, bundle1);
                break;
            default:
                break;
        }
    }


    private void showIntroImage(int resId) {
        introLayout.setVisibility(View.VISIBLE);
        introImage.setImageResource(resId);
    }

    @Override
    public void onDestroy() {
        // Drops queued socket and data messages so no handler touches views of the destroyed
        // activity.
        bondHandler.removeCallbacksAndMessages(null);
        dataHandler.removeCallbacksAndMessages(null);

        // releaseMeasurement clears messageHandler, stops the scan and disconnects and closes the
        // BLE connector; the classic socket is closed next only if that path was used.
        releaseMeasurement();
        if (receiverRegistered) {
            DebugLog.logDebug("onDestroy isUseCBT");
            closeSocket();
            unregisterReceiver(bondStateReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Tears down two independent paths. The classic socket and receiver are guarded by
     * receiverRegistered, and the BLE connection by connectionActive. Either, both or neither may
     * run.
     */
    private void closeBluetoothConnection() {
        if (receiverRegistered) {
            DebugLog.logDebug("initDeviceStart1 isUseCBT");
            closeSocket();
            unregisterReceiver(bondStateReceiver);
            receiverRegistered = false;
        }

        if (connectionActive) {
            // This also removes every pending timeout and queued message. MSG_RETRY therefore
            // calls this before posting its delayed retry, so the retry is not removed.
            messageHandler.removeCallbacksAndMessages(null);
            if (bleConnector != null) {
                DebugLog.logError("initDeviceStart2: disconnect");
                bleConnector.disconnect();
            }
        }

    }

    /**
     * Full stop used on destroy: no pending messages or timeouts, no scan, and a disconnected and
     * closed connector. Errors from close are ignored.
     */
    private void releaseMeasurement() {
        messageHandler.removeCallbacksAndMessages(null);
        setScanning(false);
        if (bleConnector != null) {
            Log.e("zcy", "destroyMessuring: disconnect" );
            bleConnector.disconnect();
            try {
                bleConnector.close();
            } catch (Exception e) {
                // Don't do anything
            }

        }

    }

    /**
     * Always starts from a clean state by tearing down any previous connection first. It then
     * marks the BLE path active, starts the search animation and starts the scan together with its
     * timeout.
     */
    private void startMeasurement() {
        closeBluetoothConnection();

        connectionActive = true;
        receiverRegistered = false;
        Log.e("zcy", "连接" );
        messageHandler.sendEmptyMessage(MSG_START_ANIMATION);
        setScanning(true);
    }

    /**
     * When Bluetooth is off, the system enable dialog is shown and onActivityResult continues with
     * startMeasurement if the user accepts.
     */
    private void checkBluetoothAndStart() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            return;
        }

        startMeasurement();
    }

    /**
     * Keeps the scan and its timeout paired. Starting posts the 10-second timeout and stopping
     * removes it, so a stopped scan never later reports "no device".
     */
    private void setScanning(boolean scanning) {

        if (scanning) {
            //开始搜索
            messageHandler.postDelayed(searchTimeoutTask, SCAN_TIMEOUT_MS);
            this.isScanning = true;
            if (bleScanner != null) {
                bleScanner.startScan(scanCallback);
            }
        } else {
            this.isScanning = false;
            messageHandler.removeCallbacks(searchTimeoutTask);
            if (bleScanner != null) {
                bleScanner.stopScan();
            }
        }
    }

    /**
     * 搜索到Ble设备后进行连接
     */
    private void connectToDevice() {

        //连接延时
        connectTimeoutTask = new Runnable() {
            // Fires MSG_RETRY if no service discovery arrives within 30 000 ms (3 ×
            // SCAN_TIMEOUT_MS).
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(MSG_RETRY);
            }
        };

        // When connect returns false, the retry is posted at once; otherwise the timeout waits for
        // onServicesDiscovered to cancel it.
        if (!bleConnector.connect(targetDevice, bleConnectionCallback)) {
            messageHandler.sendEmptyMessage(MSG_RETRY);
        } else {
            messageHandler.postDelayed(connectTimeoutTask, SCAN_TIMEOUT_MS * 3);
        }
    }

    /**
     * Every result overwrites targetDevice, matching or not, so later steps act on the most
     * recently found device.
     */
    BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String deviceName = device.getName();
            // getName may be null for unnamed devices, so it is guarded before lowercasing for the
            // log.
            Log.e("zcy", "callBack设备名字" + (deviceName == null ? "" : deviceName.toLowerCase().trim()));
            targetDevice = device;     //取得蓝牙搜索的设备

            // The stored address is written by dataHandler after a device answers "A5". A match
            // takes the classic pairing and socket path. Any other device triggers MSG_CONNECTING,
            // which stops the scan and connects to it over BLE.
            if (app.getBpAddress().equals(device.getAddress())) {
                // Stops the scan right away so no further results replace targetDevice while
                // pairing starts.
                bleScanner.stopScan();
                isScanning = false;
                initSearchDeviceBP();
            }else{
                DebugLog.logLongError("zcy", "4.0的写法");
                messageHandler.sendEmptyMessage(MSG_CONNECTING);

            }
        }
    };

    /**
     * 监听事件处理
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                //正在连接的提示
                case MSG_CONNECTING:
                    statusText.setText("血压计连接中...");
                    // Stops the scan and its timeout before connecting, so the first non-matching
                    // device found is the one connected.
                    setScanning(false);
                    DebugLog.logDebug(Thread.currentThread().getId() + " 111");
                    connectToDevice();
                    break;
                case MSG_DISCONNECTED:
                    // Posted by DataReceiveThread when the socket read fails, including after
                    // closeSocket closed it.
                    statusText.setText("血压计和蓝牙连接已断开!");
                    resetMeasureUi();
                    break;
                case MSG_CONNECTED:
                    // Services are ready, so the start command is written. The 3000 ms verify
                    // timeout is posted whatever the write result, and only onCommandReceived
                    // removes it; otherwise it posts MSG_RETRY.
                    statusText.setText("连接成功...");
                    DebugLog.logLongError("zcy", "发命令");
                    //发监听判断是否真正连接成功
                    verifyTimeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            messageHandler.sendEmptyMessage(MSG_RETRY);
                        }
                    };

                    if (bleConnector.writeCommand(START_COMMAND)) {
                        DebugLog.logLongError("zcy", "A5————PRESSSUCCESS连接成功...");
                        messageHandler.sendEmptyMessage(MSG_MEASURING);
                    } else {
                        messageHandler.sendEmptyMessage(MSG_RETRY);
                    }

                    messageHandler.postDelayed(verifyTimeoutTask, 3000);
                    break;
                case MSG_REAL_DATA:
                    DebugLog.logLongError("zcy", "REALDATA22" + msg.obj);
                    // Shows the live value string exactly as received from the BLE callback.
                    pressNumText.setText(msg.obj + "");
                    break;
                case MSG_MEASURE_DONE:
                    statusText.setText("测量完成");
                    // Example: "120,80,70" uploads 120/80/70, shows each value and stores it in
                    // the application object. The upload's onAfter then resets the UI.
                    if (msg.obj!=null){
                        String[] resultStr = msg.obj.toString().split(",");
                        uploadBloodPressure(resultStr[0], resultStr[1], resultStr[2]);
                        pressNumText.setText("开始");
                        highText.setText(resultStr[0]);
                        lowText.setText(resultStr[1]);
                        pulseText.setText(resultStr[2]);
                        app.setHighPress(resultStr[0]);
                        app.setLowPress(resultStr[1]);
                        app.setPulseValue(resultStr[2]);
                    }

                    break;
                case MSG_MEASURING:
                    statusText.setText("正在测量，请调整呼吸...");
                    break;
                case MSG_START_ANIMATION:
                    // Switches to the spinning ring and shows the search prompt while the scan
                    // runs.
                    Animation animation = AnimationUtils.loadAnimation(BloodPressDeviceActivity2.this, R.anim.ky_loading_animation);
                    progressRing.setVisibility(View.VISIBLE);
                    staticRing.setVisibility(View.GONE);
                    progressRing.startAnimation(animation);
                    pressNumText.setText("开始");
                    statusText.setText(getResources().getString(R.string.ky_weight_search_bluetooth));
                    break;
                case MSG_NO_DEVICE:
                    // Resets first, then shows the timeout text carried in msg.obj.
                    resetMeasureUi();
                    statusText.setText("" + msg.obj);
                    break;
                // Below API 23 it tears everything down and tries the classic pairing path again
                // on the same targetDevice after 2000 ms. On API 23 and later it only shows the
                // disconnected text and resets.
                case MSG_RETRY:
                    //初次使用需要进行配对操作
                    if (AppUtils.getSdkVersion() < 23) {
                        closeBluetoothConnection();
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initSearchDeviceBP();
                            }
                        }, 2000);
                    } else {
                        statusText.setText("血压计和蓝牙连接已断开!");
                        resetMeasureUi();
                    }
                    break;
                case MSG_RESULT_CODE:
                    showResultCode((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };





    /**
     * 测量过程中产生错误信息说明
     *
     * @param msg 错误码
     */
    private void showResultCode(String msg) {
        // Codes are matched case-insensitively against the same table as dataHandler's FD branch.
        // An unlisted code leaves the status text unchanged, but the UI is always reset.
        if ("01".equalsIgnoreCase(msg)) {
            statusText.setText("人体心跳信号太小或压力突降");
        } else if ("02".equalsIgnoreCase(msg)) {
            statusText.setText("杂讯干扰");
        } else if ("03".equalsIgnoreCase(msg)) {
            statusText.setText("充气时间过长");
        } else if ("05".equalsIgnoreCase(msg)) {
            statusText.setText("测得的结果异常");
        } else if ("0C".equalsIgnoreCase(msg)) {
            statusText.setText("校正异常");
        } else if ("0B".equalsIgnoreCase(msg)) {
            statusText.setText("电源低电压");
        } else if ("0E".equalsIgnoreCase(msg)) {
            statusText.setText("EEPROM异常");
        }
        resetMeasureUi();
    }

    /**
     * Shared end-of-measurement step. It closes the connections, stops the animation, swaps back
     * to the idle ring and allows a new search; most error and finish paths call it.
     */
    private void resetMeasureUi() {
        closeBluetoothConnection();
        pressNumText.setText("开始");
        progressRing.clearAnimation();
        progressRing.setVisibility(View.GONE);
        staticRing.setVisibility(View.VISIBLE);
        canSearch = true;
    }

    /**
     * The constructor runs on the caller's thread and creates the socket. run() connects on the
     * worker thread because BluetoothSocket.connect blocks until it succeeds or fails.
     */
    class ConnectThread extends Thread {

        BluetoothDevice device;

        public ConnectThread(BluetoothDevice d) {
            DebugLog.logLongError("zcy", "Connect");
            device = d;
            BluetoothSocket temp = null;
            try {
                // If socket creation throws, the outer socket field is left null.
                temp = d.createRfcommSocketToServiceRecord(SPP_UUID); // 为蓝牙设备添加管道描述信息
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Writes the outer activity's socket field, which the reader thread, sendCommand and
            // closeSocket all use.
            socket = temp;
        }

        public void run() {
            try {
                //连接设备
                DebugLog.logLongError("zcy", "开始连接...");
                socket.connect();
                // connected is set before notifying the main thread, so sendCommand and
                // closeSocket act on this socket from then on.
                connected = true;
                Message toMain = new Message();
                // Code 1 makes bondHandler start the reader thread; code 2 below reports the
                // failure and resets.
                toMain.what = 1;
                toMain.obj = "连接成功...";
                bondHandler.sendMessage(toMain);
                DebugLog.logLongError("zcy", "bp连接成功...");
            } catch (IOException e) {
                DebugLog.logInfo("IOException---" + connected + "\n" + e);
                connected = false;
                Message toMain = new Message();
                toMain.what = 2;
                toMain.obj = "连接失败,请重新连接！";
                bondHandler.sendMessage(toMain);
                DebugLog.logLongError("zcy", "连接失败！");
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler bondHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DebugLog.logLongError("zcy", "启动接受数据");
                DataReceiveThread dataThread = new DataReceiveThread();
                try {
                    // Waits 200 ms on the handling thread before the reader thread starts reading
                    // from the socket.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dataThread.start();
                // The message text from ConnectThread is shown both as a toast and through the
                // status text.
                ToastUtil.showToast(BloodPressDeviceActivity2.this,msg.obj.toString());
                statusText.setText("正在测量，请调整呼吸...");
            } else if (msg.what == 2) {
                statusText.setText(msg.obj.toString());
                resetMeasureUi();
                ToastUtil.showToast(BloodPressDeviceActivity2.this,msg.obj.toString());
            } else if (msg.what == 3) {
                statusText.setText("初次跟血压计配对，请稍等...");
            }
        }

    };

    /**
     * Reads the socket until an IOException and posts each chunk to dataHandler as a hex string.
     * Each read is posted separately, so a frame split across two reads arrives as two strings.
     */
    private class DataReceiveThread extends Thread {
        @Override
        public void run() {
            // One read returns at most 1024 bytes; only the returned count is copied out.
            byte[] recvByte = new byte[1024];
            try {
                // Stored in the field so closeSocket can close it. That ends the blocking read
                // with an IOException, which leaves the loop.
                inputStream = socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int recvRealLeng;
            while (true) {
                try {
                    recvRealLeng = inputStream.read(recvByte);
                    // A read of -1 (end of stream) posts nothing and the loop reads again.
                    if (recvRealLeng != -1) {
                        byte[] byteData = new byte[recvRealLeng];
                        for (int i = 0; i < recvRealLeng; i++) {
                            byteData[i] = recvByte[i];
                        }
                        String data;
                        // Each chunk gets a new Message starting from an empty string, so msg.obj
                        // ends up as just this chunk's hex text.
                        Message msg = null;
                        if (msg == null) {
                            msg = new Message();
                            msg.obj = "";
                        }
                        data = HexUtil.bytesToHexString(byteData, recvRealLeng);
                        DebugLog.logInfoWithTag("zcy", "msg.obj:= " + data);

                        msg.obj = (msg.obj) + data;
                        msg.what = 1;
                        // Only non-empty hex text is sent to dataHandler.
                        if (!msg.obj.toString().equals("")) {
                            dataHandler.sendMessage(msg);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Any read failure, including a normal close, is reported as a disconnect and
                    // ends the thread.
                    messageHandler.sendEmptyMessage(MSG_DISCONNECTED);
                    break;
                }
            }
        }
    }

    /**
     * Starts the blocking socket connect on its own thread; the result comes back through
     * bondHandler.
     */
    private void connectBondedDevice(BluetoothDevice device) {
        ConnectThread thread = new ConnectThread(device);
        thread.start();
    }

    /**
     * Registered by initSearchDeviceBP. It reacts to bond changes of whatever device the broadcast
     * names: failure resets the UI, bonding is ignored, and bonded starts the socket connection.
     */
    private BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logError("zcy_action: " + action);
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            DebugLog.logInfo("none");
                            statusText.setText("配对失败");
                            resetMeasureUi();

                            break;
                        case BluetoothDevice.BOND_BONDING:
                            DebugLog.logInfo("bonding");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            DebugLog.logInfo("bonded");
                            connectBondedDevice(device);
                            break;
                    }
                }
            }
        }

    };

    /**
     * 把获取的血压值上传
     *
     * @param highPress 高压
     * @param lowPress  低压
     * @param pulse     脉搏
     */
    private void uploadBloodPressure(String highPress, String lowPress, String pulse) {

        // With no network the method returns before building the request, so the onAfter reset
        // below does not run for this call.
        if (!NetworkUtils.isNetworkAvailable((Context) BloodPressDeviceActivity2.this)) {
            DebugLog.logLongError("zcy", "2");
            ToastUtil.showToastResource(BloodPressDeviceActivity2.this, R.string.ky_toast_net_failed_again);
            return;
        }
        RequestCall request = null;
        // Posts the three values as text together with the login id from the application object.
        request = HttpUtils.post("/bloodPressure/device")
                .addParams("userId", app.getLoginId())
                .addParams("highPress", highPress)
                .addParams("lowPress", lowPress)
                .addParams("pulse", pulse).build();

        request.execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // The success path goes through handleResponse.
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                DebugLog.logLongError("zcy", "erro");
                ToastUtil.showToastResource(BloodPressDeviceActivity2.this, R.string.ky_toast_net_failed_again);

            }

            @Override
            public void onAfter(int id) {
                // onAfter runs after either success or error, so the UI is reset whatever the
                // upload outcome.
                super.onAfter(id);
                resetMeasureUi();
            }

            // An empty response or a failed parse only shows the network toast. A "success"
            // description shows the rating text and stores its type; any other description is
            // shown as a toast.
            public void handleResponse(String response, int id) {
                if (!StringValidator.isEmptyOrNull(response)) {
                    // Placeholder until the parsed detail replaces it on success.
                    dataMap = new BloodRedDataMap();
                    BaseEntity res = HttpUtils.parse(response, new TypeToken<BaseEntity<BloodRedDataMap>>() {
                    }.getType());
                    if (res == null) {
                        ToastUtil.showToastResource(BloodPressDeviceActivity2.this, R.string.ky_toast_net_failed_again);
                        return;
                    }
                    if ("success".equals(res.getDescription())) {
                        dataMap = (BloodRedDataMap) res.getDetail();
                        statusText.setText("您的血压:" + dataMap.getDescription());
                        DebugLog.logLongError("zcy", "dataMap.getDescription())" + dataMap.getDescription());
                        DebugLog.logLongError("zcy", "bress_type" + dataMap.getType());
                        app.setType(dataMap.getType());
                        // A points alert is shown unless the returned point string is "0".
                        if (!dataMap.getPoint().equals("0")) {
                            DialogUtils.showPointAlert(dataMap.getPoint(), BloodPressDeviceActivity2.this);
                        }
                    } else {
                        ToastUtil.showToast(BloodPressDeviceActivity2.this, res.getDescription());
                    }
                } else {
                    DebugLog.logLongError("zcy", "null");
                    ToastUtil.showToastResource(BloodPressDeviceActivity2.this, R.string.ky_toast_net_failed_again);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String data = msg.obj.toString();
                if (data.length() > 10) {
                    // 用FB判断哪些数据是实时数据
                    String tempStr = data.substring(4, 6);
                    if ("FB".equals(tempStr)) {
                        String str = data.substring(8, 10);
                        pressNumText.setText(Integer.parseInt(str, 16) + "");
                        DebugLog.logLongError("zcy", "实时数据" + tempStr + "realdata" + str + "转换" + Integer.parseInt(str, 16));

                    } else if ("FD".equals(tempStr)) {
                        //判断测量异常
                        statusText.setText(R.string.ky_str_blood_press_enter_test_done);
                        DebugLog.logLongError("zcy", "FD");
                        resetMeasureUi();
               /* 只显示的校准码	           10进制	16 进制	 说明
                                                   1	0x01	  人体心跳信号太小或压力突降
                                                   2	0x02	  杂讯干扰
                                                   3	0x03	  充气时间过长
                                                   5	0x05	  测得的结果异常
                                                   12	0x0C	  校正异常
                                                   11	0x0B	  电源低电压
                                                   14	0x0E	  EEPROM异常*/
                        String tempCode = data.substring(6, 8);
                        if ("01".equalsIgnoreCase(tempCode)) {
                            statusText.setText("人体心跳信号太小或压力突降");
                        } else if ("02".equalsIgnoreCase(tempCode)) {
                            statusText.setText("杂讯干扰");
                        } else if ("03".equalsIgnoreCase(tempCode)) {
                            statusText.setText("充气时间过长");
                        } else if ("05".equalsIgnoreCase(tempCode)) {
                            statusText.setText("测得的结果异常");
                        } else if ("0C".equalsIgnoreCase(tempCode)) {
                            statusText.setText("校正异常");
                        } else if ("0B".equalsIgnoreCase(tempCode)) {
                            statusText.setText("电源低电压");
                        } else if ("0E".equalsIgnoreCase(tempCode)) {
                            statusText.setText("EEPROM异常");
                        }
                    } else if ("FC".equals(tempStr)) {
                        //判断测量成功
                        receivedCount++;

                        statusText.setText(R.string.ky_str_blood_press_enter_test_done);
                        DebugLog.logLongError("zcy", "FC");
                        pressNumText.setText(R.string.ky_str_blood_press_enter_star);
                        try {
                            // A result frame must have at least 12 characters. Example: bytes
                            // "78", "50" and "46" at characters 6–11 give 120 high, 80 low and 70
                            // pulse.
                            String highBloodStr = hexToDecimal(data.substring(6, 8));
                            String lowBloodStr = hexToDecimal(data.substring(8, 10));
                            String pulseStr = hexToDecimal(data.substring(10, 12));

                            DebugLog.logError("highBloodStr= " + highBloodStr + "\nlowBloodStr= " + lowBloodStr + "\npulseStr= " + pulseStr);
                            //改变UI状态
                            highText.setText(highBloodStr);
                            lowText.setText(lowBloodStr);
                            pulseText.setText(pulseStr);
                            app.setHighPress(highBloodStr);
                            app.setLowPress(lowBloodStr);
                            app.setPulseValue(pulseStr);
                            // The application type is set to "0" until the upload response
                            // supplies the real type.
                            app.setType("0");

                            if (receivedCount == 5 
                                    && !StringValidator.isEmptyOrNull(highBloodStr))
                            {
                                receivedCount = 0;
                                closeSocket();
                                uploadBloodPressure(highBloodStr, lowBloodStr, pulseStr);
                            }

                        } catch (IndexOutOfBoundsException e) {
                            // A frame too short to hold all three values is not counted toward the
                            // five.
                            receivedCount--;
                            e.printStackTrace();
                        }

                    }
                } else {
                    // "A5" is the device's reply on a fresh socket. Its address is stored so the
                    // next scan takes the classic path for it, and then the start command is sent.
                    if ("A5".equals(data)) {
                        connected = true;
                        app.setBpAddress(targetDevice.getAddress());
                        statusText.setText("正在测量，请稍候...");
                        if (socket != null) {
                            DebugLog.logInfoWithTag("zcy", "" + connected);
                            // measureOk is set true before sending because sendCommand sets it
                            // false only when the write throws, so the check below reflects this
                            // send alone.
                            measureOk = true;
                            startDeviceMeasure();
                            if (measureOk) {
                                progressRing.setVisibility(View.VISIBLE);
                                staticRing.setVisibility(View.GONE);
                              statusText.setText("正在测量，请稍候...");
                            } else {
                                statusText.setText("连接过程出错，请重新进入!");
                                resetMeasureUi();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Converts a two-character hex byte string to decimal text, for example "50" to "80". An empty
     * string gives null, and non-hex text throws NumberFormatException from parseInt.
     */
    private String hexToDecimal(String hexData) {
        String value = null;
        if (!"".equals(hexData)) {
            value = Integer.parseInt(hexData, 16) + "";
        }

        return value;
    }

    /**
     * Set false by sendCommand when the socket write throws; the "A5" branch resets it and checks
     * it after each send.
     */
    private boolean measureOk = true; //发送测量命令是否成功

    /**
     * Clears the result counter so the five-frame count starts again for this measurement, then
     * sends the start command.
     */
    private void startDeviceMeasure() {
        DebugLog.logLongError("zcy", "deviceStart");
        receivedCount = 0;
        sendCommand(START_COMMAND);
    }


    /**
     * 发送命令
     *
     * @param str 命令
     */
    private void sendCommand(String str) {
        // With no socket a toast is shown. When not connected, nothing is sent. Otherwise the hex
        // command is converted to bytes and written, and the stream is kept in the field so
        // closeSocket can close it.
        if (null == socket) {
            ToastUtil.showToast(this,"没有连接");
        } else {
            DebugLog.logInfo("sendMessage---" + connected);
            if (connected) {
                try {
                    outputStream = socket.getOutputStream();
                    outputStream.write(HexUtil.hexStringToBytes(str));
                } catch (IOException e) {
                    e.printStackTrace();
                    measureOk = false;
                }
            }
        }
    }


    /**
     * Runs only while connected and clears the flag first, so repeated calls do nothing. It waits
     * 100 ms, then closes the input stream, the output stream and the socket, logging any error
     * instead of throwing.
     */
    public void closeSocket() {
        DebugLog.logInfo("close---" + connected);
        if (connected) {
            connected = false;
            try {
                Thread.sleep(100);
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (socket != null)
                    socket.close();
            } catch (Exception e) {
                DebugLog.logError("Close error..." + e);
                e.printStackTrace();
            }
        }
    }
}
