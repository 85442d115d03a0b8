/*
 * Runs one sync session with a fitness band over Bluetooth LE and uploads what it reads. The flow
 * is: scan, connect, bond when no band address is stored, send six setup commands one reply at a
 * time, then request history packets with DATA=n until the band reports the end. Bluetooth
 * callbacks and timeout runnables only post message codes to the handler, and handleMessage moves
 * the session forward on the handler's thread. Records are sorted into lists by session type, sent
 * to a sleep-analysis endpoint, merged with stored rows in the local database, and posted to the
 * wristband endpoint. init must run before anything else because it creates the scanner, the
 * connector and the application reference, and stopAll cancels every pending handler task.
 */
package com.quanelin.android.health.fitband.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.db.FitbandTableItem;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.entity.PulseEntity;
import com.quanelin.android.health.entity.PulseSleepEntity;
import com.quanelin.android.health.entity.SleepEntity;
import com.quanelin.android.health.entity.SportEntity;
import com.quanelin.android.health.entity.SportFitbandDataEntity;
import com.quanelin.android.health.fitband.entity.BackData;
import com.quanelin.android.health.fitband.entity.Response;
import com.quanelin.android.health.fitband.entity.SleepRecord;
import com.quanelin.android.health.fitband.entity.StateRecord;
import com.quanelin.android.health.fitband.bluetooth.BluetoothScanner;
import com.quanelin.android.health.fitband.bluetooth.FitbandOperation;
import com.quanelin.android.health.fitband.callback.BandDataCallback;
import com.quanelin.android.health.fitband.callback.CommandListener;
import com.quanelin.android.health.fitband.callback.ScanCallback;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance lazily creates one shared instance without synchronization, but the constructor is
 * public, so separate instances can also be built, each with its own handler and state.
 */
public class BandDataManager {
    private static BandDataManager instance;

    /**
     * Delay before scanTimeoutTask runs; it is armed by each setScanning(true) call, so a scan
     * that finds nothing within 10 s is stopped and reported as not found.
     */
    private static final long SCAN_TIMEOUT_MS = 10000;
    /**
     * Message codes handled in handleMessage; MSG_FAILED, MSG_UPLOAD_FAILED, MSG_SYNC_START,
     * MSG_INFO and MSG_NOT_FOUND carry their status text in obj, which the handler calls toString
     * on, so they must not be sent without it.
     */
    private static final int MSG_CONNECTING = 1;
    private static final int MSG_SYNC_PROGRESS = 2;
    private static final int MSG_BIND = 3;
    private static final int MSG_BOUND = 4;
    private static final int MSG_DISCONNECTED = 5;
    private static final int MSG_DATA_READY = 6;
    private static final int MSG_FAILED = 7;
    private static final int MSG_UPLOAD_FAILED = 8;
    private static final int MSG_SYNC_START = 9;
    private static final int MSG_INFO = 10;
    private static final int MSG_DONE = 11;
    private static final int MSG_NOT_FOUND = 12;
    private static final String TAG = BandDataManager.class.getSimpleName();
    private KYunHealthApplication app;
    /**
     * Recreated by every init call, so any listener set through setCommandListener has to be set
     * again after init.
     */
    private FitbandOperation connector;
    private BluetoothScanner scanner;
    /**
     * The most recently matched device; stays null until scanCallback fires, yet buildRequestJson,
     * uploadSleepAndSteps and buildUploadPayload read its name, where a name containing "F2"
     * selects the date format, the request grouping, the model field and the handling of stored
     * pulse rows.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Set true when services are discovered and false on disconnect or stopAll; powerOff and
     * sendCommand do nothing while it is false.
     */
    public boolean connected;
    /**
     * True between setScanning(true) and setScanning(false); scanTimeoutTask acts only while it is
     * still true, so stopping a scan disarms the pending timeout without removing it.
     */
    private boolean scanning;
    /**
     * When true, the upload omits realTimeSteps, sends an empty sport list and leaves out full-day
     * heart rates.
     */
    private boolean offline;
    private Runnable scanTimeoutTask;
    /**
     * Read from the application at init; an empty string means no band is bound yet, so the first
     * device found is connected and then bonded.
     */
    private String deviceAddress;
    private Activity activity;
    private TextView statusView;
    /**
     * Index of the next setup command in sendNextCommand, from 0 to 5; reaching 6 ends the setup
     * phase and starts the history transfer.
     */
    private int syncStep;
    /**
     * Collects the hex text of raw notifications until it forms a header ending in 0D0A or a
     * record packet of exactly packetLength characters.
     */
    private StringBuffer recvBuffer = new StringBuffer();
    private ActionBar actionBar;
    /**
     * Seconds-precision format used for the clock command to bands whose name contains "F2"; the
     * minute-precision format below serves other bands and also parses the start and end times in
     * the server's sleep states.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat( "yyyyMMddHHmmss" );
    SimpleDateFormat shortDateFormat = new SimpleDateFormat( "yyyyMMddHHmm" );
    /**
     * Alternates during the history transfer: false while waiting for a header, true while waiting
     * for the record packet that follows it.
     */
    public boolean headerReceived;// 已收到数据包头部
    /**
     * Set when the last packet has been parsed or an end header arrives; MSG_SYNC_PROGRESS starts
     * the upload only when this is true and progress is 100.
     */
    public boolean dataComplete;// 数据已收齐
    private int progress;
    /**
     * One entry per DATA request; the last entry describes the packet now arriving, so headers and
     * packets are always read against sessions.size() - 1, and the list size gives the next
     * request number.
     */
    private List<Response> sessions = new ArrayList<>();
    /**
     * Record lists filled by parseRecords according to the session type from the header: 0 steps,
     * 1 sleep, 2 activity, 3 heart rate, 4 full-day heart rate.
     */
    private List<BackData> norSportRecords = new ArrayList<>();
    private List<BackData> actRecords = new ArrayList<>();
    private List<BackData> sleepRecords = new ArrayList<>();
    private List<BackData> heartRateRecords = new ArrayList<>();
    private List<BackData> fullDayHeartRates = new ArrayList<>();
    /**
     * Time of the latest DATA request; connectTimeoutTask treats a gap of more than 10 s since
     * then as a stalled transfer.
     */
    private long lastSendTime = 0;
    /**
     * Set by onPaceResult or powerOff; syncTimeoutTask checks it 3 s after startSyncRound.
     */
    private boolean responseReceived = false;
    /**
     * Both flags are reset by init; the first timeout of each kind restarts scanning, and later
     * ones do not.
     */
    private boolean timeoutFired = false;
    private boolean connectTimeoutFired = false;
    /**
     * Step goal given to init; empty skips the goal command, otherwise it must parse as an
     * integer.
     */
    private String stepGoal = "";
    private String userId = "";
    /**
     * Decimal step count parsed from the pace reply and sent as realTimeSteps unless offline.
     */
    private String realTimeSteps = "";
    /**
     * Raw version reply stored by onVersionResult and sent as the version form field.
     */
    private String firmwareVersion = "";
    /**
     * Hex characters expected in one record packet, chosen by the header field count: 288
     * characters hold 24 records of 12 or 18 records of 16, and 240 characters hold 20 of 12 or 15
     * of 16.
     */
    private int packetLength = 288;// 数据包长度

    private DataBaseManager dbManager;
    private Runnable startScanTask;
    /**
     * The baseSleep array built by buildRequestJson; it is written to the pulse column of the
     * stored row and cleared by resetSyncState.
     */
    private JSONArray pulseJson;// 心率数据
    private List<PulseEntity> pulseEntities;// 心率数据集合
    /**
     * These three keep the values of the last sleep record returned by the server; resetSyncState
     * does not clear them, so they carry over into later sessions and bound the sleep window used
     * for heart-rate filtering.
     */
    private String sleepStartTime;// 睡眠开始时间
    private String wakeupTime;// 醒来时间
    private String sleepDate;// 计算睡眠当前日期

    public static BandDataManager getInstance() {
        if (instance == null) {
            instance = new BandDataManager();
        }
        return instance;
    }

