/*
 * Finds a Bluetooth blood-pressure meter by name, pairs with it, opens an RFCOMM socket, sends hex
 * start and stop commands, decodes the hex frames it returns, shows and stores the readings, and
 * uploads finished results. Control runs from a tap on the pressure number, through a delayed
 * startDiscovery, to deviceReceiver, which bonds or connects. ConnectThread then connects and
 * tells uiHandler to start ReadThread, and ReadThread posts hex strings to dataHandler, which
 * parses them in one of two frame formats chosen by deviceName. The main thread and the worker
 * threads share the flags connected, deviceReady and measuring and the socket field. Finished
 * readings go to the application object and to uploadBloodPress, whose server classification is
 * shown through showResultText.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.KYHistoryBloodPressureActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodRedEntity.BloodRedDataMap;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HexUtil;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.ColorCircleRingProgressView;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.UUID;

import okhttp3.Call;

/**
 * 血压测量仪界面
 */
public class BloodPressDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String BLOOD_PRESS_LIST_PATH = "/bloodPressList";
    private static final String BLOOD_PRESS_LIST_KEY = "bloodPressList";
    private static final String USER_ID_KEY = "userId";
    private static final String BLOOD_PRESS_LIST_TAG = "bloodPressList";
    private TextView highNumView = null;
    private TextView lowNumView = null;
    private TextView pulseNumView = null;
    private TextView commentView = null;
    private TextView pressNumView;
    private ActionBar actionBar = null;
    private ViewGroup leftLayout;
    private ViewGroup midLayout;
    private ViewGroup rightLayout;
    private RelativeLayout enterDataLayout;
    private ImageView introduceInfoButton;
    /**
     * Service UUID handed to createRfcommSocketToServiceRecord in ConnectThread; it is parsed
     * once, when the class is loaded.
     */
    private static final String SPP_UUID_STRING = "00001101-0000-1000-8000-00805F9B34FB";
    private static final UUID SPP_UUID = UUID.fromString(SPP_UUID_STRING);
    /**
     * Discovery and bond broadcasts accept a device only when its name matches one of these two,
     * ignoring case. The matched name is kept as the device reports it, and later checks compare
     * it with plain equals against DEVICE_NAME_BP to choose between the two frame formats in
     * ReadThread and dataHandler.
     */
    private static final String DEVICE_NAME_BOLUTEK = "BOLUTEK";
    private static final String DEVICE_NAME_BP = "Bluetooth BP";
    /**
     * Hex command strings that sendCommand turns into raw bytes with HexUtil.hexStringToBytes. The
     * BP pair goes to a device named DEVICE_NAME_BP and the OTHER pair to the other accepted name.
     * The BP stop command is sent only after the fifth result, and the OTHER stop command only
     * when the user taps during a measurement.
     */
    private static final String START_CMD_OTHER = "BEB001c036";
    private static final String START_CMD_BP = "FDFDFA050D0A";
    private static final String STOP_CMD_OTHER = "BEB001c168";
    private static final String STOP_CMD_BP = "FDFDFE060D0A";

    /**
     * Stays null when the platform has no default adapter, so most uses check it first.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Rebuilt from deviceAddress by reconnect; the normal path passes the discovered device
     * straight to connectDevice instead.
     */
    private BluetoothDevice remoteDevice;
    /**
     * Shared across threads: ConnectThread's constructor replaces it on every connectDevice call,
     * ConnectThread.run connects it, ReadThread reads from it and sendCommand writes to it on the
     * main thread.
     */
    private BluetoothSocket socket;
    /**
     * True once a matching device has been found. It is cleared when pairing fails, when
     * connecting fails, when ReadThread hits an IOException, and on every frame dataHandler
     * handles. The tap handler uses it to choose between stopping a measurement and starting a new
     * scan.
     */
    private boolean deviceReady = false;
    private ColorCircleRingProgressView ringProgressView;
    private ColorCircleRingProgressView idleRingView;
    private Animation loadingAnimation;
    private Runnable discoveryRunnable;
    private BloodRedDataMap bloodRedData;
    private KYunHealthApplication app;
    private String userId;
    private RelativeLayout indexIntroLayout;
    private ImageView indexImage;
    private RelativeLayout leftBottomLayout;
    private RelativeLayout rightBottomLayout;

    /**
     * Counts complete FC result frames from a BP device. startMeasure resets it to 0, and at 5 the
     * stop command and the upload are sent.
     */
    private int measureCount = 0;
    /**
     * Set by ConnectThread only after socket.connect succeeds. sendCommand, stopMeasure and
     * closeConnection do nothing on the socket while it is false.
     */
    private boolean connected = false;
    /**
     * Reset to false on each new connection and set to true when the A5 handshake frame arrives.
     */
    private boolean handshakeOk = false;
    /**
     * Set just before createBond is invoked and cleared when a new scan starts. While it is true,
     * uiHandler's discovery-finished case shows the pairing text instead of the not-found message.
     */
    private boolean bondingStarted = false;
    /**
     * Saved from the matched device so that reconnect can look it up again through
     * getRemoteDevice.
     */
    private String deviceAddress = "";
    /**
     * True from the handshake until a result, an error frame or a user stop arrives. The tap
     * handler reads it to decide whether a tap means stop.
     */
    private boolean measuring = false;
    private String deviceName = "";
    /**
     * Created anew by uiHandler on each successful connection.
     */
    private ReadThread readThread = null;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Decimal strings decoded from the last result frame; heartRateValue is filled only by the CC
     * frame of the other device type.
     */
    private String highValue = "";
    private String lowValue = "";
    private String pulseValue = "";
    private String heartRateValue = "";
    private String heartRateText = "";
    private String realtimeValue = "";
    private String errorCode = "";
    private boolean created = false;

    /**
     * Reacts to the adapter being switched on or off. After the tap handler asks the user to
     * enable Bluetooth, the STATE_ON case starts discovery without a second tap, and STATE_OFF
     * cancels any scan in progress.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logError("bpdev_action1" + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                DebugLog.logLongError("bpdev", "dddd" + action);
                int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        DebugLog.logLongError("bpdev", "qqqq" + action);
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.startDiscovery();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    // 建立BroadcastReceiver对象
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logError("bpdev_action: " + action);
            // 找到设备后的动作
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 从intent中获取设备信息，intent中有一些扩展数据
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();
                DebugLog.logLongError("bpdev", "deviceName" + deviceName);

                // Only the two known device names are accepted. A match records the address and
                // name, marks the device ready and moves on to pairing or connecting.
                if (device != null && deviceName != null
                        && (deviceName.equalsIgnoreCase(DEVICE_NAME_BOLUTEK) || deviceName.equalsIgnoreCase(DEVICE_NAME_BP))) {

                    commentView.setText("点击开始测量血压");
                    deviceReady = true;
                    deviceAddress = device.getAddress();
                    BloodPressDeviceActivity.this.deviceName = deviceName;

                    // 关闭扫描
                    bluetoothAdapter.cancelDiscovery();
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            try {
                                bondingStarted = true;
                                // createBond is reached through reflection. Its result comes back
                                // as ACTION_BOND_STATE_CHANGED, and that branch connects once the
                                // state reaches BOND_BONDED. A failed call is only printed, and
                                // bondingStarted stays true.
                                Method createBondMethod = BluetoothDevice.class
                                        .getMethod("createBond");
                                createBondMethod.invoke(device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            DebugLog.logLongError("bpdev", "已配对，准备连接");
                            connectDevice(device);
                            break;
                        default:
                            break;
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 状态改变的广播
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getName() != null
                        && (device.getName().equalsIgnoreCase(DEVICE_NAME_BOLUTEK) || device.getName().equalsIgnoreCase(DEVICE_NAME_BP))) {
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            DebugLog.logInfo("none");
                            deviceReady = false;
                            commentView.setText("配对失败");
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            DebugLog.logInfo("bonding");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            DebugLog.logInfo("bonded");
                            connectDevice(device);
                            break;
                        default:
                            break;
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Message message = new Message();
                message.what = 3;
                message.obj = "未找到蓝牙血压计,请重新搜索或手动录入！";
                ringProgressView.clearAnimation();
                ringProgressView.setVisibility(View.GONE);
                idleRingView.setVisibility(View.VISIBLE);
                uiHandler.sendMessage(message);
                DebugLog.logError("no find device bluetooth");
            }
        }
    };
    // 更新ui界面
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                commentView.setText("扫描中...");
            } else if (msg.what == 1) {
                // A new reader per connection. The 200 ms pause runs on the main thread before the
                // reader starts and before the success toast appears.
                readThread = new ReadThread();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                readThread.start();
                ToastUtil.showToast(BloodPressDeviceActivity.this, msg.obj.toString());
                commentView.setText("正在测量，请稍候...");
            } else if (msg.what == 2) {
                commentView.setText(msg.obj.toString());
                ToastUtil.showToast(BloodPressDeviceActivity.this, msg.obj.toString());
            } else if (msg.what == 3) {
                if (bondingStarted) {
                    commentView.setText("初次跟血压计配对，请稍等...");
                } else {
                    commentView.setText(msg.obj.toString());
                }
            }
        }
    };
    /**
     * Receives the hex strings posted by ReadThread, always with what 1. Each byte is two hex
     * characters, so substring(4, 6) is the third byte of the frame. Handling any frame clears
     * deviceReady, so a later tap starts a fresh scan unless measuring is still true.
     */
    @SuppressLint("HandlerLeak")
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                deviceReady = false;
                // 血压计返回的十六进制数据
                String data = msg.obj.toString();
                DebugLog.logLongError("bpdev", "数据" + data);
                // BP device frames longer than 10 characters. The third byte is the command: FB
                // carries a live cuff pressure in the fifth byte, FD an error code in the fourth
                // byte, and FC a result with high, low and pulse in bytes four to six.
                if (data.length() > 10 && deviceName.equals(DEVICE_NAME_BP)) {
                    String cmdStr = data.substring(4, 6);
                    if ("FB".equals(cmdStr)) {
                        // Example: for a frame whose characters 8 and 9 are "78", parseInt("78",
                        // 16) gives 120, which is shown on the pressure number.
                        realtimeValue = data.substring(8, 10);
                        pressNumView.setText("" + Integer.parseInt(realtimeValue, 16));
                        DebugLog.logLongError("bpdev", "实时数据" + cmdStr + "realdata" + realtimeValue + "转换" + Integer.parseInt(realtimeValue, 16));

                    } else if ("FD".equals(cmdStr)) {
                        commentView.setText(R.string.ky_str_blood_press_enter_test_done);
                        DebugLog.logLongError("bpdev", "FD");
                        pressNumView.setText(R.string.ky_str_blood_press_enter_star);
                        ringProgressView.clearAnimation();
                        ringProgressView.setVisibility(View.GONE);
                        idleRingView.setVisibility(View.VISIBLE);
                        measuring = false;
                        // The error code is compared ignoring case. A code not listed below leaves
                        // the generic done text set above.
                        errorCode = data.substring(6, 8);
                        if ("01".equalsIgnoreCase(errorCode)) {
                            commentView.setText("人体心跳信号太小或压力突降");
                            commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                        } else if ("02".equalsIgnoreCase(errorCode)) {
                            commentView.setText("杂讯干扰");
                            commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                        } else if ("03".equalsIgnoreCase(errorCode)) {
                            commentView.setText("充气时间过长");
                            commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                        } else if ("05".equalsIgnoreCase(errorCode)) {
                            commentView.setText("测得的结果异常");
                            commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                        } else if ("0C".equalsIgnoreCase(errorCode)) {
                            commentView.setText("校正异常");
                            commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                        } else if ("0B".equalsIgnoreCase(errorCode)) {
                            commentView.setText("电源低电压");
                            commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                        } else if ("0E".equalsIgnoreCase(errorCode)) {
                            commentView.setText("EEPROM异常");
                            commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                        }
                    } else if ("FC".equals(cmdStr)) {
                        measureCount++;// 测量完成次数统计
                        commentView.setText(R.string.ky_str_blood_press_enter_test_done);
                        DebugLog.logLongError("bpdev", "FC");
                        pressNumView.setText(R.string.ky_str_blood_press_enter_star);
                        ringProgressView.clearAnimation();
                        ringProgressView.setVisibility(View.GONE);
                        idleRingView.setVisibility(View.VISIBLE);
                        measuring = false;
                        try {
                            highValue = hexToDecimal(data.substring(6, 8));
                            lowValue = hexToDecimal(data.substring(8, 10));
                            pulseValue = hexToDecimal(data.substring(10, 12));
                            heartRateValue = "";
                            DebugLog.logError("highBloodStr= " + highValue + "\nlowBloodStr= " + lowValue + "\npulseStr= " + pulseValue + "\nheartRate= " + heartRateValue);
                            highNumView.setText(highValue);
                            lowNumView.setText(lowValue);
                            pulseNumView.setText(pulseValue);
                            // Every FC result is copied into the application object at once, so
                            // onResume shows it again even if the upload never runs.
                            app.setHighPress(highValue);// 将高压低压赋值到全局变量
                            app.setLowPress(lowValue);
                            app.setPulseValue(pulseValue);
                            app.setType("0");


                            // The count is raised before this check, so the first four FC results
                            // are only shown and stored. The fifth sends the stop command and
                            // uploads only its own values.
                            if (measureCount == 5) {
                                // 发送停止测试命令
                                sendStopCommandBp();
                                if (!StringValidator.isEmptyOrNull(highValue)) {
                                    uploadBloodPress(highValue, lowValue, pulseValue);
                                    actionBar.setProgressBarVisibility(true);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            measureCount--;
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Frames in the other format. For that device ReadThread forwards only strings
                    // starting with D0 or equal to A5. A5 is the handshake reply that starts a
                    // measurement.
                    if ("A5".equals(data)) {
                        handshakeOk = true;
                        commentView.setText("血压计已连通，开始测量!");
                        if (socket != null) {
                            DebugLog.logInfo("star---" + connected);
                            if (connected) {
                                if (deviceName.equals(DEVICE_NAME_BP) && !handshakeOk) {
                                    commentView.setText("连接过程出错，请重新进入!");
                                    commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                                } else {
                                    // connectionOk is set to true here because sendCommand inside
                                    // startMeasure sets it to false when the write throws.
                                    // Checking it right afterwards tells whether the start command
                                    // went out.
                                    connectionOk = true;
                                    startMeasure();
                                    if (connectionOk) {
                                        ringProgressView.setVisibility(View.VISIBLE);
                                        idleRingView.setVisibility(View.GONE);
                                        ringProgressView.startAnimation(loadingAnimation);
                                        // Only the other device type can be stopped by a tap, so
                                        // only it shows the stop label.
                                        if (deviceName.equals(DEVICE_NAME_BOLUTEK)) {
                                            pressNumView.setText("停止");
                                        }
                                        commentView.setText("正在测量，请稍候...");
                                        measuring = true;
                                    } else {
                                        commentView.setText("连接过程出错，请重新进入!");
                                        pressNumView.setText(R.string.ky_str_blood_press_enter_star);
                                        ringProgressView.clearAnimation();
                                        ringProgressView.setVisibility(View.GONE);
                                        idleRingView.setVisibility(View.VISIBLE);
                                        measuring = false;
                                        deviceReady = false;
                                    }
                                }
                            } else {
                                // 假如蓝牙断开连接
                                reconnect();
                            }
                        }
                    } else if (data.length() > 12) {
                        String itemCmd = data.substring(6, 8);
                        if ("CB".equals(itemCmd)) {
                            // 实时测量数据
                            realtimeValue = data.substring(10, 12);
                            pressNumView.setText("" + Integer.parseInt(realtimeValue, 16));
                        } else if ("CC".equals(itemCmd) && data.length() >= 16) {
                            // 结束数据
                            commentView.setText(R.string.ky_str_blood_press_enter_test_done);
                            DebugLog.logLongError("bpdev", "CC");
                            pressNumView.setText(R.string.ky_str_blood_press_enter_star);

                            ringProgressView.clearAnimation();
                            ringProgressView.setVisibility(View.GONE);
                            idleRingView.setVisibility(View.VISIBLE);
                            measuring = false;
                            // 数值计算
                            highValue = hexToDecimal(data.substring(8, 10));
                            lowValue = hexToDecimal(data.substring(10, 12));
                            pulseValue = hexToDecimal(data.substring(12, 14));
                            heartRateValue = hexToDecimal(data.substring(14, 16));
                            DebugLog.logError("highBloodStr= " + highValue + "\nlowBloodStr= " + lowValue + "\npulseStr= " + pulseValue + "\nheartRate= " + heartRateValue);
                            // 在错误代码的状态下，高压返回的数值为此数字，低压，脉搏，心率都为0，除此之外的数值则是正确的数值
                            if ("1".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error1);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else if ("2".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error2);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else if ("4".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error4);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else if ("5".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error5);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else if ("6".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error6);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else if ("7".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error7);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else if ("9".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error9);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else if ("0".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error0);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else if ("20".equals(highValue) && "0".equals(lowValue) && "0".equals(pulseValue) && "0".equals(heartRateValue)) {
                                commentView.setText(R.string.ky_str_blood_press_enter_bt_error20);
                                commentView.setTextColor(getResources().getColor(R.color.ky_color_enter_press_error));
                            } else {
                                highNumView.setText(highValue);
                                lowNumView.setText(lowValue);
                                pulseNumView.setText(pulseValue);

                                app.setHighPress(highValue);// 将高压低压赋值到全局变量
                                app.setLowPress(lowValue);
                                app.setPulseValue(pulseValue);
                                if (!StringValidator.isEmptyOrNull(highValue)) {
                                    uploadBloodPress(highValue, lowValue, pulseValue);
                                    actionBar.setProgressBarVisibility(true);
                                }

                            }
                        }
                    } else if ("D0C202FFFF9B".equals(data)) {
                        DebugLog.logError("从机无法处理");
                    } else if ("D0C20200FF1A".equals(data)) {
                        DebugLog.logError("指令无效");
                    }
                }
            }
        }
    };
    /**
     * Declared after the handlers that use it. It is set to true right before startMeasure and to
     * false by sendCommand when a write fails.
     */
    private boolean connectionOk = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logError("onreat111");
        // The flag is set after the superclass setup has run.
        created = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_press_messure;
    }

    @Override
    protected void setupViews() {
        // 全局 APP
        app = KYunHealthApplication.getInstance();
        // 引入标题 actionBar
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.ky_str_list_item_title_blood_pressure);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public void onAction(View view) {
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }

            @Override
            public int getIconRes() {
                // -1 is the icon value returned for the back action.
                return -1;
            }

        });
        actionBar.setViewPlusVisibility(true);
        TextView rightPlus = (TextView) findViewById(R.id.actionbar_plus);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View v) {
                ScreenShotUtils.shareScreenShot(
                        BloodPressDeviceActivity.this,
                        findViewById(R.id.ll_all),
                        "少吃盐多监测，平稳控制高血压", "1",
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
    }

    @Override
    protected void initViews() {
        userId = app.getLoginId();

        DebugLog.logLongError("bpdev", "oncreat");

        setupViews();

        // 获取蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 注册广播接收者
        registerStateReceiver();
        // One receiver covers the three actions the scan and pairing flow need. stateReceiver
        // listens separately for adapter on and off.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(deviceReceiver, filter);

        bindViews();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }


    /**
     * 注册搜索蓝牙状态广播接收器
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        DebugLog.logLongError("bpdev", "registerBroadcastReceiver");
        registerReceiver(stateReceiver, filter);
    }

    /**
     * Binds the views and routes every clickable one to onClick. It runs after the receivers are
     * registered, which is fine as explained in initViews.
     */
    private void bindViews() {
        leftLayout = (ViewGroup) findViewById(R.id.rl_left);
        midLayout = (ViewGroup) findViewById(R.id.rl_midlle);
        rightLayout = (ViewGroup) findViewById(R.id.rl_right);
        leftLayout.setOnClickListener(this);
        midLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        commentView = (TextView) findViewById(R.id.ky_blood_press_bluetooth_device_comment);
        pressNumView = (TextView) findViewById(R.id.tv_press_num);
        pressNumView.setOnClickListener(this);
        ringProgressView = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num);
        idleRingView = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num_no_color);
        highNumView = (TextView) findViewById(R.id.high_num);
        lowNumView = (TextView) findViewById(R.id.low_num);
        pulseNumView = (TextView) findViewById(R.id.pulse_num);

        // 说明点击
        introduceInfoButton = (ImageView) findViewById(R.id.ky_blood_press_device_introduce_info);
        introduceInfoButton.setOnClickListener(this);
        // 手动录入数据
        enterDataLayout = (RelativeLayout) findViewById(R.id.rl_enter_data);
        enterDataLayout.setOnClickListener(this);
        // 点击上下波动值图片后的状况
        indexIntroLayout = (RelativeLayout) findViewById(R.id.ky_physique_device_each_index_introduce);
        indexIntroLayout.setOnClickListener(this);
        indexImage = (ImageView) findViewById(R.id.ky_physique_each_index);
        leftBottomLayout = (RelativeLayout) findViewById(R.id.rl_left_bottom);
        leftBottomLayout.setOnClickListener(this);
        rightBottomLayout = (RelativeLayout) findViewById(R.id.rl_right_bottom);
        rightBottomLayout.setOnClickListener(this);
    }


    /**
     * All four known type codes show the same "您的血压:" prefix followed by the server text. Any
     * other code hides commentView, and nothing in this class shows it again.
     */
    private void showResultText(String type, String message) {
        DebugLog.logLongError("bpdev", "结果");
        //判断数值，设置血压级别
        String bloodPressMessage = "您的血压:" + message;
        if (type.equals("0")) {
            commentView.setText(bloodPressMessage);
            //正常
        } else if (type.equals("3")) {
            commentView.setText(bloodPressMessage);
            //高血压
        } else if (type.equals("2")) {
            commentView.setText(bloodPressMessage);
            //低血压
        } else if (type.equals("1")) {
            commentView.setText(bloodPressMessage);
            //稍高
        } else {
            commentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        DebugLog.logLongError("bpdev", "onResume" + app.getHighPress());
        highNumView.setText(app.getHighPress());
        lowNumView.setText(app.getLowPress());
        pulseNumView.setText(app.getPulseValue());
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == 12 && !bluetoothAdapter.isEnabled()) {
            commentView.setText("点击开始，立即测量");
        }

        super.onResume();
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share SDK so that the screenshot sharing started from the
        // action bar can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        //旋转动画
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);
        switch (v.getId()) {
            case R.id.rl_enter_data:
                //手动录入
                startActivity(new Intent(this, BloodPressHandActivity.class));
                break;
            case R.id.rl_left_bottom:
                //血压历史记录
                startActivity(new Intent(BloodPressDeviceActivity.this, KYHistoryBloodPressureActivity.class));
                break;
            case R.id.rl_right_bottom:
                //血压统计
                Bundle bundle = new Bundle();
                bundle.putInt("graph", 0);
                bundle.putString("title", "血压数据统计");
                bundle.putString("sharePoint", "10");
                bundle.putBoolean("isSportOrSleep", false);
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.tv_press_num:
                //点击开始测量，检查定位权限
                new com.tbruyelle.rxpermissions2.RxPermissions(this)
                        .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(granted -> {
                            if (granted) {
                                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                                } else {
                                    DebugLog.logLongError("bpdev", "点击后" + deviceReady);
                                    // A ready device only reacts while measuring. A BP device just
                                    // gets a toast because its run ends by itself after five
                                    // results. The other type is stopped and the screen reset. A
                                    // ready device that is not measuring ignores the tap.
                                    if (deviceReady) {
                                        if (measuring) {
                                            if (deviceName.equals(DEVICE_NAME_BP)) {
                                                ToastUtil.showToast(this, "连接设备中，请稍后...");
                                            } else {
                                                stopMeasure();
                                                ringProgressView.clearAnimation();
                                                ringProgressView.setVisibility(View.GONE);
                                                idleRingView.setVisibility(View.VISIBLE);
                                                pressNumView.setText("开始");
                                                commentView.setText("点击开始测量血压");
                                                measuring = false;
                                            }
                                        }
                                    } else if (bluetoothAdapter != null && !bluetoothAdapter.isDiscovering()) {
                                        DebugLog.logLongError("bpdev", "11111");
                                        bondingStarted = false;
                                        ringProgressView.setVisibility(View.VISIBLE);
                                        idleRingView.setVisibility(View.GONE);
                                        ringProgressView.startAnimation(loadingAnimation);
                                        commentView.setText("扫描中...");
                                        // Discovery starts 2000 ms later through uiHandler, so the
                                        // spinner and scanning text show first. onDestroy removes
                                        // this task if it is still pending.
                                        discoveryRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                bluetoothAdapter.startDiscovery();
                                            }
                                        };
                                        uiHandler.postDelayed(discoveryRunnable, 2000);
                                    } else {
                                        DebugLog.logLongError("bpdev", "22222");
                                        ToastUtil.showToast(this, "连接设备中，请准备...");
                                    }
                                }
                            }

                        });

                break;
            case R.id.ky_blood_press_device_introduce_info:
                //使用说明点击
                Intent intent = new Intent(BloodPressDeviceActivity.this, WebViewActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", "http://cms.bpmonitor.example/front/help/article/1");
                bundle1.putString("title", "血压计使用说明");
                bundle1.putString("TAG", "0");
                bundle1.putString("useSelfTitle", "血压计使用说明");
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
            case R.id.rl_left:
                // The three value tiles open the same overlay with different explanation images.
                // Tapping the overlay hides it again.
                showIntroImage(R.drawable.ky_blood_press_high_introduce);
                break;
            case R.id.rl_midlle:
                showIntroImage(R.drawable.ky_blood_press_low_introduce);
                break;
            case R.id.rl_right:
                showIntroImage(R.drawable.ky_blood_press_pulse_introduce);
                break;
            case R.id.ky_physique_device_each_index_introduce:
                indexIntroLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    private void showIntroImage(int idRes) {
        indexIntroLayout.setVisibility(View.VISIBLE);
        indexImage.setImageResource(idRes);
    }

    @Override
    public void onDestroy() {
        if (bluetoothAdapter != null) {
            uiHandler.removeCallbacks(discoveryRunnable);
            bluetoothAdapter.cancelDiscovery();
        }
        closeConnection();

        unregisterReceiver(deviceReceiver);
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /**
     * 连接蓝牙设备
     *
     * @param device 设备
     */
    private void connectDevice(BluetoothDevice device) {
        // Each call starts a new thread, and its constructor replaces the shared socket field on
        // the calling thread.
        new ConnectThread(device).start();
    }

    /**
     * 接口上传血压值
     */
    private void uploadBloodPress(String highPress, String lowPress, String pulse) {
        // Posts the three values with the login id. The caller has already shown the action bar
        // progress bar, and both callbacks hide it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/bloodPressure/device").addParams(USER_ID_KEY, app.getLoginId())
                    .addParams("highPress", highPress)
                    .addParams("lowPress", lowPress)
                    .addParams("pulse", pulse).build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            e.printStackTrace();
                            DebugLog.logLongError("bpdev", "erro");
                            actionBar.setProgressBarVisibility(false);
                            ToastUtil.showToastResource(BloodPressDeviceActivity.this, R.string.ky_toast_net_failed_again);
                        }

                        @Override
                        public void onResponse(String o, int i) {
                            handleResponse(o, i);
                        }

                        public void handleResponse(String response, int id) {
                            actionBar.setProgressBarVisibility(false);

                            if (!StringValidator.isEmptyOrNull(response)) {
                                bloodRedData = new BloodRedDataMap();

                                Type type = new TypeToken<BaseEntity<BloodRedDataMap>>() {
                                }.getType();
                                // The body is parsed as a BaseEntity wrapping BloodRedDataMap. A
                                // null parse result counts as a network failure.
                                BaseEntity<BloodRedDataMap> dataMap = HttpUtils.parse(response, type);
                                if (dataMap == null) {
                                    ToastUtil.showToastResource(BloodPressDeviceActivity.this, R.string.ky_toast_net_failed_again);
                                    return;
                                }
                                // Only the description "success" counts as accepted. The detail's
                                // type goes to showResultText and the application object, and a
                                // point value other than "0" opens the points dialog. Any other
                                // description is shown as a toast.
                                if ("success".equals(dataMap.getDescription())) {
                                    bloodRedData = dataMap.getDetail();
                                    showResultText(bloodRedData.getType(), bloodRedData.getDescription());
                                    DebugLog.logLongError("bpdev", "dataMap.getDescription())" + bloodRedData.getDescription());
                                    DebugLog.logLongError("bpdev", "bress_type" + bloodRedData.getType());
                                    app.setType(bloodRedData.getType());
                                    if (!bloodRedData.getPoint().equals("0")) {
                                        DialogUtils.showPointAlert(bloodRedData.getPoint(), BloodPressDeviceActivity.this);
                                    }
                                } else {
                                    ToastUtil.showToast(BloodPressDeviceActivity.this, dataMap.getDescription());
                                }


                            } else {
                                DebugLog.logLongError("bpdev", "null");
                                ToastUtil.showToastResource(BloodPressDeviceActivity.this, R.string.ky_toast_net_failed_again);
                            }
                        }

                    });
        } else {
            DebugLog.logLongError("bpdev", "2");
            ToastUtil.showToastResource(this, R.string.ky_toast_net_failed_again);
        }
    }

    private String hexToDecimal(String hex) {
        // Parses two hex digits to a decimal string; for example "8C" becomes "140". An empty
        // input returns null. Text that is not hex makes parseInt throw NumberFormatException.
        if (!"".equals(hex)) {
            return "" + Integer.parseInt(hex, 16);
        }
        return null;
    }

    private void startMeasure() {
        // The count is reset only for the BP device, whose run is counted up to five FC results.
        if (deviceName.equals(DEVICE_NAME_BP)) {
            measureCount = 0;
            sendCommand(START_CMD_BP);
        } else {
            sendCommand(START_CMD_OTHER);
        }
    }

    private void stopMeasure() {
        // Used only by the tap handler, for the other device type, and only while connected.
        if ((socket != null) && connected) {
            sendCommand(STOP_CMD_OTHER);
        }
    }

    private void sendStopCommandBp() {
        // Called after the fifth FC result, and only for the BP device.
        if (deviceName.equals(DEVICE_NAME_BP)) {
            sendCommand(STOP_CMD_BP);
        }
    }

    private void sendCommand(String command) {
        // Without a socket the user sees a toast. With a socket that is not connected, the call
        // does nothing. A write failure sets connectionOk to false so the handshake branch can
        // report it.
        if (socket == null) {
            ToastUtil.showToast(BloodPressDeviceActivity.this, "没有连接");
            return;
        }
        DebugLog.logInfo("sendMessage---" + connected);
        if (connected) {
            try {
                outputStream = socket.getOutputStream();
                outputStream.write(HexUtil.hexStringToBytes(command));
            } catch (IOException ex) {
                ex.printStackTrace();
                connectionOk = false;
            }
        }
    }

    private void reconnect() {
        // Needs deviceAddress from an earlier discovery. enable returning true lets it fetch the
        // device by address and start a new ConnectThread.
        bluetoothAdapter.cancelDiscovery();
        if (bluetoothAdapter.enable()) {
            remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            DebugLog.logInfo("address  " + deviceAddress);
            connectDevice(remoteDevice);
        }
    }

    public void closeConnection() {
        DebugLog.logInfo("close---" + connected);
        // The flag is cleared first so sendCommand and stopMeasure stop writing. Closing the
        // socket makes a blocked read in ReadThread throw, which ends that thread and clears
        // deviceReady.
        if (connected) {
            connected = false;
            try {
                Thread.sleep(100);
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                if (socket != null) socket.close();
            } catch (Exception ex) {
                DebugLog.logError("Close error..." + ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * 显示血压等级
     */
    private void showBloodPressLevel() {
        // Classifies the last decoded values locally and shows the level with an empty message.
        // NumberUtils.toInt converts the stored strings.
        showResultText(classifyBloodPress(NumberUtils.toInt(highValue), NumberUtils.toInt(lowValue)), "");
    }

    /**
     * 血压等级判断
     *
     * @param highPress 收缩压
     * @param lowPress  舒张压
     * @return 等级："0" 正常，"1" 稍高，"2" 低，"3" 高
     */
    public static String classifyBloodPress(int highPress, int lowPress) {
        // The bands are tested in order, so a pair falls into the first one it fits. Examples:
        // 110/70 gives "0"; 85/70 and 118/50 give "2"; 125/82 misses the first band but fits the
        // second, giving "0"; 135/70 gives "1"; 150/70 and 100/95 give "3".
        String level;
        if (lowPress <= 80 && highPress <= 120) {
            if (lowPress >= 60 && highPress >= 90) { //收缩压90-120 , 舒张压60-80

                level = "0";
            } else { //收缩压<90 或 舒张压<60
                level = "2";
            }
        } else if (lowPress <= 85 && highPress <= 130) { //收缩压120-130, 舒张压80-85

            level = "0";
        } else if (lowPress <= 90 && highPress <= 140) { //收缩压130-140, 舒张压85-90

            level = "1";
        } else { //收缩压>140 或 舒张压>90
            level = "3";
        }
        return level;
    }

    /**
     * Reads on its own thread and posts each chunk to dataHandler as an upper-level hex string.
     * For the BP device every read is sent on its own. For the other type, a short chunk starting
     * with D0 is held, and the next read is appended to it before sending.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            int bytes = 0;
            Message msg = null;
            InputStream mmInputStream = null;

            try {
                // Reads use the stream of the socket that was current when this thread started.
                mmInputStream = socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            while (true) {
                try {
                    // 读取输入流
                    if ((bytes = mmInputStream.read(buffer)) != -1) {
                        // Copies only the bytes actually read, so a short read does not carry
                        // stale bytes from the 1024-byte buffer.
                        byte[] readBuf = new byte[bytes];
                        for (int i = 0; bytes > i; i++) {
                            readBuf[i] = buffer[i];
                        }
                        if (msg == null) {
                            msg = new Message();
                            msg.obj = "";
                        }
                        String strTemp = HexUtil.bytesToHexString(readBuf, bytes);
                        DebugLog.logInfo("msg.obj:= " + strTemp);
                        if (deviceName.equals(DEVICE_NAME_BP)) {
                            msg.obj = msg.obj + strTemp;
                            msg.what = 1;
                            if (!msg.obj.toString().equals("")) {
                                dataHandler.sendMessage(msg);
                            }
                            msg = null;
                        } else {
                            // A D0 chunk shorter than 10 characters is held and msg is kept.
                            // Example: "D0C2" is held, the next read "0203CB..." is appended, and
                            // the joined string starts with D0, so it is sent. Joined strings that
                            // neither start with D0 nor equal A5 are dropped.
                            if (strTemp.startsWith("D0") && strTemp.length() < 10) {
                                msg.obj = strTemp;
                            } else {
                                msg.obj = msg.obj + strTemp;
                                msg.what = 1;
                                if (msg.obj.toString().startsWith("D0") || "A5".equals(msg.obj.toString())) {
                                    dataHandler.sendMessage(msg);
                                }
                                msg = null;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    deviceReady = false;
                    break;
                }
            }
        }
    }

    /**
     * The constructor runs on the caller's thread and sets the shared socket. run does the
     * blocking connect away from the main thread and reports through uiHandler with codes 0, then
     * 1 on success or 2 on failure.
     */
    class ConnectThread extends Thread {
        BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            DebugLog.logLongError("bpdev", "Connect");
            BluetoothSocket temp = null;
            this.device = device;

            try {
                // 获取和设备连接的socket
                temp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Assigned even when socket creation failed, in which case the field becomes null.
            socket = temp;
        }

        @Override
        public void run() {
            // 关闭搜索
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            try {
                // 发送信息到Handler
                Message msg = new Message();
                msg.what = 0;
                msg.obj = "正在连接血压计...";
                uiHandler.sendMessage(msg);
                DebugLog.logLongError("bpdev", "开始连接...");

                // 连接设备
                socket.connect();
                // connected is set only after connect returns, so sendCommand writes nothing
                // earlier. handshakeOk is reset because each new link has to answer with A5 again.
                connected = true;
                handshakeOk = false;

                msg = new Message();
                msg.what = 1;
                msg.obj = "连接成功...";
                uiHandler.sendMessage(msg);
                DebugLog.logLongError("bpdev", "连接成功...");

            } catch (IOException e) {
                DebugLog.logInfo("IOException---" + connected + "\n" + e);
                // Failure clears both flags, so the next tap starts a new scan and uiHandler shows
                // the failure text.
                connected = false;
                deviceReady = false;
                // 发送信息到Handler
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "连接失败,请重新连接！";
                uiHandler.sendMessage(msg);
                DebugLog.logLongError("bpdev", "连接失败！");

                e.printStackTrace();
            }
        }
    }
}
