/*
 * Walks the user through binding a band with ClingSdk, using three step layouts. setupViews checks
 * for a Bluetooth adapter and asks the system to turn Bluetooth on if it is off. The connect
 * button requests the location permissions and checks Bluetooth, then startScan hides step one,
 * shows step two and starts a scan, and showScanResults lists the devices by name and RSSI.
 * Tapping a row finds the matching device in scannedDevices, registers it under the login id and
 * writes a user profile, then ClingBandUtil.bindDevice reports back through a callback. A
 * successful result shows step three and sets bindSucceeded, which finish turns into RESULT_OK.
 * onDestroy stops any running scan.
 */
package com.quanelin.android.health.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.cling.ClingBandUtil;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.ThreadUtil;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.bleservice.BluetoothDeviceInfo;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_PROFILE;
import com.tortavia.clingsdk.listener.OnBleListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe: 开云Cling手环绑定界面
 */
public class KYBindClingActivity extends BaseActivity {

    private static final String TAG = "KYBindClingActivity";

    /**
     * Request code passed with the system prompt that asks the user to enable Bluetooth.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private ViewGroup stepOneLayout;
    private ViewGroup stepTwoLayout;
    private ViewGroup stepThreeLayout;
    private Button connectButton;
    private Button repeatButton;
    private Button finishButton;
    private ListView scanListView;
    private KYunHealthApplication app;
    private BluetoothAdapter bluetoothAdapter;
    /**扫描到的设备列表*/
    private ArrayList<BluetoothDeviceInfo> scannedDevices;
    protected long lastTime = 0;
    /**
     * Becomes true only in the bind callback's success branch. finish reads it to decide whether
     * to report RESULT_OK.
     */
    private boolean bindSucceeded = false;

    /**
     * Starts with an empty list, so the row-click loop has something to iterate even before any
     * scan has reported.
     */
    public KYBindClingActivity() { this.scannedDevices = new ArrayList<BluetoothDeviceInfo>(); }

    @Override
    protected int getLayoutId() {
        return R.layout.kyun_activity_bind_cling;
    }

