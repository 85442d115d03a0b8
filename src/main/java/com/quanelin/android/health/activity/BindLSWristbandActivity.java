/*
 * Searches over Bluetooth LE for a pedometer whose name starts with "ZIVA", connects to it and
 * registers its MAC address with the server as the user's wristband. loadData sets the device-type
 * filter and calls startSearch. startSearch checks LE support and Bluetooth state, asks the user
 * to enable Bluetooth and retries from onActivityResult, then lets searchDevices start the scan. A
 * matching result becomes selectedDevice and is connected through the shared PedometerSyncManager.
 * When connectCallback reports CONNECTED_SUCCESS for that device, bindWristband posts its MAC.
 * bindSuccess prevents repeat posts and decides what finish reports, and onDestroy stops the scan
 * and detaches the manager.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.ble.BleCallbackAdapter;
import com.quanelin.android.health.ble.PedometerReminderSettings;
import com.quanelin.android.health.ble.PedometerSyncManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class BindLSWristbandActivity extends BaseActivity {
    @BindView(R.id.actionBar)
    ActionBar actionBar;
    @BindView(R.id.tv_bind_ls_state)
    TextView tv_state;
    @BindView(R.id.banner_bind_ls_wristband)
    BGABanner bannerBindLsWristband;
    @BindView(R.id.et_bind_ls_wristband)
    EditText etBindLsWristband;
    @BindView(R.id.btn_bind_ls_wristband)
    Button btnBindLsWristband;
    private KYunHealthApplication app;
    private String userId;

    /**
     * Last matching device found. Connect-state events are kept only when their broadcast ID
     * equals this device's.
     */
    private LsDeviceInfo selectedDevice;
    /**
     * Shared singleton: attached in setupViews and detached in onDestroy.
     */
    private PedometerSyncManager connectManager;
    private ArrayList<DeviceType> deviceTypes;
    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private final int requestEnableBluetoothCode = 1764;
    /**
     * Set only by a successful bind. It stops re-posting on later connects and makes finish report
     * RESULT_OK.
     */
    private boolean bindSuccess = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_lswristband;
    }

    @Override
    protected void setupViews() {
        ButterKnife.bind(this);
        app = KYunHealthApplication.getInstance();
        actionBar.setTitle("绑定(更换)手环");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });

        connectManager = PedometerSyncManager.getInstance();
        // connectCallback is registered before any scan starts, so state changes caused by
        // connectDevice reach this screen.
        connectManager.attach(null, connectCallback);
    }

    @Override
    protected void initViews() {
        // Fills the banner with three local images.
        bannerBindLsWristband.setData(new BGALocalImageSize(720, 360, 320, 160), ImageView.ScaleType.FIT_CENTER, R.drawable.b2_sncode_1,
                R.drawable.b2_sncode_2, R.drawable.b2_sncode_3);

    }

    @Override
    protected void setListeners() {


    }

    @Override
    protected void loadData() {
        userId = app.getLoginId();
        // Only PEDOMETER devices are searched for.
        deviceTypes = new ArrayList<DeviceType>();
        deviceTypes.add(DeviceType.PEDOMETER);
        startSearch();
    }

    @Override
    public void onClick(View view) {

    }

    @OnClick({R.id.btn_bind_ls_wristband})
    public void onViewClicked() {
        finish();
    }

    private void startSearch() {
        if (!LsBleManager.getInstance().isSupportLowEnergy()) {
            // Without LE support the screen shows a toast and never scans.
            ToastUtil.showToastResource(BindLSWristbandActivity.this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            return;
        }

        boolean isOpenBluetooth = LsBleManager.getInstance().isOpenBluetooth();
        if (!isOpenBluetooth) {
            // Returns here. The scan restarts from onActivityResult only if the user turns
            // Bluetooth on; declining leaves the screen idle.
            this.startActivityForResult(new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE), requestEnableBluetoothCode);
            return;
        } else if (ManagerStatus.FREE == LsBleManager.getInstance().getLsBleManagerStatus()) {
            this.searchDevices();
        } else //stop and search again
        {
            LsBleManager.getInstance().stopSearch();
            LsBleManager.getInstance().stopDataReceiveService();
            this.searchDevices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestEnableBluetoothCode && resultCode == RESULT_OK) {
            startSearch();
        }
    }

    private void searchDevices() {
        tv_state.setText("正在搜索手环...");
        // A false result means the scan did not start, and the state text then reports that
        // Bluetooth is unavailable.
        boolean result = LsBleManager.getInstance().searchLsDevice(searchCallback, deviceTypes, BroadcastType.ALL);
        if (!result) {
            updateSearchState("蓝牙不可用,请检查蓝牙设置", false);
        }

    }

    private SearchCallback searchCallback = new SearchCallback() {
        @Override
        public void onSearchResults(final LsDeviceInfo device) {
            // Each result is posted to the UI thread, so onDeviceFound updates views and fields
            // from there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDeviceFound(device);
                }
            });
        }
    };

    private void onDeviceFound(LsDeviceInfo device) {
        DebugLog.logInfoWithTag("handleScanResuts", device.getDeviceName() + "----ProtocolType=" + device.getProtocolType());
        // Devices with other names are ignored and the scan goes on. A match stops the scan
        // through updateSearchState and starts the connection.
        if (device.getDeviceName().startsWith("ZIVA")) {
            selectedDevice = device;
            updateSearchState("正在连接手环...", false);
            connectManager.connectDevice(getApplicationContext(), device, true);
        }
    }

    private BleCallbackAdapter connectCallback = new BleCallbackAdapter() {
        @Override
        public void onConnectStateChanged(DeviceConnectState state, String device) {
            BindLSWristbandActivity.this.onConnectStateChanged(device, state);
        }
    };


    private void onConnectStateChanged(String device, DeviceConnectState state) {
        // Broadcast IDs are compared case-insensitively. Events that arrive before any device is
        // selected are dropped.
        if (selectedDevice != null && selectedDevice.getBroadcastID().equalsIgnoreCase(device)) {
            if (state == DeviceConnectState.CONNECTED_SUCCESS) {


                // Runs on every successful connect to the selected device, even after binding has
                // succeeded.
                PedometerReminderSettings.setPageSequence(selectedDevice.getMacAddress());
                //绑定手环
                if(!bindSuccess){
                    bindWristband(selectedDevice.getMacAddress());
                }
            }
        }
    }

    /**
     * 绑定手环
     */
    private void bindWristband(final String deviceId){
        // Unlike the fat-device bind, brand and model are both AppConstants.LS_ZIVA_NAME, deviceId
        // carries the MAC, and no type is sent.
        HttpUtils.post("/device/binding/" + userId)
                .addParams("brand", AppConstants.LS_ZIVA_NAME)
                .addParams("model", AppConstants.LS_ZIVA_NAME)
                .addParams("deviceId", deviceId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Uses the application, not the activity, as the toast context.
                        ToastUtil.showToastResource(app, R.string.default_toast_net_request_failed);
                    }

                    public void handleResponse(String response, int id) {
                        DebugLog.logDebug("绑定B2手环"+response);
                        BaseEntity entity = HttpUtils.parse(response, BaseEntity.class);

                        if (entity == null) {
                            ToastUtil.showToastResource(app, R.string.default_toast_server_back_error);
                        } else {
                            if ("200".equals(entity.getCode())) {
                                // On code "200" the screen marks success, saves the bind state and
                                // MAC, stops StepService, shows a success icon and reveals the
                                // finish button.
                                bindSuccess = true;
                                app.setBindState(AppConstants.LS_ZIVA_NAME);
                                app.setStringData(AppConstants.LS_ZIVA_MAC_ADDRESS,deviceId);
                                //设备绑定成功，停止计步服务
                                stopService(new Intent(getApplicationContext(), StepService.class));

                                Drawable draw = getResources().getDrawable(R.mipmap.binding_success);
                                /// 这一步必须要做,否则不会显示.
                                draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                                tv_state.setCompoundDrawables(draw,null,null,null);
                                tv_state.setText("绑定成功");
                                // Shown only after a successful bind. Its click only finishes the
                                // screen.
                                btnBindLsWristband.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.showToast(app, entity.getDescription());
                            }
                        }
                    }

                });
    }

    private void updateSearchState(String text, boolean isStart) {

        // Every call also stops the current scan, whether it reports a found device or a failure.
        LsBleManager.getInstance().stopSearch();
        tv_state.setText(text);
    }

    @Override
    public void finish() {
        // Sets RESULT_OK only after a successful bind; otherwise no result is set here.
        if(bindSuccess)
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops scanning and detaches from the shared PedometerSyncManager, so its callbacks no
        // longer reach this destroyed screen.
        LsBleManager.getInstance().stopSearch();
        PedometerSyncManager.getInstance().detach();
        super.onDestroy();
    }
}
