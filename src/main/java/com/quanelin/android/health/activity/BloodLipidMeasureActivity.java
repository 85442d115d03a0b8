/*
 * Runs a blood lipid measurement screen. It scans for a Bluetooth LE meter, connects to the first
 * matching device, turns its data into four lipid values, shows them and uploads them to the
 * server. The server's reply sets the status text, the type icons and any alert dialogs. Scanner
 * and connector callbacks post messages to handler, which does the UI steps and schedules the 10 s
 * search and connect timeouts. The flags canMeasure, deviceFound, connected, scanning and
 * destroyed are shared by those callbacks and timeouts and decide what a button press or a late
 * timeout does. Readings can also come from an intent extra or from the manual record screen.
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
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.BloodLipidHistoryActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.cardiocheck.BluetoothConnector;
import com.quanelin.android.health.cardiocheck.BluetoothScanner;
import com.quanelin.android.health.cardiocheck.callback.ConnectionListener;
import com.quanelin.android.health.cardiocheck.callback.ScanCallback;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodLipidEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.sinocare.service.BluetoothService;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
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

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 血脂测量
 */
public class BloodLipidMeasureActivity extends BaseActivity {

    //请求Code
    private static final int REQUEST_CODE = 100;
    /**
     * 搜索超时时间： 10s
     */
    private static final long SEARCH_TIMEOUT_MS = 10000;
    /**
     * Message codes read by handler.handleMessage. The same SEARCH_TIMEOUT_MS of 10 s bounds both
     * a scan and a connect attempt.
     */
    private static final int MSG_DEVICE_FOUND = 1;
    /**
     * Connect button. The handler sets its text to the start label while searching and back to the
     * connect label when a search ends or the link drops.
     */
    private TextView connectButton;
    private static final int MSG_CONNECTED = 2;
    private static final int MSG_RETRY = 3;
    private static final int MSG_RESET = 4;
    private static final int MSG_UPLOAD = 5;
    private static final int MSG_UNIT_WARNING = 6;
    private static final int MSG_SEARCHING = 7;
    private static final int MSG_NOT_FOUND = 8;
    private static final int MSG_DISCONNECTED = 9;
    private static final int MSG_SHOW_RESULT_TOAST = 10;
    /**
     * Set in loadData. Its login id is sent with each upload and each result dialog, so it must be
     * set before any result arrives.
     */
    private KYunHealthApplication app;
    /**
     * Status line that each stage writes to: searching, connecting, connected, disconnected,
     * uploading and the server's verdict.
     */
    private TextView statusText;

    /**
     * scanner and connector are created together in setupBluetooth and stay null on hardware
     * without Bluetooth LE. Uses are null-checked except the connect call, which only runs after a
     * scan has found a device.
     */
    private BluetoothScanner scanner;
    private BluetoothConnector connector;
    /** Rotate Loading  **/
    private ColorCircleRingProgressView loadingRing;
    /**
     * loadingRing spins while searching or connecting and idleRing shows otherwise. The code
     * always switches them as a pair, one visible and the other gone.
     */
    private ColorCircleRingProgressView idleRing;
    /**
     * These are text should be presented in the display
     */
    private TextView tcValue;
    /**
     * Each value view has a type icon beside it, set from a server code by showBean and
     * showEntity.
     */
    private ImageView tcTypeImage;
    private TextView tgValue;
    private ImageView tgTypeImage;
    private TextView ldlValue;
    private ImageView ldlTypeImage;
    private TextView hdlValue;
    private ImageView hdlTypeImage;

    /**
     * Fetched in setListeners and again in setupBluetooth. It is null on hardware without
     * Bluetooth, and the connect button reports that case with a toast.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The device passed to connector.connect in the latest connection attempt.
     */
    private BluetoothDevice selectedDevice;
    /**
     * Devices seen during the current scan, deduplicated by BluetoothDevice equality. It is
     * emptied at each scan start and by setupBluetooth, and only its first entry is connected to.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();

    /**
     * True from a match until a disconnect or Bluetooth turning off. While true, the connect
     * button only shows a connecting toast and does not scan again.
     */
    private boolean deviceFound = false;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Set by the scan callback and consumed by MSG_DEVICE_FOUND, which resets it, so the spinner
     * restarts only on a fresh match.
     */
    private boolean showLoadingAnimation = false;

    /** This will indicate if module can take test. **/
    private boolean canMeasure = true;

    /**
     * onDisconnected reports a drop only while this is false; setScanning(true) clears it.
     */
    private boolean scanCancelled = false;
    /**
     * The first permitted press either asks to enable Bluetooth or runs setupBluetooth. Later
     * presses go through the enable, feature and scan checks instead.
     */
    private boolean firstClick = true;
    /**
     * Set in onDestroy so a connect timeout that still fires does not disconnect and rescan.
     */
    private boolean destroyed = false;
    /**
     * Written by the connection callbacks and read by the connect timeout. The scan timeout also
     * clears it when no device was found.
     */
    private boolean connected = false;
    /**
     * Last notification frame handled. An identical repeat is ignored, so the same reading is not
     * shown or uploaded again.
     */
    private String lastData = "";

