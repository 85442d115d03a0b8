package com.quanelin.android.health.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.PillowHistoryActivity;
import com.quanelin.android.health.base.YunBaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.PillowEntity;
import com.quanelin.android.health.pillow.constant.PillowCommands;
import com.quanelin.android.health.pillow.receiver.BleInitFinisReceive;
import com.quanelin.android.health.pillow.receiver.FirmwareVersionReceive;
import com.quanelin.android.health.pillow.receiver.HistoryDataReceive;
import com.quanelin.android.health.pillow.receiver.InitProductUIDReceive;
import com.quanelin.android.health.pillow.receiver.SyncDeviceTimeReceive;
import com.quanelin.android.health.pillow.service.BluetoothLeService;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.HttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 智能枕头：启动枕头蓝牙服务并登记同步链上的五个广播接收器，搜索并连接枕头，同步历史数据后显示上传结果
 */
public class PillowActivity extends YunBaseActivity implements View.OnClickListener {
    /** Set by the pillow's BluetoothLeService while a history sync runs. */
    public static boolean syncing;

    /**
     * 10000 ms, so a search gives up after 10 seconds.
     */
    private static final long SCAN_TIMEOUT = 10000;

    /**
     * chainReceivers and chainActions are parallel: the receiver at index i is registered for the
     * actions in row i. Both arrays must keep the same length and order.
     */
    private final BroadcastReceiver[] chainReceivers = {new BleInitFinisReceive(), new FirmwareVersionReceive(),
            new SyncDeviceTimeReceive(), new InitProductUIDReceive(), new HistoryDataReceive()};
    private final String[][] chainActions = {
            {"action_ble_init_finish"},
            {PillowCommands.ACTION_FIRMWARE_VERSION_SUCCESS, PillowCommands.ACTION_FIRMWARE_VERSION_FAILED, PillowCommands.ACTION_FIRMWARE_VERSION_TIME_OUT},
            {PillowCommands.ACTION_UPDATE_TIME_SUCCESS, PillowCommands.ACTION_UPDATE_TIME_FAILED, PillowCommands.ACTION_UPDATE_TIME_TIME_OUT},
            {PillowCommands.ACTION_PRODUCT_UID_SUCCESS, PillowCommands.ACTION_PRODUCT_UID_FAILED, PillowCommands.ACTION_PRODUCT_UID_TIME_OUT},
            {PillowCommands.ACTION_RECEIVE_HISTORY_DATA_FINISH, PillowCommands.ACTION_RECEIVE_HISTORY_DATA_FAILED,
                    PillowCommands.ACTION_RECEIVE_HISTORY_DATA_SUCCESS, PillowCommands.ACTION_RECEIVE_HISTORY_DATA_TIME_OUT}};
    /**
     * Holds the wrappers that were actually registered, so onDestroy can unregister the same
     * objects.
     */
    private final BroadcastReceiver[] registered = new BroadcastReceiver[chainReceivers.length];

    private TextView statusView;
    private TextView sleepTimeView;
    private TextView sleepRatioView;
    private TextView snoreCountView;
    private TextView stopSnoreView;
    private TextView snoreRateView;