    /**
     * Field initializers run here, including the no-argument Handler, which binds to the calling
     * thread's Looper; the first construction must therefore happen on a thread that has one.
     */
    public BandDataManager() {

    }

    /**
     * Ends any earlier session through stopAll before replacing the listener, activity and state,
     * so old callbacks and delayed tasks cannot act on the new session. Scanning is scheduled 2 s
     * later only if the adapter exists and is already on; otherwise init leaves the session idle.
     */
    public void init(Activity activity, TextView statusView, ActionBar actionBar, SyncListener listener, String steps,
                     boolean offline) {
        DebugLog.logDebugWithTag(TAG, "init");
        stopAll();
        this.listener = listener;
        this.activity = activity;
        this.statusView = statusView;
        this.actionBar = actionBar;
        this.stepGoal = steps;
        this.realTimeSteps = "";
        this.firmwareVersion = "";
        this.timeoutFired = false;
        this.connectTimeoutFired = false;
        this.offline = offline;
        // The login id and stored band address are read once here, so a band bound later in this
        // session only affects the next init.
        app = (KYunHealthApplication) this.activity.getApplication();
        dbManager = DataBaseManager.getInstance();
        userId = app.getLoginId();
        deviceAddress = app.getFitbandAddress();
        scanner = new BluetoothScanner(this.activity);
        connector = new FitbandOperation(this.activity);
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Restarts scanning; posted by init, by the adapter-on broadcast and by the first firing
        // of either timeout task.
        startScanTask = new Runnable() {
            @Override
            public void run() {
                setScanning(true);
            }
        };
        // Stops a scan that is still running when the timeout fires, shows the not-found text in
        // the status view, and then tells the listener only if the activity is still alive.
        scanTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (scanner != null && scanning) {
                    scanner.stopScan();
                    Message message = handler.obtainMessage();
                    message.what = MSG_NOT_FOUND;
                    message.obj = "没有找到手环，请点亮重新搜索！";
                    handler.sendMessage(message);
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    listener.onMessage("没有找到手环，请点亮重新搜索！");
                }
            }
        };
        // getDefaultAdapter returns null on a device without Bluetooth, which leaves the session
        // idle.
        if (btAdapter != null && btAdapter.getState() == BluetoothAdapter.STATE_ON) {
            Message message = handler.obtainMessage();
            message.what = MSG_INFO;
            message.obj = "正在搜索，请点亮手环...";
            handler.sendMessage(message);
            handler.postDelayed(startScanTask, 2000);
        }
    }

    /**
     * Registers stateReceiver for adapter on and off broadcasts on the stored activity; it needs
     * init to have set the activity first.
     */
    private void registerStateReceiver() {
        IntentFilter iFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        activity.registerReceiver(stateReceiver, iFilter);
    }

    /**
     * On adapter on, scanning restarts at once if the device supports Bluetooth LE; on adapter
     * off, scanning is stopped; other states are ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        if (activity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH_LE)) {
                            Message message = handler.obtainMessage();
                            message.what = MSG_INFO;
                            message.obj = "正在搜索手环，请点亮...";
                            handler.sendMessage(message);
                            handler.post(startScanTask);
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if (activity.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH_LE)) {
                            setScanning(false);
                        }
                        break;
                }
            }
        }
    }; // 蓝牙广播接收器

    /**
     * May fire once for each advertisement heard until the scan is stopped; every match overwrites
     * bluetoothDevice and posts MSG_CONNECTING, whose handling stops the scan before connecting.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] arg2) {
            // 已绑定时只连接绑定地址的手环，否则连接搜索到的手环
            if (!"".equals(deviceAddress)) {
                if (device.getAddress().equals(deviceAddress)) {
                    bluetoothDevice = device;
                    Message message = handler.obtainMessage();
                    message.what = MSG_CONNECTING;
                    handler.sendMessage(message);
                }
            } else {
                bluetoothDevice = device;
                Message message = handler.obtainMessage();
                message.what = MSG_CONNECTING;
                handler.sendMessage(message);
            }
        }
    }; // 蓝牙搜索回调接口

    /**
     * Watchdog for the history transfer, started by resetSyncState. It polls every 2 s while
     * progress is below 100; once 10 s pass without a new DATA request it stops scanning,
     * disconnects and either rescans, the first time, or shows a toast, and then stops polling.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (progress < 100) {
                if (System.currentTimeMillis() - lastSendTime > 10 * 1000) {
                    if (scanner != null) {
                        setScanning(false);
                    }
                    if (connector != null) {
                        connector.disconnect();
                    }
                    if (!connectTimeoutFired) {
                        handler.post(startScanTask);
                    } else {
                        ToastUtil.showToast(activity, "手环不要长时间处与心率(或找手机)界面");
                    }
                    connectTimeoutFired = true;
                } else {
                    handler.postDelayed(connectTimeoutTask, 2000);
                }
            }
        }

    };

    /**
     * Fires once, 3 s after startSyncRound. responseReceived is set only by the pace reply of step
     * 5 or by powerOff, so the setup replies up to the pace query must arrive within that time or
     * the connection is dropped and, the first time, a rescan starts.
     */
    private Runnable syncTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!responseReceived) {
                if (scanner != null) {
                    setScanning(false);
                }
                if (connector != null) {
                    connector.disconnect();
                }
                if (!timeoutFired) {
                    handler.post(startScanTask);
                }
                timeoutFired = true;
            }
        }

    };

    /**
     * Receives connection events and command replies from the connector; each reply that is
     * accepted posts MSG_DATA_READY, which sends the next setup command.
     */
    BandDataCallback dataCallback = new BandDataCallback() {

        @Override
        public void onGattDisconnected(Context arg0, Intent arg1) {
            // 设备断开时的回调
            Message message = handler.obtainMessage();
            // The status view is updated through the handler; the listener is told only while the
            // activity is alive.
            message.what = MSG_DISCONNECTED;
            handler.sendMessage(message);
            connected = false;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            listener.onMessage("读取数据失败");
        }

        @Override
        public void onBondResult(String response) {
            DebugLog.logLongError(TAG, "onBandBinded: " + response);
            if ("AT+BOND:OK".equals(response.replace("\r\n", ""))) {
                Message message = handler.obtainMessage();
                message.what = MSG_BOUND;
                handler.sendMessage(message);
                // Cleared only on a successful bond, so a failed bond leaves it pending in the
                // application.
                app.setBindPending(false);
            } else if ("AT+BOND:ERR".equals(response.replace("\r\n", ""))) {
                Message message = handler.obtainMessage();
                message.what = MSG_INFO;
                message.obj = "绑定失败，请重新绑定!";
                handler.sendMessage(message);
                if (activity != null && !activity.isFinishing()) {
                    listener.onMessage("绑定手环失败");
                }
            } else {
                Message message = handler.obtainMessage();
                message.what = MSG_FAILED;
                message.obj = "连接失效，请重启蓝牙!";
                handler.sendMessage(message);
            }
        }

        @Override
        public void onGattConnected(Context arg0, Intent arg1) {
            DebugLog.logDebug("onConnected");
        }

        @Override
        public void onRawData(String data) {
            // Each notification chunk is passed on unparsed; acceptDeviceData decides when enough
            // has arrived.
            acceptDeviceData(data);
        }

        @Override
        public void onServicesDiscovered(Context arg0, Intent arg1) {
            // 设备连接时的回调,发现服务后开始同步数据
            Message message = handler.obtainMessage();
            // Services are ready, so MSG_BIND either bonds or starts the setup round, depending on
            // whether an address is stored.
            message.what = MSG_BIND;
            handler.sendMessage(message);
            connected = true;
        }

        @Override
        public void onDestinationResult(String response) {
            // 步数目标设置结果
            if (response.indexOf("AT+DEST") == 0 && response.length() == 15) {
                Message message = handler.obtainMessage();
                message.what = MSG_DATA_READY;
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage();
                message.what = MSG_FAILED;
                message.obj = "连接失效，请重启手机蓝牙!";
                handler.sendMessage(message);
            }
        }

        // Judges the replies to the height, clock and weight commands by prefix and exact length:
        // 15 characters for height and weight, 10 or 20 for the clock, and any length for AT+HBK.
        // A reply that does not match stops the session.
        @Override
        public void onSimpleValueResult(String data) {
            // 设置参数信息
            if ((data.indexOf("AT+HEIGHT") == 0 && data.length() == 15) ||
                    (data.indexOf("AT+DT") == 0 && data.length() == 10) ||
                    (data.indexOf("AT+DT") == 0 && data.length() == 20) ||
                    (data.indexOf("AT+WEIGHT") == 0 && data.length() == 15) ||
                    data.indexOf("AT+HBK") == 0) {
                Message message = handler.obtainMessage();
                message.what = MSG_DATA_READY;
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage();
                message.what = MSG_FAILED;
                message.obj = "连接失效，请重启蓝牙!";
                handler.sendMessage(message);
            }
        }

        @Override
        public void onPaceResult(String data) {
            // 实时数据
            responseReceived = true;
            // Spaces are removed and letters uppercased so the index arithmetic and the 0D0A
            // search work on packed uppercase hex.
            data = data.replace(" ", "").toUpperCase();
            try {
                // The first 16 hex characters, 8 bytes, are skipped, and the characters up to the
                // first 0D0A are hex for ASCII digits; for example 31323334 decodes to "1234", so
                // realTimeSteps becomes "1234". A missing 0D0A makes substring throw, which is
                // reported as a failure.
                int startIndex = 16;
                int endIndex = data.indexOf("0D0A");
                String rtsBtye = data.substring(startIndex, endIndex);
                realTimeSteps = "" + Integer.parseInt(new String(FitbandOperation.hexToBytes(rtsBtye)));
                // A count of 100000 or more is treated as a broken link and ends the session.
                if (Integer.parseInt(realTimeSteps) >= 100000) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_FAILED;
                    message.obj = "连接失效，请重启蓝牙!";
                    handler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Message message = handler.obtainMessage();
                message.what = MSG_FAILED;
                message.obj = "连接失效，请重启蓝牙!";
                handler.sendMessage(message);
            }
            // Posted even after a failure; when the failure message is handled first, stopAll
            // clears queued messages, so whether this one still runs depends on timing.
            Message message = handler.obtainMessage();
            message.what = MSG_DATA_READY;
            handler.sendMessage(message);
        }

        @Override
        public void onSitResult(String data) {
        }

        @Override
        public void onHeartbeatResult(String data) {
            // Full-day heart-rate replies arriving here are only logged; full-day values are taken
            // from type-4 history packets instead.
            Log.e(TAG, "on24HeartRate: " + data);
        }

        @Override
        public void onVersionResult(String data) {
            // The reply is kept as is, including any prefix or line ending.
            firmwareVersion = data;
            Message message = handler.obtainMessage();
            message.what = MSG_DATA_READY;
            handler.sendMessage(message);
        }
    };

    /**
     * Resets the step counter and response flag, arms the 3 s response timeout and sends step 0;
     * each later step is sent from MSG_DATA_READY after the previous reply is accepted.
     */
    private void startSyncRound() {
        responseReceived = false;
        syncStep = 0;
        handler.postDelayed(syncTimeoutTask, 3000);
        sendNextCommand();
    }

    /**
     * Sends the command for syncStep and then increments it, so the counter always points at the
     * command whose reply is awaited next. When a reply arrives with syncStep at 6, the setup
     * phase is finished and the history transfer begins.
     */
    private void sendNextCommand() {
        String sendString;
        if (syncStep < 6) {
            switch (syncStep) {
                case 0:
                    // Height is parsed, rounded and zero-padded to three digits: "172.6" becomes
                    // HEIGHT=173 and "65" becomes HEIGHT=065; an empty or non-numeric height
                    // throws NumberFormatException.
                    int height = Math.round(Float.parseFloat(app.getShareHeight()));
                    sendString = "HEIGHT=" + String.format("%03d", height);
                    connector.writeSimpleValue(sendString);
                    break;
                case 1:
                    // Bands whose name contains "F2" get a 14-digit timestamp with ",1000"
                    // appended; other bands get a 12-digit minute timestamp.
                    if (bluetoothDevice.getName().contains("F2")) {
                        sendString = fullDateFormat.format(new Date()) + ",1000";
                        connector.writeSimpleValue("DT=" + sendString);
                    } else {
                        connector.writeSimpleValue("DT=" + shortDateFormat.format(new Date()));
                    }
                    break;
                case 2:
                    // A weight of "0" or "" falls back to 60; otherwise "72.4" becomes WEIGHT=072.
                    int weight = Math.round(Float.parseFloat((app.getWeight().equals("0") || app.
                            getWeight().equals("")) ? "60" : app.getWeight()));
                    sendString = "WEIGHT=" + String.format("%03d", weight);
                    connector.writeSimpleValue(sendString);
                    break;
                case 3:
                    // A goal of "8000" is sent as 08000; with no goal no command goes out, so
                    // MSG_DATA_READY is posted directly to keep the sequence moving.
                    if (!"".equals(stepGoal)) {
                        connector.setDestination(String.format("%05d", Integer.parseInt(stepGoal)));
                    } else {
                        handler.sendEmptyMessage(MSG_DATA_READY);
                    }
                    break;
                case 4:
                    connector.queryVersion();
                    break;
                case 5:
                    connector.queryPace();
                    break;
                default:
                    break;
            }
            syncStep += 1;
        } else {
            // finishSync starts the history transfer; syncStep is reset so a later setup round
            // starts at step 0.
            finishSync();
            syncStep = 0;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CONNECTING:
                    // Scanning is stopped before connecting so later matches cannot trigger
                    // further connection attempts.
                    if (scanner != null) {
                        setScanning(false);
                    }
                    if (bluetoothDevice != null) {
                        Log.e(TAG, "handleMessage: " + bluetoothDevice.getName());
                        if (connector != null && dataCallback != null) {
                            connector.connect(bluetoothDevice, dataCallback);
                        }
                    }
                    statusView.setText("正在连接...");
                    break;
                case MSG_BIND:
                    // With no stored address the band is bonded after 1.5 s; with one, the setup
                    // round starts after 1.5 s. Both delays are removed by stopAll if the session
                    // ends first.
                    if (deviceAddress == null || deviceAddress.equals("")) {
                        statusView.setText("绑定手环...");
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (connector != null) {
                                    connector.bond();
                                }
                            }
                        }, 1500);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (connector != null) {
                                    startSyncRound();
                                }
                            }
                        }, 1500);
                    }
                    break;
                case MSG_BOUND:// 手环已绑定
                    // Storing the address makes later scans connect only to this band.
                    app.setFitbandAddress(bluetoothDevice.getAddress());
                    if (connector != null) {
                        connector.confirmBond();
                    }
                    startSyncRound();
                    break;
                case MSG_SYNC_PROGRESS:
                    statusView.setText("正在同步手环数据..." + progress + "%");
                    // Both conditions are needed: progress alone reaches 100 on the last packet,
                    // and the upload must not start from earlier progress updates.
                    if (dataComplete && progress == 100) {
                        uploadToServer();
                    }
                    break;
                case MSG_DISCONNECTED:
                    statusView.setText("蓝牙已断开，请重新连接！");
                    actionBar.setProgressBarVisibility(false);
                    break;
                case MSG_DATA_READY:
                    sendNextCommand();
                    break;
                case MSG_FAILED:
                    // stopAll removes every queued message and runnable, including the timeouts
                    // and delayed bond or sync tasks, and disconnects the band.
                    statusView.setText(message.obj.toString());
                    actionBar.setProgressBarVisibility(false);
                    listener.onMessage("连接失效，请重启蓝牙!");
                    stopAll();
                    break;
                case MSG_UPLOAD_FAILED:
                    statusView.setText(message.obj.toString());
                    actionBar.setProgressBarVisibility(false);
                    break;
                case MSG_SYNC_START:
                    statusView.setText(message.obj.toString());
                    actionBar.setProgressBarVisibility(true);
                    break;
                case MSG_INFO:
                    statusView.setText(message.obj.toString());
                    break;
                case MSG_DONE:
                    // Posted after every response from the wristband endpoint, whether or not it
                    // reports success.
                    actionBar.setProgressBarVisibility(false);
                    break;
                case MSG_NOT_FOUND:
                    statusView.setText(message.obj.toString());
                    break;
            }
        }
    };

    /**
     * 完成数据同步
     */
    private void finishSync() {
        // The history transfer begins by clearing all collected data and sending DATA=0.
        resetSyncState();
    }

    /**
     * 重置手环数据发送所需数据状态已进行数据循环发送
     */
    private void resetSyncState() {
        // Clears every record list and the receive buffer, then starts a new transfer: the start
        // message, the connect watchdog and a DATA=0 request. It also runs after a successful
        // local insert in buildUploadPayload, which sends a fresh DATA=0 request to the band.
        dataComplete = false;
        headerReceived = false;
        progress = 0;
        pulseJson = null;
        // Emptying sessions makes the next request number 0.
        sessions.clear();
        norSportRecords.clear();
        sleepRecords.clear();
        actRecords.clear();
        heartRateRecords.clear();
        fullDayHeartRates.clear();
        recvBuffer.delete(0, recvBuffer.length());
        Message message = handler.obtainMessage();
        message.what = MSG_SYNC_START;
        message.obj = "正在同步手环数据...";
        handler.sendMessage(message);
        handler.post(connectTimeoutTask);
        sendDataInstruction();
    }

    /**
     * 发送数据校验
     */
    private void sendDataInstruction() {
        // The request is numbered by how many requests came before: DATA=0, then DATA=1 and so on.
        // The session is added before sending so the header parser finds it as the last entry, and
        // lastSendTime is refreshed for the watchdog.
        Response session = new Response();
        session.message = "DATA=" + sessions.size();
        sessions.add(session);
        lastSendTime = System.currentTimeMillis();
        connector.readValue(session.message);
        DebugLog.logLongError(TAG, "sendNewInstruction: " + session.message);
    }

    /**
     * 接收手环返回数据进行处理及校验
     *
     * @param response 手环返回的十六进制数据
     */
    private synchronized void acceptDeviceData(String response) {
        // Input is normalized to packed uppercase hex and appended. A buffer ending in 0D0A while
        // no header is pending is a header; once a header is in, a buffer of at least 240
        // characters and exactly packetLength characters is a packet. A buffer that grows past
        // packetLength, once it is at least 240 long, is discarded; for example, with packetLength
        // 240, a buffer of 230 that receives 20 more characters reaches 250 and is dropped.
        DebugLog.logLongError(TAG, "FitBandacceptDeviceData: " + response);
        recvBuffer.append(response.replace(" ", "").toUpperCase());
        if (!headerReceived && recvBuffer.length() > 2 && recvBuffer.toString().endsWith("0D0A")) {
            // The trailing 0D0A, four hex characters, is removed before decoding.
            StringBuffer param = new StringBuffer().append(recvBuffer.substring(0, recvBuffer.length() - 4));
            recvBuffer.delete(0, recvBuffer.length());
            parseDeviceHeader(param.toString());
            headerReceived = true;
        } else if (headerReceived && recvBuffer.length() >= 240 && recvBuffer.length() == packetLength) {
            StringBuffer param = new StringBuffer().append(recvBuffer.substring(0, recvBuffer.length()));
            recvBuffer.delete(0, recvBuffer.length());
            parseRecords(param.toString());
            headerReceived = false;
        } else if (recvBuffer.length() >= 240 && recvBuffer.length() > packetLength) {
            recvBuffer.delete(0, recvBuffer.length());
        }
    }

    /**
     * 解析检验手环返回数据
     *
     * @param response 数据包头部的十六进制数据
     *
     */
    private synchronized void parseDeviceHeader(String response) {
        boolean allDay = false;
        // The header is hex for ASCII text; its comma and colon separated fields are read from
        // index 1, and field 0 is ignored.
        String str = new String(hexToBytes(response));
        // Text containing either all-zero pattern means the band has nothing more to send; text
        // without a comma is an unusable header.
        if (!str.contains("0,000,000,000") && !str.contains("0,000,120,000,000") && str.contains(",")) {
            if (str.contains("\r")) {
                str = str.substring(0, str.indexOf("\r"));
            }
            DebugLog.logLongError(TAG, "sendDataToDevice: " + str);
            // For example, with seven parts such as P,1,0,2,5,3F,0 the session gets type 1, error
            // code 0, packet 2 of 5, check code 0x3F, end flag false, and success true because the
            // error code is 0.
            String arr[] = str.split("[,:]");
            if (arr.length == 7) {
                // Seven fields select 288-character packets; eight fields add a step standard at
                // index 3, shift the later fields by one and select 240-character packets.
                packetLength = 288;
                sessions.get(sessions.size() - 1).status.type = Integer.parseInt(arr[1]);// 握手类型type
                sessions.get(sessions.size() - 1).status.errorCode = Integer.parseInt(arr[2]);// 是否出错
                sessions.get(sessions.size() - 1).status.packetIndex = Integer.parseInt(arr[3]);// 当前包索引
                sessions.get(sessions.size() - 1).status.packetCount = Integer.parseInt(arr[4]);
                // Only the first byte of the decoded check field is kept.
                sessions.get(sessions.size() - 1).status.checkCode = hexToBytes(arr[5])[0];
                sessions.get(sessions.size() - 1).status.endFlag = arr[6].equals("0") ? false : true;
                sessions.get(sessions.size() - 1).status.valid = true;
                if (sessions.get(sessions.size() - 1).status.errorCode == 0) {
                    sessions.get(sessions.size() - 1).success = true;
                } else {
                    sessions.get(sessions.size() - 1).success = false;
                }
            } else if (arr.length == 8) {
                packetLength = 240;
                sessions.get(sessions.size() - 1).status.type = Integer.parseInt(arr[1]);// 握手类型type
                sessions.get(sessions.size() - 1).status.errorCode = Integer.parseInt(arr[2]);// 是否出错
                sessions.get(sessions.size() - 1).status.stepStandard = Integer.parseInt(arr[3]);
                sessions.get(sessions.size() - 1).status.packetIndex = Integer.parseInt(arr[4]);// 当前包索引
                sessions.get(sessions.size() - 1).status.packetCount = Integer.parseInt(arr[5]);
                sessions.get(sessions.size() - 1).status.checkCode = hexToBytes(arr[6])[0];
                sessions.get(sessions.size() - 1).status.endFlag = arr[7].equals("0") ? false : true;
                sessions.get(sessions.size() - 1).status.valid = true;
                if (sessions.get(sessions.size() - 1).status.errorCode == 0) {
                    sessions.get(sessions.size() - 1).success = true;
                } else {
                    sessions.get(sessions.size() - 1).success = false;
                }

            } else {
                // Any other field count marks the current session failed and invalid without
                // changing packetLength.
                sessions.get(sessions.size() - 1).success = false;
                sessions.get(sessions.size() - 1).status.valid = false;
            }
        } else {
            // 同步完成
            if (str.contains("0,000,000,000") || str.contains("0,000,120,000,000")) {
                // The end pattern completes the transfer at once: progress 100 and dataComplete
                // together start the upload through MSG_SYNC_PROGRESS.
                allDay = true;
            }
            if (allDay) {
                progress = 100;
                dataComplete = true;
                sessions.get(sessions.size() - 1).status.valid = true;
                sessions.get(sessions.size() - 1).success = true;
                Message message = handler.obtainMessage();
                message.what = MSG_SYNC_PROGRESS;
                message.obj = progress;
                handler.sendMessage(message);
            } else if (sessions.size() > 0) {
                sessions.get(sessions.size() - 1).success = false;
                sessions.get(sessions.size() - 1).status.valid = false;
            }

        }
    }

    /**
     * 整理手环数据并计算分包进度,发送下一包数据
     * <p/>
     * 每条记录: 前4字节中高2位为记录类型, 低30位为自2010-01-01起的秒数;
     * 之后2字节为data1, 睡眠记录(类型1)再有2字节data2; 全为FF的记录跳过
     *
     * @param response 数据
     */
    public synchronized void parseRecords(String response) {
        // Records are taken from the front of a copy until it is empty, 12 hex characters each for
        // non-sleep sessions and 16 for sleep sessions, whose extra 2 bytes become data2. A packet
        // whose length is not a multiple of the record size makes substring throw.
        StringBuffer his;
        his = new StringBuffer(response);
        while (his.length() > 0) {
            String substring = "";
            BackData pedometerBean = new BackData();
            if (his.length() > 0 && sessions.get(sessions.size() - 1).status.type != 1) {
                pedometerBean.data3 = his.substring(0, 12);
                substring = his.substring(0, 12);
                his.delete(0, 12);
            } else if (his.length() > 0) {
                pedometerBean.data3 = his.substring(0, 16);
                substring = his.substring(0, 16);
                his.delete(0, 16);
            }
            long type = 0;
            int count = 0;
            // Records made only of FF bytes are empty slots and are skipped.
            for (int i = 0; i < substring.length() / 2; i++) {
                if (substring.substring(i * 2, (i + 1) * 2).equals("FF")) {
                    count++;
                }
            }
            if (count == substring.length() / 2) {
                continue;
            }
            // The top two bits of the first byte give the record's own type, which differs from
            // the session type used below to pick the list; for example, a first byte of 0x40
            // gives type 1.
            pedometerBean.type = (Integer.parseInt(substring.substring(0, 2), 16) >> 6) & 0x03;
            // The low 30 bits count seconds since the base instant in formatTime; for example,
            // 4000003C masks to 0x3C, which is 60 seconds after the base, and a following 0064
            // gives data1 100.
            type = Long.parseLong(substring.substring(0, 8), 16) & 0x3FFFFFFF;
            // The session type picks the time format: types 0 and 1 get 14 digits with seconds,
            // and other types get 12 digits.
            pedometerBean.dateTime = formatTime((int) type, sessions.get(sessions.size() - 1).status.type);
            pedometerBean.data1 = Integer.parseInt(substring.substring(8, 12), 16);
            DebugLog.logLongError(TAG, "---getDataFromDeivce: type -->" + sessions.get(sessions.size() - 1).status.type + "   dataTime-->" + pedometerBean.dateTime + "  data1-->" + pedometerBean.data1);
            // Records are sorted by session type; a session type outside 0 to 4 is parsed and then
            // dropped.
            switch (sessions.get(sessions.size() - 1).status.type) {
                case 0:
                    norSportRecords.add(pedometerBean);
                    break;
                case 1:
                    pedometerBean.data2 = Integer.parseInt(substring.substring(12, 16), 16);
                    sleepRecords.add(pedometerBean);
                    break;
                case 2:
                    DebugLog.logLongError(TAG, "getDataFromDeivce-Act: type -->" + sessions.get(sessions.size() - 1).status.type + "   dataTime-->" + pedometerBean.dateTime + "  data1-->" + pedometerBean.data1);
                    actRecords.add(pedometerBean);
                    break;
                case 3:
                    DebugLog.logLongError(TAG, "getDataFromDeivce-HeartRate: type -->" + sessions.get(sessions.size() - 1).status.type + "   dataTime-->" + pedometerBean.dateTime + "  data1-->" + pedometerBean.data1);
                    heartRateRecords.add(pedometerBean);
                    break;
                case 4:
                    // 全天心率
                    fullDayHeartRates.add(pedometerBean);
                    DebugLog.logLongError(TAG, "getDataFromDeivce: type -->" + sessions.get(sessions.size() - 1).status.type + "   dataTime-->" + pedometerBean.dateTime + "  data1-->" + pedometerBean.data1);
                    break;
            }
        }
        if (sessions.size() > 0) {
            int current = sessions.get(sessions.size() - 1).status.packetIndex;// 当前包索引
            int total = sessions.get(sessions.size() - 1).status.packetCount;
            // Packet indexes start at 0: index 2 of 5 gives progress 40 and requests the next
            // packet, while index 4 of 5 is the last and completes the transfer.
            if (current < total - 1) {
                progress = (int) (current / (total + 0.0) * 100);
                sendDataInstruction();
            } else {
                dataComplete = true;// 数据已收齐
                progress = 100;
            }
            // The progress update is posted after the next request has been sent, so its handling
            // sees the new progress value.
            Message message = handler.obtainMessage();
            message.what = MSG_SYNC_PROGRESS;
            message.obj = progress;
            handler.sendMessage(message);
        }
    }

    /**
     * 上传数据至系统
     */
    private void uploadToServer() {
        // Sends the grouped records to the sleep-analysis endpoint and passes its decoded reply to
        // parseServerResponse. An error or empty reply still uploads steps with no sleep data, and
        // an empty request, produced by a JSON error, skips the analysis and uploads directly.
        // Without a network only a message is shown, and the collected lists are left as they are.
        String rqData = buildRequestJson();
        DebugLog.logLongError(TAG, "connectToFitbandServer: " + rqData + "---end");
        if (!TextUtils.isEmpty(rqData)) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("sysdata", "{'protocolType': '90','appVer': 'V1.1.0','deviceVer': 'v1.2.0','blueVer': 'v2.0.0','deviceId': '863500000000000','mobileType': 'ds928','systemVer': 'Android4.2','systemLang': 'zh','sendDate': '2014-12-19 01:47:11'}");
                    // The request body is encoded with CloudCodec and the reply is decoded with
                    // it, so both must follow the same encoding.
                    params.put("rqdata", CloudCodec.encode(rqData));
                    // The base URL comes from the health.server system property, with a built-in
                    // fallback.
                    OkHttpUtils.postString().url(System.getProperty("health.server", "http://203.0.113.10:7999") + "/Service/companyDatas/sleepAnalyse").
                            mediaType(MediaType.parse("application/json; charset=utf-8")).content(params.toString()).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            actionBar.setProgressBarVisibility(false);
                            DebugLog.logLongError(TAG, "onError:============ ");
                            DebugLog.logLongError(TAG, "提交服务器失败，请重试！");
                            uploadSleepAndSteps(new ArrayList<SleepEntity>());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        public void handleResponse(String response, int id) {
                            DebugLog.logLongError(TAG, "response:============ " + response);
                            if (response == null || response.equals("")) {
                                actionBar.setProgressBarVisibility(false);
                                DebugLog.logLongError(TAG, "提交服务器失败，请重试！");
                                uploadSleepAndSteps(new ArrayList<SleepEntity>());
                                return;
                            }
                            try {
                                // A date parse failure in parseServerResponse is logged here, and
                                // nothing is uploaded for that session.
                                parseServerResponse(CloudCodec.decode(response));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    actionBar.setProgressBarVisibility(false);
                    ToastUtil.showToast(activity, "提交服务器失败，请重试！");
                }
            } else {
                actionBar.setProgressBarVisibility(false);
                Message message = handler.obtainMessage();
                message.what = MSG_INFO;
                message.obj = "请检查网络连接！";
                handler.sendMessage(message);
                ToastUtil.showToast(activity, "请检查网络连接！");
            }
        } else {
            uploadSleepAndSteps(new ArrayList<SleepEntity>());
            Message message = handler.obtainMessage();
            message.what = MSG_INFO;
            message.obj = "数据正在上传...";
            handler.sendMessage(message);
        }
    }

    /**
     * 将睡眠心率及活动记录组装为rqdata
     *
     * @return rqdata的JSON字符串, 出错时为空串
     */
    private String buildRequestJson() {
        String params = "";
        try {
            JSONObject object = new JSONObject();
            object.put("username", "test");
            object.put("passwd", "test");
            JSONArray rqDataArr = new JSONArray();
            JSONObject rqdata = new JSONObject();
            JSONArray heartRates = new JSONArray();
            JSONArray acts = new JSONArray();
            if (heartRateRecords.size() > 0 || !bluetoothDevice.getName().contains("F2")) {
                Log.e(TAG, "decodeRqdata: F1手环有睡眠心率---" + heartRateRecords.size());
                for (int i = 0; i < heartRateRecords.size(); i++) {
                    BackData heartRateBean = heartRateRecords.get(i);
                    int type = heartRateBean.type;
                    if (heartRateBean.data1 != 0) {
                        JSONObject hrObject = new JSONObject();
                        hrObject.put("gt", heartRateBean.dateTime);
                        hrObject.put("gv", heartRateBean.data1);
                        heartRates.put(hrObject);
                    }
                    if (type == 3) {
                        rqdata.put("gtime", heartRateBean.dateTime);
                        String dateTime = heartRateBean.dateTime;
                        Iterator<BackData> iterator = actRecords.iterator();
                        while (iterator.hasNext()) {
                            BackData ac = iterator.next();
                            if (ac.data1 != 0) {
                                JSONObject actObject = new JSONObject();
                                actObject.put("gt", ac.dateTime);
                                actObject.put("gv", ac.data1);
                                acts.put(actObject);
                            }
                            iterator.remove();
                            // If no activity record matches, the collected acts are never attached
                            // and carry over into the next group's array.
                            if (ac.dateTime.equals(dateTime) && ac.type == 3) {
                                rqdata.put("acts", acts);
                                acts = new JSONArray();
                                break;
                            }
                        }
                        rqdata.put("heartRates", heartRates);
                        rqDataArr.put(rqdata);
                        rqdata = new JSONObject();
                        heartRates = new JSONArray();
                    }
                }
            } else {// F2手环数据处理
                Log.e(TAG, "decodeRqdata: F2手环没有睡眠心率");
                // For example, record types 0,0,3,0,3 with distinct times: at i=2 the first three
                // records are removed into one group, i is reset so the scan restarts on the
                // remaining 0,3, and at i=1 those two form the second group.
                for (int i = 0; i < actRecords.size(); i++) {
                    BackData ac = actRecords.get(i);
                    if (ac.type == 3) {
                        rqdata.put("gtime", ac.dateTime);
                        String dateTime = ac.dateTime;
                        Iterator<BackData> iterator = actRecords.iterator();
                        while (iterator.hasNext()) {
                            BackData acts1 = iterator.next();
                            if (acts1.data1 != 0) {
                                JSONObject actObject = new JSONObject();
                                actObject.put("gt", acts1.dateTime);
                                actObject.put("gv", acts1.data1);
                                acts.put(actObject);
                            }
                            iterator.remove();
                            if (acts1.dateTime.equals(dateTime) && acts1.type == 3) {
                                rqdata.put("acts", acts);
                                acts = new JSONArray();
                                break;
                            }
                        }
                        rqdata.put("heartRates", heartRates);
                        rqDataArr.put(rqdata);
                        rqdata = new JSONObject();
                        heartRates = new JSONArray();
                        // The loop's i++ turns -1 into 0, restarting the scan on the shortened
                        // list.
                        i = -1;// 已处理的记录已移除, 从头继续
                    }
                }
            }
            // Kept for the pulse column of the stored row in buildUploadPayload.
            pulseJson = rqDataArr;
            object.put("baseSleep", rqDataArr);
            params = object.toString();
        } catch (JSONException ex) {
            // On a JSON error the empty string is returned, which makes uploadToServer skip the
            // analysis request.
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Adds value seconds to a fixed base instant in the default time zone; for example, 3600 gives
     * one hour past the base. Types 0 and 1 are formatted with seconds and other types to the
     * minute, which sets the digit count of dateTime strings that are compared or sliced later.
     */
    private static String formatTime(int value, int type) {
        Calendar d = Calendar.getInstance();
        d.set(Calendar.YEAR, 2010);
        d.set(Calendar.MONTH, 0);
        d.set(Calendar.DAY_OF_MONTH, 1);
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.add(Calendar.SECOND, value);
        String dateValue = "";
        if (type == 0 || type == 1)
            dateValue = new SimpleDateFormat("yyyyMMddHHmmss").format(d.getTime());
        else dateValue = new SimpleDateFormat("yyyyMMddHHmm").format(d.getTime());
        return dateValue;
    }

    /**
     * Uppercase hex only: a character outside 0-9A-F yields -1 for its nibble, and an odd final
     * character is dropped; "3F" gives 3*16+15 = 63.
     */
    private static byte[] hexToBytes(String str) {
        char[] cArr = str.toCharArray();
        byte[] bArr = new byte[(str.length() / 2)];
        for (int i = 0; i < bArr.length; i++) {
            bArr[i] = (byte) (((byte) "0123456789ABCDEF".indexOf(cArr[i * 2])) * 16 + ((byte) "0123456789ABCDEF".indexOf(cArr[(i * 2) + 1])));
        }
        return bArr;
    }

    /**
     * 解析返回的数据
     *
     * @param response 解码后的服务器返回数据
     * @throws ParseException
     */
    private void parseServerResponse(String response) throws ParseException {
        try {
            DebugLog.logLongError(TAG, "decodeReturnParams: -- decode : " + response);
            JSONObject responseObject = new JSONObject(response);
            String errorCode = responseObject.getString("stateCode");
            String strMsg = responseObject.getString("msg");
            DebugLog.logLongError(TAG, "decodeReturnParams: " + errorCode + "--" +
                    strMsg);
            if ("003".equals(errorCode)) {
                ToastUtil.showToast(activity, strMsg);

                Message message = handler.obtainMessage();
                message.what = MSG_UPLOAD_FAILED;
                message.obj = strMsg;
                handler.sendMessage(message);
            } else if (errorCode.equals("002")) {
                uploadSleepAndSteps(new ArrayList<SleepEntity>());
                Message message = handler.obtainMessage();
                message.what = MSG_INFO;
                message.obj = "数据正在上传...";
                handler.sendMessage(message);
            } else {
                // 睡眠数据
                JSONArray jsonArray = responseObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<SleepRecord> sleepRecords = new ArrayList<>();
                    // 1.解析成功后，解析sleepState睡眠状态
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SleepRecord sr = new SleepRecord();
                        // The three fields kept on the instance end up holding the last record's
                        // values, which buildUploadPayload uses as the sleep window for heart
                        // rates.
                        sleepStartTime = jsonArray.getJSONObject(i).getString("sleepTime");
                        sleepDate = jsonArray.getJSONObject(i).getString("gdate");
                        int sleepMinutes = jsonArray.getJSONObject(i).getInt("gtime");
                        wakeupTime = jsonArray.getJSONObject(i).getString("wakeupTime");
                        int wakeupNumbers = jsonArray.getJSONObject(i).getInt("wakeup");
                        float sleepQC = (float) jsonArray.getJSONObject(i).getDouble("quantity");
                        sr.setSleepTime(sleepStartTime);
                        sr.setGdate(sleepDate);
                        sr.setGtime(sleepMinutes);
                        sr.setWakeupTime(wakeupTime);
                        sr.setWakeup(wakeupNumbers);
                        sr.setQuantity(sleepQC);
                        // 睡眠状态数组
                        JSONArray sleepState = jsonArray.getJSONObject(i).getJSONArray("sleepState");
                        List<StateRecord> stateRecords = new ArrayList<>();// 睡眠状态集合
                        // 睡眠状态数组循环
                        for (int j = 0; j < sleepState.length(); j++) {
                            StateRecord stateRecord = new StateRecord();
                            String stateCode = sleepState.getJSONObject(j).getString("stateCode");
                            String startTime = sleepState.getJSONObject(j).getString("startTime");
                            String endTime = sleepState.getJSONObject(j).getString("endTime");
                            stateRecord.setStateCode(stateCode);
                            stateRecord.setStartTime(startTime);
                            stateRecord.setEndTime(endTime);
                            stateRecords.add(stateRecord);
                        }
                        sr.setStates(stateRecords);
                        sleepRecords.add(sr);
                    }

                    // 2.将状态解析后得到的数据统计为睡眠数据并上传服务器
                    List<SleepEntity> sleepEntities = new ArrayList<>();// 睡眠数据集合
                    for (int i = 0; i < sleepRecords.size(); i++) {
                        int sleepMinutes = sleepRecords.get(i).getGtime();
                        int wakeupTimes = sleepRecords.get(i).getWakeup();
                        float sleepQuality = sleepRecords.get(i).getQuantity();
                        String gDate = sleepRecords.get(i).getGdate();
                        String sleepTime = sleepRecords.get(i).getSleepTime();
                        String wakeTime = sleepRecords.get(i).getWakeupTime();
                        /**
                         * 睡眠状态
                         * 0 醒来
                         * 1 做梦
                         * 2 浅睡
                         * 3 深睡
                         * 4 入睡
                         */
                        int tired = 0, dream = 0, lightSleep = 0, softSleep = 0, enterSleep = 0;
                        List<StateRecord> lstStateRecord = sleepRecords.get(i).getStates();
                        for (int j = 0; j < lstStateRecord.size(); j++) {
                            StateRecord sleepState = lstStateRecord.get(j);
                            // Start and end times must be 12-digit minute strings; a mismatch
                            // throws ParseException out of this method, so nothing is uploaded.
                            Date tempStartTime = shortDateFormat.parse(sleepState.getStartTime());
                            Date tempEndTime = shortDateFormat.parse(sleepState.getEndTime());
                            // The difference in milliseconds is turned into whole minutes: times
                            // 30 minutes apart give 1800000 ms, which becomes 30.
                            int temp = (int) (tempEndTime.getTime() - tempStartTime.getTime());
                            temp = temp / 1000 / 60;
                            // Codes outside 0 to 4 are ignored; code 3 totals are stored as deep
                            // sleep time.
                            if ("0".equals(sleepState.getStateCode())) {
                                tired += temp;
                            } else if ("1".equals(sleepState.getStateCode())) {
                                dream += temp;
                            } else if ("2".equals(sleepState.getStateCode())) {
                                lightSleep += temp;
                            } else if ("3".equals(sleepState.getStateCode())) {
                                softSleep += temp;
                            } else if ("4".equals(sleepState.getStateCode())) {
                                enterSleep += temp;
                            }
                        }
                        DebugLog.logError(
                                "睡眠时长：" + sleepMinutes + "分，醒来次数：" + wakeupTimes + "，质量分： " + sleepQuality + "，醒来：" + tired + "分，\r\n做梦：" + dream +
                                        "分，浅睡：" + lightSleep + "分，深睡：" + softSleep + "分，入睡：" + enterSleep + "分");


                        SleepEntity sleepEntity = new SleepEntity();
                        sleepEntity.setGdate(gDate);
                        sleepEntity.setGtime(sleepMinutes);
                        sleepEntity.setSleepTime(sleepTime);
                        sleepEntity.setWakeupTime(wakeTime);
                        sleepEntity.setWakeup(wakeupTimes);
                        sleepEntity.setQuantity(sleepQuality);
                        sleepEntity.setAwakeTime(tired);// 醒来时间
                        sleepEntity.setDreamTime(dream);// 做梦时间
                        sleepEntity.setLightSleepTime(lightSleep);// 浅睡时长
                        sleepEntity.setDeepSleepTime(softSleep);// 深睡时长
                        sleepEntity.setFallAsleepTime(enterSleep);// 入睡时间
                        sleepEntity.setTime(DateUtils2.getCurrentTime());

                        sleepEntities.add(sleepEntity);
                    }
                    // Only entities built from this response are passed in; earlier sleep results
                    // reach the upload through the stored rows merged in buildUploadPayload.
                    uploadSleepAndSteps(sleepEntities);
                    Message message = handler.obtainMessage();
                    message.what = MSG_INFO;
                    message.obj = "数据正在上传...";
                    handler.sendMessage(message);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 上传计步睡眠数据
     *
     * @param sleepEntities 睡眠数据
     */
    private void uploadSleepAndSteps(List<SleepEntity> sleepEntities) {
        // buildUploadPayload stores this session in the database and merges every stored row, so
        // the data sent includes rows left from earlier failed uploads.
        DebugLog.logLongError(TAG, "sendStepsAndSleepDataToServer: " + sleepEntities.toString());
        String dataJson = buildUploadPayload(sleepEntities);
        DebugLog.logLongError(TAG, "Fitband手环上传服务器数据: " + dataJson + "\r\n实时步数:" + realTimeSteps);
        // 上传服务器
        PostFormBuilder httpPost;
        // The model field is F2 when the band name contains "F2" and F1 otherwise; realTimeSteps
        // is added only when not offline.
        if (bluetoothDevice.getName().contains("F2")) {
            httpPost = offline ? HttpUtils.post("/device/wristband").addParams("userId", userId).addParams("model", "F2").addParams("data", dataJson).addParams("version", firmwareVersion) :
                    HttpUtils.post("/device/wristband").addParams("userId", userId).addParams("model", "F2").addParams("realTimeSteps", realTimeSteps).addParams("data", dataJson).addParams("version", firmwareVersion);
        } else {
            httpPost = offline ? HttpUtils.post("/device/wristband").addParams("userId", userId).addParams("model", "F1").addParams("data", dataJson).addParams("version", firmwareVersion) :
                    HttpUtils.post("/device/wristband").addParams("userId", userId).addParams("model", "F1").addParams("realTimeSteps", realTimeSteps).addParams("data", dataJson).addParams("version", firmwareVersion);
        }
        httpPost.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error leaves the stored rows in place, so they are sent again with the
                // next successful session.
                ToastUtil.showToast(activity, "手环数据上传失败！");
                DebugLog.logLongError(TAG, "onError: " + e.getMessage());
                Message message = handler.obtainMessage();
                message.what = MSG_UPLOAD_FAILED;
                message.obj = "数据上传失败";
                handler.sendMessage(message);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                listener.onMessage("读取数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            public void handleResponse(String response, int id) {
                DebugLog.logDebugWithTag("sendStepsAndSleepDataToServer+Response--", response);
                // Only code 200 counts as success; it hands the detail to the listener and deletes
                // every stored row, and any other code shows the server's description.
                BaseEntity<EveryDayEntity> baseEntity = HttpUtils.parse(response, new TypeToken<BaseEntity<EveryDayEntity>>() {
                }.getType());
                if (baseEntity != null) {
                    if ("200".equals(baseEntity.getCode())) {
                        if (activity != null && !activity.isFinishing()) {
                            listener.onSleepResult(baseEntity.getDetail());
                        }
                        // 删除上传的手环数据
                        dbManager.DelTableAllData("FITBAND_TABLE");
                        DebugLog.logError("完毕！");
                    } else {
                        ToastUtil.showToast(activity, baseEntity.getDescription());
                        Message message = handler.obtainMessage();
                        message.what = MSG_INFO;
                        message.obj = baseEntity.getDescription();
                        handler.sendMessage(message);
                        if (activity != null && !activity.isFinishing()) {
                            listener.onMessage(baseEntity.getDescription());
                        }
                    }
                }
                // Posted for every response, including one that cannot be parsed, so the progress
                // bar is hidden in each case.
                Message message = handler.obtainMessage();
                message.what = MSG_DONE;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * 初始化上传服务器数据
     *
     * @param sleepEntities 睡眠数据
     * @return 上传服务器的JSON数据
     */
    private String buildUploadPayload(List<SleepEntity> sleepEntities) {
        List<SportEntity> sportEntities = new ArrayList<>();// 运动数据
        SportEntity sportEntity = new SportEntity();
        int steps = 0;
        String baseDateTime = "";// 获取基本日期
        // Step records are summed per day by the first 8 digits of dateTime, flushing a total when
        // the day changes and at the last record; for example, days A, A, B with steps 10, 20 and
        // 5 give A:30 and B:5. A day that reappears after another day produces a second entry.
        for (int i = 0; i < norSportRecords.size(); i++) {
            String dateTime = norSportRecords.get(i).dateTime.substring(0, 8);
            DebugLog.logLongError(TAG, "dateTime--> " + dateTime + "-- baseDateTime" + baseDateTime);
            if (!baseDateTime.equals(dateTime)) {
                if (!baseDateTime.equals("")) {
                    sportEntity.setDateTime(baseDateTime);
                    sportEntity.setSteps(steps);
                    sportEntity.setTime(DateUtils2.getCurrentTime());
                    sportEntities.add(sportEntity);
                }
                sportEntity = new SportEntity();
                baseDateTime = dateTime;
                steps = 0;
            }
            steps += norSportRecords.get(i).data1;
            DebugLog.logLongError(TAG, "his_norsport.size() - 1 = " + (norSportRecords.size() - 1) + " <---> i = " + i);
            if (i == norSportRecords.size() - 1) {
                sportEntity.setDateTime(baseDateTime);
                sportEntity.setSteps(steps);
                sportEntity.setTime(DateUtils2.getCurrentTime());
                sportEntities.add(sportEntity);
            }
        }
        Gson gson = new Gson();
        FitbandTableItem tableItem = new FitbandTableItem();
        tableItem.setSleep(gson.toJson(sleepEntities));
        tableItem.setSport(gson.toJson(sportEntities));
        // Stored as an empty string when no baseSleep groups were built.
        tableItem.setPulse(pulseJson != null && pulseJson.length() > 0 ? pulseJson.toString() : "");

        // Copied before the insert because resetSyncState, which runs after a successful insert,
        // clears fullDayHeartRates.
        List<BackData> dayHeartRates = new ArrayList<>(fullDayHeartRates);
        // 插入本地数据库
        long rowId = dbManager.InsertFitbandTableItem(tableItem);
        // Only an insert result other than -1 resets the state and sends DATA=0 to the band again.
        if (rowId != -1) {
            resetSyncState();
        }

        // Every stored row is merged, including rows from earlier sessions that were never
        // confirmed by the server.
        List<FitbandTableItem> itemList = dbManager.GetFitbandListData();// 所有的手环同步数据

        List<SportEntity> sportEntityAll = new ArrayList<>();
        List<SleepEntity> sleepEntityAll = new ArrayList<>();
        List<PulseSleepEntity> pulseSleepEntityAll = new ArrayList<>();
        for (FitbandTableItem item : itemList) {
            List<SportEntity> sportEntities1 = gson.fromJson(item.getSport(), new
                    TypeToken<List<SportEntity>>() {
                    }.getType());
            List<SleepEntity> sleepEntities1 = gson.fromJson(item.getSleep(), new TypeToken<List<SleepEntity>>() {
            }.getType());
            List<PulseSleepEntity> pulseSleepEntities = gson.fromJson(item.getPulse(), new
                    TypeToken<List<PulseSleepEntity>>() {
                    }.getType());
            if (sportEntities1 != null) {
                sportEntityAll.addAll(sportEntities1);
            }
            if (sleepEntities1 != null) {
                sleepEntityAll.addAll(sleepEntities1);
            }
            if (pulseSleepEntities != null) {
                // Stored pulse groups are merged only when the current band's name does not
                // contain "F2".
                if (!bluetoothDevice.getName().contains("F2"))
                    pulseSleepEntityAll.addAll(pulseSleepEntities);
            }
        }
        DebugLog.logDebugWithTag(TAG, "extractSportDatas: sleepTime-->" + sleepStartTime + "  wakeupTime--> " + wakeupTime);
        List<PulseEntity> fullPulseEntities = new ArrayList<>();
        List<PulseEntity> pulseEntities1 = new ArrayList<>();
        PulseSleepEntity pulseSleepEntity1 = new PulseSleepEntity();
        for (int i = 0; i < dayHeartRates.size(); i++) {
            PulseEntity pulseEntity = new PulseEntity();
            BackData fullRateRecords = dayHeartRates.get(i);// 所有的同步心率记录
            pulseEntity.setGt(fullRateRecords.dateTime);
            pulseEntity.setGv(fullRateRecords.data1);
            fullPulseEntities.add(pulseEntity);
            // The window test compares the digit strings as numbers, so it holds only when the
            // record time and the server's sleep and wake times use the same digit count; a
            // non-numeric value throws NumberFormatException.
            if (!TextUtils.isEmpty(fullRateRecords.dateTime) && !TextUtils.isEmpty(sleepStartTime) && !TextUtils.isEmpty(wakeupTime)) {
                if (Long.parseLong(fullRateRecords.dateTime) >= Long.parseLong(sleepStartTime) && Long.parseLong
                        (fullRateRecords
                                .dateTime) <= Long.parseLong(wakeupTime)) {
                    PulseEntity pulseEntity1 = new PulseEntity();
                    pulseEntity1.setGt(fullRateRecords.dateTime);
                    pulseEntity1.setGv(fullRateRecords.data1);
                    pulseEntities1.add(pulseEntity1);
                    // The same list object is set again each time a record falls inside the
                    // window; the entry stays without heart rates when none do.
                    pulseSleepEntity1.setHeartRates(pulseEntities1);
                }
            }
        }
        // The sleep heart-rate entry is added only when a server response has set sleepDate, in
        // this session or an earlier one.
        if (!TextUtils.isEmpty(sleepDate)) {
            pulseSleepEntity1.setGtime(sleepDate);
            pulseSleepEntityAll.add(pulseSleepEntity1);
        }
        SportFitbandDataEntity sportEntity1 = new SportFitbandDataEntity();// 手环上传服务器所需要的数据
        sportEntity1.setSleep(sleepEntityAll);
        // Offline sessions send no steps and no full-day heart rates, but still send sleep and
        // sleep heart rates.
        if (offline) {
            sportEntity1.setSport(new ArrayList<SportEntity>());
        } else {
            sportEntity1.setSport(sportEntityAll);
            // 全天心率
            sportEntity1.setFullDayHeartRateData(fullPulseEntities);
        }
        // 睡眠心率
        sportEntity1.setHeartRateData(pulseSleepEntityAll);
        DebugLog.logInfoWithTag("BluetoothDesayUtil extractSportDatas end", new Gson().toJson(sportEntity1));
        return new Gson().toJson(sportEntity1);
    }

    public void stopAll() {
        connected = false;
        // A null token removes every queued message and runnable, including both timeouts, the
        // scan tasks and any delayed bond or sync.
        handler.removeCallbacksAndMessages(null);
        if (connector != null) {
            connector.disconnect();
            try {
                // Errors from release are ignored so scanning is still stopped.
                connector.release();
            } catch (Exception ignored) {
            }
        }

        setScanning(false);
    }

    public void disconnect() {
        // The listener is notified only while the activity is alive; the session is stopped either
        // way.
        if (!(activity == null || activity.isFinishing())) {
            listener.onMessage("断开连接！");
        }
        stopAll();
    }

    private void setScanning(boolean scanning) {
        if (scanning) {
            // Each start arms its own timeout, and stopping only clears the flag, so a stale
            // timeout that fires after a restart can end the new scan early.
            handler.postDelayed(scanTimeoutTask, SCAN_TIMEOUT_MS);
            this.scanning = true;
            if (scanner != null) {
                scanner.startScan(this.scanCallback);
            }
        } else {
            this.scanning = false;
            if (scanner != null) {
                scanner.stopScan();
            }
        }
    }

    public void powerOff() {
        // The off command is sent only while connected.
        if (connector != null && connected) {
            connector.writeSimpleValue("OFF");
            listener.onMessage("读取数据失败");
        }
        // Set even when not connected, so a pending syncTimeoutTask will not disconnect or rescan.
        responseReceived = true;
    }

    public void setCommandListener(CommandListener listener) {
        // Has no effect before init, since the connector does not exist yet.
        if (connector != null) {
            connector.setDataCallback(listener);
        }
    }

    public void sendCommand(String substring) {
        // Passed to setSitValue only while connected; otherwise the command is dropped.
        if (connector != null && connected) {
            connector.setSitValue(substring);
        }
    }

    /**
     * Assigned in init and called without a null check in many callbacks, so init must run before
     * any Bluetooth event arrives.
     */
    private SyncListener listener;

    /**
     * onSleepResult receives the detail of a successful wristband upload; onMessage receives
     * status and failure texts, and most calls are skipped when the activity is finishing.
     */
    public interface SyncListener {
        void onSleepResult(EveryDayEntity entity);

        void onMessage(String message);
    }
}