    /** 体检介绍 指标介绍模块 控件Id **/
    private RelativeLayout indexIntroLayout;
    /**
     * The popup shows an explanation image for one lipid index. showExplainPopup opens it, and a
     * tap on indexIntroLayout hides it together with indexStandardText.
     */
    private TextView indexStandardText;
    private ImageView indexImage;
    private ImageButton introButton;


    /**
     * Accepts only devices whose trimmed, lower-cased name starts with one of two fixed prefixes;
     * devices without a name are skipped. A new match sets deviceFound and showLoadingAnimation
     * and posts MSG_DEVICE_FOUND, so stopping the scan and connecting happen in the handler, not
     * in this callback.
     */
    ScanCallback scanCallback = new ScanCallback(){

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if(device != null && device.getName() != null){
                if(device.getName().toLowerCase().trim().startsWith("cardiochek") || device.getName().toLowerCase().trim().startsWith("benecheck")) {

                    // contains relies on BluetoothDevice equality by address, so repeated
                    // advertisements of one device post a single message per scan.
                    if(!foundDevices.contains(device)) {
                        foundDevices.add(device);
                        deviceFound = true;
                        showLoadingAnimation = true;
                        Message message = new Message();
                        message.what = MSG_DEVICE_FOUND;
                        handler.sendMessage(message);
                    }
                }
            }
        }

    };

    /**
     * Turns connection events and incoming data into handler messages or parsed readings.
     */
    ConnectionListener connectCallback = new ConnectionListener(){

        @Override
        public void onConnected(Context context, Intent data) {
            // Set before posting, so a connect timeout already queued sees the connection and does
            // nothing.
            connected = true;
            Message message = new Message();
            message.what = MSG_CONNECTED;
            handler.sendMessage(message);
        }

        @Override
        public void onDisconnected(Context context, Intent data) {
            // While scanCancelled is true, a drop changes no state and posts nothing.
            if(!scanCancelled) {
                connected = false;
                Message message = new Message();
                message.what = MSG_DISCONNECTED;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onDataReceived(String action, String data) {
            String[] bloodLipidArray;
            // Two formats arrive. Data under the service's notify characteristic is one
            // space-separated hex frame. Any other action carries hex text chunks, which are
            // buffered until the end marker appears.
            if (TextUtils.equals(action, BluetoothService.NOTIFY_CHARACTERISTIC.toString())) {
                String[] sourceStrArray = data.split(" ");
                // lastData is updated before the length and mode checks, so a rejected frame is
                // not reread when it repeats.
                if (!TextUtils.equals(lastData, data)) {
                    lastData = data;
                    // Only frames of exactly 20 tokens are read; any other length is ignored.
                    if(sourceStrArray.length == 20){
                        // Tokens 17 and 18 are read as hex and added, e.g. "00" and "C8" give 0 +
                        // 200 = 200.
                        int tcValue = Integer.parseInt(sourceStrArray[17], 16) + Integer.parseInt(sourceStrArray[18], 16);
                        if(TextUtils.equals("61", sourceStrArray[4])) {
                            // The sum is divided by 38.66 and rounded half up to two places: 200 /
                            // 38.66 = 5.1733... gives "5.17". The other three slots get a single
                            // space, so only the first value shows and the rest are uploaded as a
                            // space.
                            String newTcValue = new BigDecimal("" + tcValue / 38.66).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                            bloodLipidArray = new String[4];
                            bloodLipidArray[0] = newTcValue;
                            bloodLipidArray[1] = " ";
                            bloodLipidArray[2] = " ";
                            bloodLipidArray[3] = " ";
                            showValues(bloodLipidArray);
                        }else{
                            // Any other token 4 discards the frame and shows a prompt to switch
                            // the device to the cholesterol mode.
                            ToastUtil.showToast(BloodLipidMeasureActivity.this, "请将设备调至胆固醇模式进行测试!");
                        }

                    }
                }
            } else {
                // Chunks arrive in pieces, so spaces are removed and each chunk is appended until
                // the buffer holds the end marker. The whole buffer is then parsed and emptied. It
                // is also emptied on connect and in showValues, so a stale partial report does not
                // merge with the next one.
                rawBuffer += data.replace(" ", "");
                if (rawBuffer.contains("20220A0A4E0A")) {
                    parseLipidData(rawBuffer);
                    rawBuffer = "";
                }
            }
        }

    };

    /**
     * Registered in setupViews and unregistered in onDestroy, so it lives for the whole screen.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {

            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())){
                final int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                final int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE,	-1);

                switch(bleState){
                    case BluetoothAdapter.STATE_OFF:
                        // When Bluetooth turns off, pending timeouts, scan restarts and queued
                        // messages are dropped. deviceFound is cleared, so the button stops
                        // treating a device as found.
                        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                            //Removes tasks and messages from the message queue.
                            deviceFound = false;
                            handler.removeCallbacksAndMessages(null);
                        }

                        break;

                    // Turning Bluetooth on triggers nothing here; scanning restarts from the
                    // button or from onActivityResult.
                    case BluetoothAdapter.STATE_ON:{
                        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                        }
                    }
                    break;
                }
            }

        }

    };

    /**
     * Accumulates hex text chunks for parseLipidData. Only the main thread's handler path and the
     * data callback touch it.
     */
    private String rawBuffer = "";

    /**
     * Turns a buffered text report into four values in showValues order. The hex buffer is split
     * on "0A", and each segment is checked against four fixed hex markers; the first marker in
     * this order that matches wins. The hex between the segment's first and last "22" is decoded
     * to text.
     */
    private void parseLipidData(String data) {
        DebugLog.logLongError(BloodLipidMeasureActivity.class.getSimpleName(), data);
        boolean isCorrectUnit = true;
        String[] dataArray = data.split("0A");
        String hexSubStr = "";
        String subStr = "";
        String[] bloodLipidArray = new String[4];
        String[] tempBloodLipidArray = new String[4];
        for (int index = 0; index < dataArray.length; index++) {
            String str = dataArray[index];
            if (str.contains("2243484F4C")) {
                hexSubStr = str.substring(str.indexOf("22") + 2, str.lastIndexOf("22"));
                subStr = new String(hexToBytes(hexSubStr));
                // The value is the text after the first colon, with *, -, <, > and spaces removed.
                // For example, decoded text "X: <5.2 mmol/L" becomes "5.2mmol/L". Text without a
                // colon is kept whole, since indexOf gives -1 and the substring starts at 0.
                tempBloodLipidArray[0] = subStr.substring(subStr.indexOf(":") + 1).replaceAll("[\\*\\-<> ]", "");
            } else if (str.contains("2248444C2043484F4C")) {
                hexSubStr = str.substring(str.indexOf("22") + 2, str.lastIndexOf("22"));
                subStr = new String(hexToBytes(hexSubStr));
                tempBloodLipidArray[1] = subStr.substring(subStr.indexOf(":") + 1).replaceAll("[\\*\\-<> ]", "");
            } else if (str.contains("225452494720202020")) {
                hexSubStr = str.substring(str.indexOf("22") + 2, str.lastIndexOf("22"));
                subStr = new String(hexToBytes(hexSubStr));
                tempBloodLipidArray[2] = subStr.substring(subStr.indexOf(":") + 1).replaceAll("[\\*\\-<> ]", "");
            } else if (str.contains("2243414C43204C444C")) {
                hexSubStr = str.substring(str.indexOf("22") + 2, str.lastIndexOf("22"));
                subStr = new String(hexToBytes(hexSubStr));
                tempBloodLipidArray[3] = subStr.substring(subStr.indexOf(":") + 1).replaceAll("[\\*\\-<> ]", "");
            }
        }

        // A marker that never appeared leaves its slot null, so it becomes an empty string here
        // and shows as blank.
        for (int index = 0; index < tempBloodLipidArray.length; index++) {
            if (tempBloodLipidArray[index] == null) {
                tempBloodLipidArray[index] = "";
            }
            DebugLog.logLongError("wkk","lipidValue["+index+"]"+tempBloodLipidArray[index]);
            // A value in mg/dL or g/L stops the loop and sends MSG_UNIT_WARNING instead of showing
            // or uploading anything. Otherwise the mmol/L suffix is cut, so "5.2mmol/L" becomes
            // "5.2".
            if (tempBloodLipidArray[index].contains("mg/dL") || tempBloodLipidArray[index].contains("g/L")) {
                isCorrectUnit = false;
                break;
            } else {
                bloodLipidArray[index] = tempBloodLipidArray[index].replace("mmol/L", "");
            }
        }

        if (!isCorrectUnit) {
            Message message = new Message();
            message.what = MSG_UNIT_WARNING;
            handler.sendMessage(message);
        } else {
            showValues(bloodLipidArray);
        }
    }

    /**
     * Converts pairs of hex digits to bytes by looking each digit up by its position in the digit
     * string: "4A" gives 4 * 16 + 10 = 74. The & 0xff applies to that sum. An odd trailing
     * character is ignored, because the length is halved by integer division.
     */
    public static byte[] hexToBytes(String hexString) {
        char[] hex = hexString.toCharArray();
        //转rawBuffer 长度
        int rawLen = hexString.length() / 2;
        byte[] rawBuffer = new byte[rawLen];
        for (int i = 0; i < rawBuffer.length; i++) {
            int pos = i * 2;
            //两个16进制字符转rawBuffer字节
            rawBuffer[i] = (byte) ("0123456789ABCDEF".indexOf(hex[pos]) * 16 + "0123456789ABCDEF".indexOf(hex[pos + 1]) & 0xff);
        }
        return rawBuffer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_lipid_measure;
    }

    /**
     * Registers the Bluetooth state receiver, which onDestroy unregisters. It also sets up the
     * action bar: back finishes the screen, and the plus action shares a screenshot of the share
     * layout.
     */
    @Override
    protected void setupViews() {
        //注册蓝牙监听
        registerBluetoothReceiver();
        final LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share);
        ActionBar shareActionBar = (ActionBar)findViewById(R.id.actionbar);
        shareActionBar.setTitle("血脂");
        shareActionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                BloodLipidMeasureActivity.this.finish();
            }
        });

        shareActionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void onAction(View view) {
                // 屏幕截图分享
                ScreenShotUtils.shareScreenShot(BloodLipidMeasureActivity.this, shareLayout, "健康饮食，平衡血脂", "3", new ScreenShotUtils.ShareCallback() {
                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
    }

    /**
     * Binds the views and click handlers. The connect button, the four explain icons and the popup
     * go to this activity's onClick. History, chart, manual entry and help open other screens.
     */
    @Override
    protected void initViews() {

        introButton = (ImageButton) findViewById(R.id.ky_physique_device_introduce_info);
        introButton.setOnClickListener(this);

        connectButton = (TextView) findViewById(R.id.tv_completeness);
        connectButton.setOnClickListener(this);

        //环形进度条动画
        loadingRing = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num);
        idleRing = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num_no_color);

        statusText = (TextView) findViewById(R.id.ky_physique_bluetooth_device_comment);
        // These four value views and their icons are what showValues, showBean and showEntity
        // write to.
        tcValue = (TextView) findViewById(R.id.weight_num);
        tcTypeImage = (ImageView) findViewById(R.id.weight_type);

        tgValue = (TextView) findViewById(R.id.bmi_num);
        tgTypeImage = (ImageView) findViewById(R.id.bmi_type);

        ldlValue = (TextView) findViewById(R.id.age_num);
        ldlTypeImage = (ImageView) findViewById(R.id.age_type);

        hdlValue = (TextView) findViewById(R.id.fat_num);
        hdlTypeImage = (ImageView) findViewById(R.id.fat_type);
        findViewById(R.id.history_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BloodLipidMeasureActivity.this, BloodLipidHistoryActivity.class));
            }
        });
        findViewById(R.id.data_line_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("graph", 10);
                bundle.putString("title", "血脂数据统计");
                bundle.putString("sharePoint","12");
                openActivity(GraphActivity.class, bundle);

            }
        });
        findViewById(R.id.weight_write_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The manual entry screen is started with REQUEST_CODE. onActivityResult shows its
                // reading when resultCode is 101.
                Intent intent = new Intent(BloodLipidMeasureActivity.this, BloodLipidRecordActivity.class);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });
        // A view keeps only one click listener, so this replaces the one given to introButton
        // above, and a tap opens the help page.
        findViewById(R.id.ky_physique_device_introduce_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BloodLipidMeasureActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.lipid-guide.example/front/help/article/3");
                bundle.putString("title", "血脂仪使用说明");
                bundle.putString("TAG", "0");
                bundle.putString("useSelfTitle", "血脂仪使用说明");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //设置四个图片的点击事件
        findViewById(R.id.ky_physique_weight_explain_image).setOnClickListener(this);
        findViewById(R.id.ky_physique_bmi_explain_image).setOnClickListener(this);
        findViewById(R.id.ky_physique_body_age_explain_image).setOnClickListener(this);
        findViewById(R.id.ky_physique_fat_rate_explain_image).setOnClickListener(this);

        indexIntroLayout = (RelativeLayout) findViewById(R.id.ky_blood_lipid_each_index_introduce);
        indexStandardText = (TextView) findViewById(R.id.ky_physique_each_index_standard);
        indexImage = (ImageView) findViewById(R.id.ky_physique_each_index);
        indexIntroLayout.setOnClickListener(this);

    }

    /**
     * Only fetches the default adapter, which is null on hardware without Bluetooth.
     */
    @Override
    protected void setListeners() {
        //得到蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Shows a reading passed in by the caller under the "lipid" extra, if there is one.
     */
    @Override
    protected void loadData() {
        app = KYunHealthApplication.getInstance();
        EveryDayEntity.BloodLipidBean lipid = (EveryDayEntity.BloodLipidBean) getIntent().getSerializableExtra("lipid");
        if (lipid != null) {
            showBean(lipid);
        }
    }

    /**
     * Fills the four values and maps each type code to an icon. "0", "1", "2" and "3" pick the
     * small, normal, pian and big icons; any other code keeps the previous icon. The TC and TG
     * icons keep their visibility, while an empty or null LDL or HDL code hides that icon.
     */
    private void showBean(EveryDayEntity.BloodLipidBean lipid) {
        tcValue.setText(lipid.getTc());
        tgValue.setText(lipid.getTg());
        hdlValue.setText(lipid.getHdl());
        ldlValue.setText(lipid.getLdl());

        if ("0".equals(lipid.getTcType())) {
            tcTypeImage.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("1".equals(lipid.getTcType())) {
            tcTypeImage.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(lipid.getTcType())) {
            tcTypeImage.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("3".equals(lipid.getTcType())) {
            tcTypeImage.setBackgroundResource(R.drawable.record_icon_big);
        }

        if ("0".equals(lipid.getTgType())) {
            tgTypeImage.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("1".equals(lipid.getTgType())) {
            tgTypeImage.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(lipid.getTgType())) {
            tgTypeImage.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("3".equals(lipid.getTgType())) {
            tgTypeImage.setBackgroundResource(R.drawable.record_icon_big);
        }

        if (StringValidator.isEmptyOrNull(lipid.getLdlType())) {
            ldlTypeImage.setVisibility(View.INVISIBLE);
        } else {
            ldlTypeImage.setVisibility(View.VISIBLE);
            if ("0".equals(lipid.getLdlType())) {
                ldlTypeImage.setBackgroundResource(R.drawable.record_icon_small);
            } else if ("1".equals(lipid.getLdlType())) {
                ldlTypeImage.setBackgroundResource(R.drawable.record_icon_normal);
            } else if ("2".equals(lipid.getLdlType())) {
                ldlTypeImage.setBackgroundResource(R.drawable.record_icon_pian);
            } else if ("3".equals(lipid.getLdlType())) {
                ldlTypeImage.setBackgroundResource(R.drawable.record_icon_big);
            }
        }

        if (StringValidator.isEmptyOrNull(lipid.getHdlType())) {
            hdlTypeImage.setVisibility(View.INVISIBLE);
        } else {
            hdlTypeImage.setVisibility(View.VISIBLE);
            if ("0".equals(lipid.getHdlType())) {
                hdlTypeImage.setBackgroundResource(R.drawable.record_icon_small);
            } else if ("1".equals(lipid.getHdlType())) {
                hdlTypeImage.setBackgroundResource(R.drawable.record_icon_normal);
            } else if ("2".equals(lipid.getHdlType())) {
                hdlTypeImage.setBackgroundResource(R.drawable.record_icon_pian);
            } else if ("3".equals(lipid.getHdlType())) {
                hdlTypeImage.setBackgroundResource(R.drawable.record_icon_big);
            }
        }
    }

    /**
     * Without Bluetooth LE it only reports that in a toast and the status line; the status string
     * is chosen by whether the API level is 18 or higher. Otherwise it creates scanner and
     * connector, subscribes connectCallback and posts startScanTask at once if the adapter is on.
     * If the adapter is off, no scan starts until onActivityResult calls this again.
     */
    private void setupBluetooth() {
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                statusText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            }else {
                statusText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
        }else{
            scanner = new BluetoothScanner(this);
            connector = new BluetoothConnector(this);
            connector.addListener(connectCallback);

            startScanTask = new Runnable(){
                @Override
                public void run() {
                    setScanning(true);
                }
            };
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
                handler.postDelayed(startScanTask, 0);
            }
        }
        // foundDevices is emptied on both paths.
        foundDevices.clear();
    }



    /**
     * Starts a scan through setScanning(true). It is created in setupBluetooth and is null before
     * that.
     */
    private Runnable startScanTask;
    /**
     * Handles the connect button, the four explain icons and the popup; other ids fall through.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.tv_completeness:{

                // Location permissions are requested first. If any is refused, bool is false and
                // nothing else happens.
                new RxPermissions(this)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(
                                bool -> {
                                    if(bool){
                                        if(bluetoothAdapter == null){
                                            ToastUtil.showToast(this, "本机没有找到蓝牙硬件或驱动！");
                                        }else if(firstClick){
                                            firstClick = false;
                                            if(!bluetoothAdapter.isEnabled()) {
                                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                startActivityForResult(enableBtIntent, REQUEST_CODE);
                                            }else{
                                                setupBluetooth();
                                            }
                                        }else if(!bluetoothAdapter.isEnabled()){
                                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                            startActivityForResult(enableBtIntent, REQUEST_CODE);
                                        }else if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                                            ToastUtil.showToastResource(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                                        }else{
                                            // A found device means a connection is underway, so a
                                            // press only shows a toast.
                                            if(deviceFound){
                                                showLoadingAnimation = true;

                                                ToastUtil.showToast(this, "正在连接设备中，请准备");

                                            }else if(canMeasure){
                                                // canMeasure drops to false, so further presses are
                                                // ignored until MSG_NOT_FOUND, MSG_DISCONNECTED or a
                                                // successful upload sets it back. The scan restarts
                                                // 10 ms later through handler.
                                                canMeasure = canMeasure?false:true;
                                                handler.postDelayed(restartScanTask, 10);
                                            }
                                        }
                                    }
                                });

            }


            break;

            case R.id.ky_physique_weight_explain_image:
                showExplainPopup(R.drawable.ky_toast_tc);
                break;
            case R.id.ky_physique_bmi_explain_image:
                showExplainPopup(R.drawable.ky_toast_tg);
                break;
            case R.id.ky_physique_body_age_explain_image:
                showExplainPopup(R.drawable.ky_toast_ldl);
                break;
            case R.id.ky_physique_fat_rate_explain_image:
                showExplainPopup(R.drawable.ky_toast_hdl);
                break;
            case R.id.ky_blood_lipid_each_index_introduce:
                // Tapping the popup closes it.
                indexIntroLayout.setVisibility(View.GONE);
                indexStandardText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     *  指标详细标准弹出框
     */
    private void showExplainPopup(int resourceImg) {
        // Shows the popup with the given explanation image; a tap on the popup hides it again in
        // onClick.
        indexIntroLayout.setVisibility(View.VISIBLE);
        indexImage.setBackgroundResource(resourceImg);
    }




    /**
     * destroyed is set first so timeouts that still run do nothing. The Bluetooth side is released
     * before the receiver is unregistered.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onDestroy() {
        destroyed = true;
        releaseBluetooth();
        unregisterReceiver(bluetoothStateReceiver);
        super.onDestroy();
    }

    /**
     * True between a scan start and setScanning(false). The scan timeout reports "no device" only
     * while it is still true.
     */
    private boolean scanning;
    @SuppressLint("HandlerLeak")
    private Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_DEVICE_FOUND:

                    //发现设备，正在连接
                    statusText.setText("蓝牙连接中...");
                    // The spinner starts only if the scan callback asked for it since the last
                    // message.
                    if(showLoadingAnimation){
                        Animation animation = AnimationUtils.loadAnimation(BloodLipidMeasureActivity.this, R.anim.ky_loading_animation);
                        loadingRing.setVisibility(View.VISIBLE);
                        idleRing.setVisibility(View.GONE);
                        loadingRing.startAnimation(animation);
                    }
                    showLoadingAnimation = false;

                    if(scanner != null){
                        setScanning(false);
                    }

                    // Only the first device of this scan is connected to.
                    if(foundDevices.size() > 0){
                        selectedDevice = foundDevices.get(0);
                        connector.connect(selectedDevice);

                        // Connect timeout: if no connection was reported within 10 s and the
                        // screen is still alive, it stops scanning, disconnects and rescans after
                        // 10 ms.
                        handler.postDelayed(new Runnable(){
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                            @Override
                            public void run() {

                                if(!destroyed && !connected){
                                    if(scanner != null){
                                        setScanning(false);
                                    }

                                    if(connector != null){
                                        connector.disconnect();
                                    }

                                    handler.postDelayed(restartScanTask, 10);
                                }
                            };
                        }, SEARCH_TIMEOUT_MS);
                    }

                    break;

                case MSG_CONNECTED:{
                    loadingRing.clearAnimation();
                    loadingRing.setVisibility(View.GONE);
                    idleRing.setVisibility(View.VISIBLE);

                    // A new connection starts from an empty buffer and blank values, so nothing
                    // from an earlier reading remains.
                    rawBuffer = "";

                    statusText.setText("连接成功，请开始测量");
                    tcValue.setText("");
                    tgValue.setText("");
                    ldlValue.setText("");
                    hdlValue.setText("");
                }
                break;

                case MSG_UNIT_WARNING:
                    ToastUtil.showToast(BloodLipidMeasureActivity.this, "请把数据单位调整至mmol/L");
                    break;

                case MSG_SEARCHING:{
                    // Searching state: spinner on, button shows the start label, and status shows
                    // the text passed in msg.obj.
                    Animation animation = AnimationUtils.loadAnimation(BloodLipidMeasureActivity.this, R.anim.ky_loading_animation);
                    loadingRing.setVisibility(View.VISIBLE);
                    idleRing.setVisibility(View.GONE);
                    loadingRing.startAnimation(animation);
                    connectButton.setText("开始");
                    statusText.setText(msg.obj + "");
                }
                break;

                case MSG_NOT_FOUND:{
                    // Sent by the scan timeout; it stops the spinner and lets the button start a
                    // new scan.
                    loadingRing.clearAnimation();
                    loadingRing.setVisibility(View.GONE);
                    idleRing.setVisibility(View.VISIBLE);
                    statusText.setText(msg.obj + "");
                    canMeasure = true;
                    connectButton.setText("连接");
                }
                break;

                case MSG_DISCONNECTED:{

                    // A dropped link resets the rings, stops scanning and clears canMeasure and
                    // deviceFound, so the next press scans again.
                    loadingRing.clearAnimation();
                    loadingRing.setVisibility(View.GONE);
                    idleRing.setVisibility(View.VISIBLE);
                    connectButton.setText("连接");
                    statusText.setText("蓝牙连接已断开");
                    setScanning(false);
                    canMeasure = true;
                    deviceFound = false;
                }
                break;

                case MSG_SHOW_RESULT_TOAST:

                    // Posted by the delayed Timer task in showValues, so the dialog is built on
                    // the handler's thread.
                    DialogUtils.showBloodLipidAlert(msg.obj.toString(), BloodLipidMeasureActivity.this,app.getLoginId());
                    break;

            }
        }
    };
    /**
     * Posted with a 10 ms delay by the button and by the connect timeout to start a new scan.
     */
    private Runnable restartScanTask = new Runnable(){
        @Override
        public void run() {
            setScanning(true);
        }
    };

    /**
     * Starting posts MSG_SEARCHING with the searching text, clears scanCancelled, schedules a 10 s
     * timeout, empties foundDevices and starts the scan. The timeout reports "no device" only if
     * scanning is still true. Stopping clears scanning and stops the scanner, which also silences
     * that timeout's report.
     */
    private void setScanning(final boolean flag){

        if(flag){
            Message msg = handler.obtainMessage();
            msg.what = MSG_SEARCHING;
            msg.obj = getResources().getString(R.string.ky_weight_search_bluetooth);
            handler.sendMessage(msg);
            scanCancelled = false;

            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if(scanner != null && scanning){
                        scanner.stopScan();
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_NOT_FOUND;
                        msg.obj = "未找到血脂仪，请重新搜索或手动录入！";
                        connected=false;
                        handler.sendMessage(msg);
                    }
                };
            }, SEARCH_TIMEOUT_MS);

            foundDevices.clear();
            scanning = true;
            if(scanner != null){
                scanner.startScan(scanCallback);
            }
        }else{
            scanning = false;
            if(scanner != null){
                scanner.stopScan();
            }

        }
    }

    /**
     * Listens for adapter on/off changes for the lifetime of the screen.
     */
    private void registerBluetoothReceiver() {
        //蓝牙状态改变的监听
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void releaseBluetooth(){

        //Removes tasks and messages from the message queue.
        //即使断开了蓝牙，但是有消息没有处理完，然后会弹出一个找不到血脂仪的弹出窗
        handler.removeCallbacksAndMessages(null);

        // Then it stops the scan, unsubscribes connectCallback, disconnects and closes the
        // connector, and puts the rings back in their idle state.
        setScanning(false);
        if(connector != null){
            connector.removeListener(connectCallback);
            connector.disconnect();
            connector.close();
        }
        //设置样式：转圈还是单色环
        loadingRing.setVisibility(View.GONE);
        idleRing.setVisibility(View.VISIBLE);
        loadingRing.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing paused re-enables the delayed result dialog. Any progress dialog left by the
        // share utility is also closed.
        paused = false;
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share API first, so share callbacks receive it.
        UMShareAPI.get(BloodLipidMeasureActivity.this)
                .onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE serves both the enable-Bluetooth prompt and the manual entry screen, so
        // RESULT_OK from either shows this toast and runs setupBluetooth when the adapter is on.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            //蓝牙开启
            ToastUtil.showToast(this, "蓝牙开启");
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                setupBluetooth();
            }

        }
        // resultCode 101 carries a bean under "lipid", shown with showBean whatever the request
        // code.
        if (resultCode == 101) {
            EveryDayEntity.BloodLipidBean lipidBean = (EveryDayEntity.BloodLipidBean) data.getSerializableExtra("lipid");
            showBean(lipidBean);
        }
    }

    /**
     * 显示血脂值
     */
    private void showValues(final String[] values) {
        // values follow the order tc, hdl, tg, ldl; both parsers fill their arrays in this order.
        final String tc = values[0];//总胆固醇
        final String hdl = values[1];
        final String tg = values[2];//甘油三酯
        final String ldl = values[3];

        tcValue.setText(tc);
        tgValue.setText(tg);
        ldlValue.setText(ldl);
        hdlValue.setText(hdl);

        // The buffer is cleared so leftover chunks do not join the next report.
        rawBuffer = "";

        // Without a network the reading stays on screen but is not uploaded.
        if (NetworkUtils.isNetworkAvailable(this)) {

            statusText.setText("数据正在上传中...");
            // Uploads the four values with the login id. The reply decides the status text, the
            // icons and the dialogs.
            HttpUtils
                    .post("/bloodLipid/device")
                    .addParams("tc", tc)
                    .addParams("tg", tg)
                    .addParams("ldl", ldl)
                    .addParams("hdl", hdl)
                    .addParams("userId", app.getLoginId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String s, int i) {
                            handleResponse(s,i);
                        }

                        public void handleResponse(String s, int i) {
                            DebugLog.logLongError("血脂Response==", s);
                            BaseEntity<BloodLipidEntity> baseEntity = HttpUtils.parse(s,  new TypeToken<BaseEntity<BloodLipidEntity>>(){}.getType());
                            // A reply that does not parse gives the generic failure toast and
                            // changes nothing else.
                            if (baseEntity == null) {
                                ToastUtil.showToastResource(BloodLipidMeasureActivity.this, R.string.default_toast_net_request_failed);
                                return;
                            }

                            // Code "200" ends the measurement: scanning stops and the button
                            // accepts presses again.
                            if("200".equals(baseEntity.getCode())){

                                final BloodLipidEntity entity = baseEntity.getDetail();
                                if(scanner != null){
                                    scanner.stopScan();
                                }
                                canMeasure = true;
                                String type = entity.getType();
                                String bloodLipidPoint = entity.getPoint();
                                // A point other than "0" opens the point alert at once. Any result
                                // dialog then follows 2 s later through a Timer task and handler;
                                // with point "0" it opens immediately.
                                if (!"0".equals(bloodLipidPoint)) {
                                    DialogUtils.showPointAlert(bloodLipidPoint, BloodLipidMeasureActivity.this);
                                }
                                if ("0".equals(type)) {
                                    statusText.setText("您的血脂：正常");
                                } else {
                                    statusText.setText("您可能患有：" + entity.getDescription());
                                    if ("0".equals(bloodLipidPoint)) {
                                        DialogUtils.showBloodLipidAlert(entity.getDescription(), BloodLipidMeasureActivity.this, app.getLoginId());
                                    } else {
                                        Timer timer = new Timer();
                                        // The delayed dialog is skipped if the screen is paused
                                        // when the reply arrives; paused is not checked again when
                                        // the task fires.
                                        if (!paused) {
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    Message message = new Message();
                                                    message.what = MSG_SHOW_RESULT_TOAST;
                                                    message.obj = entity.getDescription();
                                                    handler.sendMessage(message);
                                                }
                                            }, 2000);
                                        }
                                    }
                                    // After an abnormal result the spinner is stopped and the idle
                                    // ring shown.
                                    loadingRing.setVisibility(View.GONE);
                                    idleRing.setVisibility(View.VISIBLE);
                                    loadingRing.clearAnimation();
                                }
                                // Icons are updated for normal and abnormal results alike.
                                showEntity(entity);
                            }else{
                                ToastUtil.showToast(BloodLipidMeasureActivity.this,baseEntity.getDescription());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            ToastUtil.showToastResource(BloodLipidMeasureActivity.this, R.string.default_toast_net_request_failed);
                        }
                    });

        }

        else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);

        }


    }

    /**
     * Same code-to-icon mapping as showBean, driven by the server's reply. It leaves the value
     * texts untouched.
     */
    private void showEntity(BloodLipidEntity lipid) {

        if ("0".equals(lipid.getTcType())) {
            tcTypeImage.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("1".equals(lipid.getTcType())) {
            tcTypeImage.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(lipid.getTcType())) {
            tcTypeImage.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("3".equals(lipid.getTcType())) {
            tcTypeImage.setBackgroundResource(R.drawable.record_icon_big);
        }

        if ("0".equals(lipid.getTgType())) {
            tgTypeImage.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("1".equals(lipid.getTgType())) {
            tgTypeImage.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(lipid.getTgType())) {
            tgTypeImage.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("3".equals(lipid.getTgType())) {
            tgTypeImage.setBackgroundResource(R.drawable.record_icon_big);
        }

        if (StringValidator.isEmptyOrNull(lipid.getLdlType())) {
            ldlTypeImage.setVisibility(View.INVISIBLE);
        } else {
            ldlTypeImage.setVisibility(View.VISIBLE);
            if ("0".equals(lipid.getLdlType())) {
                ldlTypeImage.setBackgroundResource(R.drawable.record_icon_small);
            } else if ("1".equals(lipid.getLdlType())) {
                ldlTypeImage.setBackgroundResource(R.drawable.record_icon_normal);
            } else if ("2".equals(lipid.getLdlType())) {
                ldlTypeImage.setBackgroundResource(R.drawable.record_icon_pian);
            } else if ("3".equals(lipid.getLdlType())) {
                ldlTypeImage.setBackgroundResource(R.drawable.record_icon_big);
            }
        }

        if (StringValidator.isEmptyOrNull(lipid.getHdlType())) {
            hdlTypeImage.setVisibility(View.INVISIBLE);
        } else {
            hdlTypeImage.setVisibility(View.VISIBLE);
            if ("0".equals(lipid.getHdlType())) {
                hdlTypeImage.setBackgroundResource(R.drawable.record_icon_small);
            } else if ("1".equals(lipid.getHdlType())) {
                hdlTypeImage.setBackgroundResource(R.drawable.record_icon_normal);
            } else if ("2".equals(lipid.getHdlType())) {
                hdlTypeImage.setBackgroundResource(R.drawable.record_icon_pian);
            } else if ("3".equals(lipid.getHdlType())) {
                hdlTypeImage.setBackgroundResource(R.drawable.record_icon_big);
            }
        }
    }



    /**
     * Set in onPause and cleared in onResume; while paused, the delayed result dialog is not
     * scheduled.
     */
    private boolean paused = false;

    @Override
    protected void onPause() {
        // Marks the screen as paused before the superclass handles the pause, so replies arriving
        // from now on skip the delayed dialog.
        paused = true;
        super.onPause();
    }
}