    private BluetoothAdapter adapter;
    private boolean scanning;
    private final Handler handler = new Handler();

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The scan callback is not guaranteed to run on the main thread. A match is posted to
            // the handler, so stopping the scan, view updates and connect all happen there. Only
            // devices whose name equals the product model code are taken.
            if (scanning && PillowCommands.PRODUCT_MODEL_CODE.equals(device.getName())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                        connect(device);
                    }
                });
            }
        }
    };

    /**
     * Runs only when no pillow was found in time. stopScan removes it once one is found.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            statusView.setText("没有找到智能枕头，请打开枕头后重试");
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_gatt_connected":
                    statusView.setText("已连接，正在同步数据...");
                    break;
                case "action_gatt_disconnected":
                    // A disconnect is reported only while a sync is running, so a disconnect after
                    // a finished sync leaves the result text in place.
                    if (syncing) {
                        syncing = false;
                        statusView.setText("枕头已断开");
                    }
                    break;
                case PillowCommands.PILLOW_RECEIVE_HISTORY_DATA_UPLOADING:
                    statusView.setText("正在上传数据...");
                    break;
                case PillowCommands.PILLOW_RECEIVE_HISTORY_DATA_FINISH:
                    syncing = false;
                    statusView.setText(intent.getStringExtra("msg"));
                    showResult((PillowEntity) intent.getSerializableExtra("result"));
                    break;
                // Reached by the history data failed and time out actions in stateFilter. Each
                // ends the sync and shows the service's message.
                default:
                    syncing = false;
                    statusView.setText(intent.getStringExtra("msg"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pillow);
        statusView = (TextView) findViewById(R.id.tv_pillow_status);
        sleepTimeView = (TextView) findViewById(R.id.tv_pillow_sleep_time);
        sleepRatioView = (TextView) findViewById(R.id.tv_pillow_sleep_ratio);
        snoreCountView = (TextView) findViewById(R.id.tv_pillow_snore_count);
        stopSnoreView = (TextView) findViewById(R.id.tv_pillow_stop_snore);
        snoreRateView = (TextView) findViewById(R.id.tv_pillow_snore_rate);
        findViewById(R.id.btn_pillow_sync).setOnClickListener(this);
        findViewById(R.id.btn_pillow_history).setOnClickListener(this);
        adapter = BluetoothAdapter.getDefaultAdapter();

        // The service is started before the receivers are registered and is stopped in onDestroy.
        startService(new Intent(this, BluetoothLeService.class));
        for (int i = 0; i < chainReceivers.length; i++) {
            IntentFilter filter = new IntentFilter();
            for (String action : chainActions[i]) {
                filter.addAction(action);
            }
            final BroadcastReceiver receiver = chainReceivers[i];
            // 以本页面为上下文转交：固件更新的对话框和存储权限请求需要 Activity
            registered[i] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.onReceive(PillowActivity.this, intent);
                }
            };
            registerReceiver(registered[i], filter);
        }
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction("action_gatt_connected");
        stateFilter.addAction("action_gatt_disconnected");
        stateFilter.addAction(PillowCommands.PILLOW_RECEIVE_HISTORY_DATA_UPLOADING);
        stateFilter.addAction(PillowCommands.PILLOW_RECEIVE_HISTORY_DATA_FINISH);
        stateFilter.addAction(PillowCommands.PILLOW_RECEIVE_HISTORY_DATA_FAILED);
        stateFilter.addAction(PillowCommands.PILLOW_RECEIVE_HISTORY_DATA_TIME_OUT);
        registerReceiver(stateReceiver, stateFilter);
        queryLatestFirmware();
    }

    /**
     * 查询枕头的最新固件版本号，固件检查时与设备的版本号比较
     */
    private void queryLatestFirmware() {
        HttpUtils.get(ApiConfig.URL_ALCOHOL_OTHER_VERSION).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<String> entity = HttpUtils.parse(response, new TypeToken<BaseEntity<String>>() {
                }.getType());
                // Failures are ignored. The stored latest version is overwritten only by a
                // non-empty detail from a code "200" response.
                if (entity != null && TextUtils.equals("200", entity.getCode()) && !TextUtils.isEmpty(entity.getDetail())) {
                    KYunHealthApplication.getInstance().setStringData(AppConstants.PILLOW_FIRMWARE_LATEST, entity.getDetail());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pillow_history) {
            openActivity(PillowHistoryActivity.class);
        }
        // A sync tap is ignored while a scan or a sync is running. History opens regardless.
        if (v.getId() == R.id.btn_pillow_sync && !syncing && !scanning) {
            if (adapter == null || !adapter.isEnabled()) {
                statusView.setText("请先打开手机蓝牙");
                return;
            }
            statusView.setText("正在搜索智能枕头...");
            // scanning is set before the scan starts, so results that arrive at once are accepted.
            // The timeout is armed right after.
            scanning = true;
            adapter.startLeScan(scanCallback);
            handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        }
    }

    private void stopScan() {
        if (scanning) {
            scanning = false;
            handler.removeCallbacks(scanTimeout);
            adapter.stopLeScan(scanCallback);
        }
    }

    private void connect(BluetoothDevice device) {
        // syncing is set before the broadcast, so further sync taps are ignored until the service
        // reports an end or a disconnect.
        syncing = true;
        statusView.setText("正在连接智能枕头...");
        Intent intent = new Intent("action_connect_ble");
        // BluetoothDevice is Parcelable, so the device travels as an extra.
        intent.putExtra("ble_devices", device);
        sendBroadcast(intent);
    }

    private void showResult(PillowEntity result) {
        // A finish broadcast without a result leaves the previous values on screen.
        if (result == null) {
            return;
        }
        sleepTimeView.setText(result.getSleepTime());
        sleepRatioView.setText(result.getSleepRatio());
        snoreCountView.setText(result.getSnoreCount());
        stopSnoreView.setText(result.getStopSnoreCount());
        snoreRateView.setText(result.getSnoreRate());
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the scan and its timeout, drop all receivers, ask the service to
        // close the connection, then stop the service.
        stopScan();
        for (BroadcastReceiver receiver : registered) {
            unregisterReceiver(receiver);
        }
        unregisterReceiver(stateReceiver);
        sendBroadcast(new Intent("action_close_connect"));
        stopService(new Intent(this, BluetoothLeService.class));
        // syncing is static and outlives the activity. It is reset here, or the next visit would
        // refuse to sync.
        syncing = false;
        super.onDestroy();
    }
}