    @Override
    protected void setupViews() {

        ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        bar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                KYBindClingActivity.this.finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
        bar.settDisplayBackAsUpEnabled(true);
        bar.setTitle("绑定开云Pace");

        app = KYunHealthApplication.getInstance();
        // getDefaultAdapter returns null on hardware without Bluetooth. In that case the adapter
        // stays null, and the connect button's null check later refuses to scan.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(this, "设备无蓝牙驱动！");
        } else {
            // The user may refuse this prompt, which is why the connect button checks isEnabled
            // again before scanning.
            if (!bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_ENABLE_BT);
            }
        }
    }

    @Override
    protected void initViews() {

        stepOneLayout = (ViewGroup) findViewById(R.id.ky_bind_fitband_layout_1);
        stepTwoLayout = (ViewGroup) findViewById(R.id.ky_bind_fitband_layout_2);
        stepThreeLayout = (ViewGroup) findViewById(R.id.ky_bind_fitband_layout_3);
        connectButton = (Button) findViewById(R.id.ky_bind_cling_bt_connect);
        repeatButton = (Button) findViewById(R.id.ky_bind_fitband_bt_repeat);
        finishButton = (Button) findViewById(R.id.ky_bind_fitband_bt_finish);

        connectButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        scanListView = (ListView) findViewById(R.id.listview_scanResult);
    }

    @Override
    protected void setListeners() {

        scanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The progress dialog opens before the device lookup. It is dismissed by the bind
                // result or by a registration failure.
                DialogUtils.showProgress(KYBindClingActivity.this, false, "正在激活设备...");
                // Each adapter item is a map built in showScanResults. Its DEVNAME entry is the
                // only link from a row back to a BluetoothDeviceInfo.
                Object obj = scanListView.getAdapter().getItem(position);
                if (obj != null) {
                    Map map = (Map) obj;
                    String devname = (String) map.get("DEVNAME");
                    DebugLog.logLongError(TAG, "注册：onItemClick: " + devname + "   激活状态 -> " + app.isClingState());
                    if ((scannedDevices) != null) {
                        // Devices are matched by their advertised name, not by address, so the
                        // row's name must equal the device's name exactly.
                        for (BluetoothDeviceInfo device : scannedDevices) {
                            String name = device.getmBleDevice().getName();
                            if (name.equals(devname)) {
                                // The scan is stopped before registration so that scan updates no
                                // longer replace the list while the device is being activated.
                                ClingSdk.stopScan();
                                // The login id must be a numeric string, or Integer.parseInt
                                // throws NumberFormatException.
                                int userId = Integer.parseInt(app.getLoginId());
                                ClingSdk.registerDevice(userId, device.getmBleDevice(), new OnBleListener.OnRegisterDeviceListener() {
                                    @Override
                                    public void onRegisterDeviceSucceed() {
                                        PERIPHERAL_USER_PROFILE userProfile = new PERIPHERAL_USER_PROFILE();
                                        // Height and weight are stored as strings, then parsed and
                                        // rounded to whole numbers. For example, "172.6" becomes
                                        // 173 cm, and an empty or non-numeric string throws.
                                        userProfile.height_in_cm = Math.round(Float.parseFloat(app.getShareHeight()));
                                        userProfile.weight_in_kg = Math.round(Float.parseFloat(app.getShareWeight()));
                                        // The remaining fields, including age, sex and nickname,
                                        // are fixed values and are not taken from the user's data.
                                        userProfile.clock_orientation = 0;
                                        userProfile.screen_display_option = 23;
                                        userProfile.app_setting = 1;
                                        userProfile.caloryDisplayType = 0;
                                        userProfile.age = 20;
                                        userProfile.sex = 1;
                                        userProfile.nickname_len = 11;
                                        userProfile.nickname = "开云Pace";
                                        // Stride is the rounded height times 0.45, truncated by
                                        // the int cast. For example, 173 × 0.45 = 77.85, which
                                        // becomes 77 cm.
                                        userProfile.stride_length_in_cm =
                                                (int) ((Math.round(Float.parseFloat(app.getShareHeight()))) * 0.45);
                                        ClingSdk.updateDeviceUserCfg(userProfile);
                                        ClingSdk.setPeripheralLanguage(1);
                                        // The result callback is registered before bindDevice
                                        // starts, so the bind outcome has a receiver when it is
                                        // reported.
                                        ClingBandUtil.getInstance().setBindCallback(new ClingBandUtil.BindCallback() {
                                            @Override
                                            public void onBindResult(final boolean succeeded) {
                                                // The result is handled on the main thread because
                                                // it dismisses the dialog and changes view
                                                // visibility.
                                                ThreadUtil.runOnMainThread(new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        DialogUtils.dismissProgress();

                                                        if (succeeded) {

                                                            // Setting this flag is what makes a later finish
                                                            // return RESULT_OK to the caller.
                                                            bindSucceeded = true;
                                                            ToastUtil.showToast(app, "激活成功!");
                                                            stepTwoLayout.setVisibility(View.GONE);
                                                            // Step two is swapped for step three, so the scan
                                                            // list is no longer visible after a successful bind.
                                                            stepThreeLayout.setVisibility(View.VISIBLE);

                                                        } else {
                                                            ToastUtil.showToast(app, "激活失败!");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        ClingBandUtil.getInstance().bindDevice(true);
                                    }

                                    @Override
                                    public void onRegisterDeviceFailed(int errorCode, String errorInfo) {
                                        // A registration failure dismisses the dialog and shows
                                        // the SDK's error text. bindSucceeded is not changed, and
                                        // the user can pick a device again.
                                        DialogUtils.dismissProgress();
                                        DebugLog.logDebugWithTag(TAG, "onRegisterDeviceFailed() :" + errorCode + ", " + errorInfo);
                                        ToastUtil.showToast(app, "激活失败！"+errorInfo);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ky_bind_cling_bt_connect:
                new RxPermissions(KYBindClingActivity.this)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe((Consumer<Boolean>) granted -> {
                            if (granted) {
                                // 已经获取权限

                                //如果蓝牙可用
                                boolean wasBluetoothOn = bluetoothAdapter !=null && bluetoothAdapter.isEnabled();
                                if (wasBluetoothOn) {
                                    scanAfterPermission();
                                } else {
                                    ToastUtil.showToast(this,"请先开启蓝牙！");
                                }
                            }
                        });
                break;
            case R.id.ky_bind_fitband_bt_repeat:
                // Rescans directly without asking for permissions again. startScan itself stops
                // any scan still running before starting a new one.
                startScan();
                break;
            case R.id.ky_bind_fitband_bt_finish:
                finish();
                break;
        }
    }

    /**
     * @describe 请求定位权限之后，扫描界面
     */
    private void scanAfterPermission() {

        startScan();
    }

    /**
     * @describe 开始扫描
     */
    private void startScan() {

        DebugLog.logLongError(TAG, "startScanPace: ");

        // When the SDK is not ready, only a log line is written and the layouts are not changed,
        // so the user stays on step one.
        if (ClingBandUtil.sdkReady) {
            ClingSdk.setClingDeviceType(7);
        }
        if (ClingBandUtil.sdkReady) {
            stepOneLayout.setVisibility(View.GONE);
            stepTwoLayout.setVisibility(View.VISIBLE);
            // Stopping first means a repeat tap replaces a running scan instead of starting a
            // second one on top of it.
            ClingSdk.stopScan();
            //开始扫描
            ClingSdk.startScan(60 * 1000, new OnBleListener.OnScanDeviceListener() {
                @Override
                public void onBleScanUpdated(Object objs) {
                    DebugLog.logInfoWithTag(TAG, "onBleScanUpdated()");
                    if (objs != null) {
                        // The SDK delivers the device list as a plain Object, so it is cast back
                        // to the list type before it is displayed.
                        ArrayList<BluetoothDeviceInfo> devices = (ArrayList<BluetoothDeviceInfo>) objs;
                        showScanResults(devices);
                    } else {
                        //没有搜索到设备
                        DialogUtils.dismissProgress();
                        ToastUtil.showToast(KYBindClingActivity.this, "没有搜索到设备...");
                    }
                }
            });
        } else {
            DebugLog.logInfoWithTag(TAG, "Cling sdk not ready, please try again");
        }
    }

    private void showScanResults(final ArrayList<BluetoothDeviceInfo> devices) {
        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                // For a null or empty result, scannedDevices is not replaced, so row matching
                // still uses the previous list.
                if (scanListView == null || devices == null || devices.size() == 0) {
                    DialogUtils.dismissProgress();
                    Toast.makeText(app, "没有找到设备", Toast.LENGTH_SHORT).show();
                } else {
                    // The whole list is stored before filtering, so scannedDevices also holds the
                    // devices with an RSSI of 0 that are not shown.
                    scannedDevices = devices;
                    List<Map<String, String>> listData = new ArrayList<Map<String, String>>();

                    for (BluetoothDeviceInfo device: devices) {

                        Log.e(TAG, String.format("扫描结果：device: %s, rssi:%d", device.getmBleDevice().getName(), device.getmRssi()));

                        // Devices with an RSSI of exactly 0 are left out of the visible list.
                        if (device.getmRssi() == 0) {
                            continue;
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("DEVNAME", device.getmBleDevice().getName());
                        // The RSSI is shown with a unit suffix, for example -60 becomes "-60db".
                        map.put("RSSI", String.valueOf(device.getmRssi()) + "db");
                        listData.add(map);
                    }

                    // SimpleAdapter binds the DEVNAME and RSSI keys to the name and RSSI text
                    // views of each list_scan_item row.
                    SimpleAdapter simpleAdpt = new SimpleAdapter(KYBindClingActivity.this, listData,
                            R.layout.list_scan_item,
                            new String[]{"DEVNAME", "RSSI"},
                            new int[]{R.id.listitem_device_name,
                                    R.id.listitem_rssi});

                    scanListView.setAdapter(simpleAdpt);
                }
            }
        });
    }

    @Override
    public void finish() {
        if (bindSucceeded) {
            // Without a successful bind no result is set, so the caller receives Android's default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the scan here keeps scan updates from reaching this activity's views after it
        // has been destroyed.
        ClingSdk.stopScan();

        super.onDestroy();
    }
}
