/*
 * Bridges a bound BluetoothService and the app's ConnectCallback listeners for a glucose-style
 * meter. The constructor binds the service and registers a broadcast receiver. The service's GATT
 * broadcasts come back through that receiver, which splits data frames into hex tokens, routes
 * them by characteristic UUID and command or state token, and fans each decoded value out to every
 * listener. bluetoothService and connected are filled in only once the asynchronous bind
 * completes, so onDeviceConnected() does nothing before then. release() must be called to undo the
 * registration and binding.
 */
package com.quanelin.android.health.sinocare.service;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.quanelin.android.health.sinocare.callback.ConnectCallback;
import com.quanelin.android.health.sinocare.receiver.SinocareBroadcastReceiver;
import com.quanelin.android.health.utils.DebugLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙操作管理类
 */

public class SinocareBleManager {

    private static final String LOG_TAG = SinocareBleManager.class.getSimpleName();
    /** 测量特征值上的状态帧：第 6 个字节为状态，第 7 个字节为参数（错误时为错误码） */
    public static final String STATE_CONNECTED = "00";
    public static final String STATE_STRIP_INSERTED = "01";
    public static final String STATE_BLOOD_DRAWN = "02";
    public static final String STATE_POWER_OFF = "03";
    public static final String STATE_ERROR = "04";

    private Context context;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; disconnect()
     * checks it for null.
     */
    private BluetoothService bluetoothService;
    private BluetoothDevice bluetoothDevice;
    private List<ConnectCallback> listeners;
    /**
     * Set true only after the bound service initializes successfully; onDeviceConnected() acts
     * only while it is true.
     */
    private boolean connected = false;
    /**
     * Holds the last frame text seen on the measurement characteristic so an identical repeat can
     * be dropped; management frames are never compared against it.
     */
    private String lastReceivedData = "";

    /**
     * Every callback below loops over listeners with an ArrayList iterator, so a listener that
     * adds or removes listeners from inside a callback can make the loop throw
     * ConcurrentModificationException.
     */
    SinocareBroadcastReceiver receiver = new SinocareBroadcastReceiver(new SinocareBroadcastReceiver.SinocareReceiverCallback() {
        // Service discovery is received but not forwarded to any listener.
        @Override
        public void onGattServicesDiscovered(Context context, Intent intent) {


        }

        @Override
        public void onGattDisconnected(Context context, Intent intent) {
            DebugLog.logLongError(LOG_TAG, "失败actionGattDisconnected: ");

            for (ConnectCallback cb : listeners) {
                cb.onDisconnected(context, intent);

            }
        }

        @Override
        public void onGattConnected(Context context, Intent intent) {
            DebugLog.logDebugWithTag(LOG_TAG, "成功: actionGattConnected"
            );

            for (ConnectCallback cb : listeners) {
                cb.onConnectSuccess(context, intent);
            }
        }

        @Override
        public void onDataAvailable(Context context, Intent intent) {
            // The payload is text of space-separated hex byte tokens, split on single spaces
            // below; the UUID extra tells which characteristic sent it.
            String data = intent
                    .getStringExtra("com.quanelin.android.health.sinocare.le.EXTRA_DATA");
            String relatedUuid = intent
                    .getStringExtra("com.quanelin.android.health.sinocare.le.BLUETOOTH_UUID");
            DebugLog.logLongError("actionDataAvailable", "-->" + data);
            if (data != null) {
                String[] stringArray = data.split(" ");
                // On the measurement characteristic a 20-token frame carries a full reading, and
                // any other frame longer than 7 tokens is a state frame.
                if (TextUtils.equals(relatedUuid, BluetoothService.UUID_HEALTH_MEASUREMENT.toString())) {
                    // A frame identical to the previous one is ignored, so a meter resending the
                    // same reading notifies listeners once.
                    if (!TextUtils.equals(lastReceivedData, data)) {
                        lastReceivedData = data;
                        if (stringArray.length == 20) {
                            dispatchMeasurement(stringArray);
                        } else if (stringArray.length > 7) {
                            // Token 6 is the meter's state and token 7 its value.
                            switch (stringArray[6]) {
                                // A token-6 value not listed in these cases matches no case and
                                // notifies nobody.
                                case STATE_CONNECTED:
                                    for (ConnectCallback cb : listeners) {
                                        // The parameter is parsed as hex, e.g. token "1E" gives
                                        // 30.
                                        cb.onTestConnected(Integer.parseInt(stringArray[7], 16));
                                    }
                                    break;
                                case STATE_STRIP_INSERTED:
                                    for (ConnectCallback cb : listeners) {
                                        cb.onPureGuestMode(Integer.parseInt(stringArray[7], 16));
                                    }
                                    break;
                                case STATE_BLOOD_DRAWN:
                                    for (ConnectCallback cb : listeners) {
                                        cb.onMakingResult(Integer.parseInt(stringArray[7], 16));
                                    }
                                    break;
                                case STATE_POWER_OFF:
                                    for (ConnectCallback cb : listeners) {
                                        cb.onResetScaleParam(Integer.parseInt(stringArray[7], 16));
                                    }
                                    break;
                                case STATE_ERROR:
                                    for (ConnectCallback cb : listeners) {
                                        // Unlike the other states, the error code is passed on as
                                        // the raw hex token without parsing.
                                        cb.onErrorCode(stringArray[7]);
                                    }
                                    break;
                            }
                        }
                    }

                } else if (TextUtils.equals(relatedUuid, BluetoothService.UUID_HEALTH_MANAGEMENT.toString())) {
                    // Management frames are routed by command token 5; frames of 7 tokens or
                    // fewer, and unknown commands, are dropped.
                    if (stringArray.length > 7) {
                        if (stringArray[5].equals("01")) {
                            dispatchVersion(stringArray);
                        } else if (stringArray[5].equals("02")) {
                            dispatchLabel(stringArray);
                        } else if (stringArray[5].equals("03")) {
                            dispatchSelection(stringArray);
                        } else if (stringArray[5].equals("04")) {
                            // A 20-token frame here takes the same path as on the measurement
                            // characteristic; shorter frames are decoded from tokens 11 and 12.
                            dispatchMeasurement(stringArray);
                        } else if (stringArray[5].equals("0B")) {
                            dispatchBatteryLevel(stringArray);
                        } else if (stringArray[5].equals("0A")) {
                            dispatchDeviceState(stringArray);
                        }
                    }
                }
            }
        }
    });

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("dev", "onServiceConnected");
            // The binder is cast to BluetoothService.BluetoothBinder to reach the service instance
            // directly.
            bluetoothService = ((BluetoothService.BluetoothBinder) service)
                    .getService();
            // If initialize fails, connected stays false and onDeviceConnected() keeps doing
            // nothing.
            if (!bluetoothService.initialize()) {
                Log.e(LOG_TAG, "Unable to initialize Bluetooth");
            } else {
                connected = true;
                // A device held before the bind finished is connected as soon as the service is
                // ready.
                if (bluetoothDevice != null) {
                    bluetoothService.connect(bluetoothDevice.getAddress());
                }
                Log.e(LOG_TAG, "mBluetoothLeService is okay");
            }
        }

    };

    /**
     * 构造方法，进行一系统初始化操作
     */
    public SinocareBleManager(Context context) {
        this.context = context;
        this.listeners = new ArrayList<ConnectCallback>();
        // Binding is asynchronous, so right after construction bluetoothService is still null;
        // BIND_AUTO_CREATE starts the service if it is not running.
        this.context.bindService(new Intent(context,
                BluetoothService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // From API 33 the receiver is registered with an explicit export flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, createIntentFilter());
        }
    }

    public void addListener(ConnectCallback cb) {
        // Duplicates are allowed, and a callback added twice is invoked twice per event.
        this.listeners.add(cb);
    }


    public void removeListener(ConnectCallback cb) {
        // Removes only the first occurrence; an unknown callback is a no-op.
        if (this.listeners.contains(cb)) {
            this.listeners.remove(cb);
        }
    }

    /**
     * 释放蓝牙相关的资源问题
     */
    public void release() {
        // Pairs with the constructor's register and bind; calling release a second time makes
        // these calls throw IllegalArgumentException.
        this.context.unregisterReceiver(receiver);
        this.context.unbindService(serviceConnection);
    }

    private void dispatchDeviceState(String[] stringArray) {

        for (ConnectCallback cb : this.listeners) {
            // Token 6 parsed as hex, e.g. "0A" gives 10.
            cb.onDeviceState(Integer.parseInt(stringArray[6], 16));

        }
    }

    private void dispatchBatteryLevel(String[] stringArray) {

        for (ConnectCallback cb : this.listeners) {

            // Token 6 parsed as hex, e.g. "5A" gives 90.
            cb.onBatteryLevel(Integer.parseInt(stringArray[6], 16));

        }
    }

    private void dispatchMeasurement(String[] stringArray) {


        for (ConnectCallback cb : this.listeners) {
            // The value is decoded again inside the loop for each listener.
            if (stringArray.length == 20) {
                // n is the sum of the two byte values, e.g. tokens "00" and "5A" give n = 90.
                int n = Integer.parseInt(stringArray[17], 16)
                        + Integer.parseInt(stringArray[18], 16);
                // Token 4 chooses the divisor and the result is rounded half-up: with n = 90, "41"
                // gives 90 / 18.0 = 5.0, "51" gives 90 * 1000 / 168.1 = 535.39... rounded to 535,
                // and "61" gives 90 / 38.66 = 2.327... rounded to 2.3; any other token 4 notifies
                // nobody.
                if (TextUtils.equals("41", stringArray[4])) {
                    BigDecimal value = new BigDecimal("" + n / 18.0).setScale(1, BigDecimal.ROUND_HALF_UP);
                    cb.onQuitPureGuestMode(value.doubleValue());
                } else if (TextUtils.equals("51", stringArray[4])) {
                    BigDecimal value = new BigDecimal("" + n * 1000 / 168.1).setScale(0, BigDecimal.ROUND_HALF_UP);
                    cb.onQuitPureGuestMode(value.doubleValue());
                } else if (TextUtils.equals("61", stringArray[4])) {
                    DebugLog.logError("胆固醇===" + n / 38.66);
                    BigDecimal value = new BigDecimal("" + n / 38.66).setScale(1, BigDecimal.ROUND_HALF_UP);
                    cb.onQuitPureGuestMode(value.doubleValue());
                }
            } else {
                // Tokens 11 and 12 are joined into one hex number before scaling, e.g. "01" and
                // "2C" give 0x012C = 300, reported as 30.0.
                int n = Integer.parseInt(
                        stringArray[11] + stringArray[12], 16);
                cb.onQuitPureGuestMode(n / 10.0);
            }

        }
    }

    private void dispatchSelection(String[] stringArray) {

        for (ConnectCallback cb : this.listeners) {

            // Token 6 parsed as hex is passed on unchanged.
            cb.onSelection(Integer.parseInt(stringArray[6], 16));

        }
    }

    private void dispatchLabel(String[] stringArray) {

        for (ConnectCallback cb : this.listeners) {

            // Each byte becomes a decimal string and the two are joined without a separator, e.g.
            // "0A" and "05" give "105".
            cb.onLabel(""
                    + Integer.parseInt(stringArray[6], 16)
                    + Integer.parseInt(stringArray[7], 16));

        }
    }

    private void dispatchVersion(String[] stringArray) {

        for (ConnectCallback cb : this.listeners) {
            // The version comes from token 2, not from token 6 like the other management handlers.
            cb.onVersion(Integer.parseInt(stringArray[2], 16));

        }
    }

    public void onDeviceConnected(BluetoothDevice device) {
        // Before the service has initialized, this call is silently ignored.
        if (connected) {
            DebugLog.logInfoWithTag(LOG_TAG, "连接成功");
            // The name is logged lowercased and trimmed; a device without a name logs null.
            DebugLog.logInfoWithTag(LOG_TAG, "设备名字"
                    + (device.getName() == null ? null : device.getName().toLowerCase().trim()));
            // The connection is made by MAC address through the bound service.
            bluetoothService.connect(device.getAddress());
        }

    }

    public void disconnect() {
        if (this.bluetoothService != null) {
            // Does nothing while the service is not bound.
            this.bluetoothService.disconnect();
        }
    }

    /**
     * The actions must match the ones the service broadcasts; the receiver gets only these five.
     */
    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.quanelin.android.health.sinocare.le.ACTION_GATT_CONNECTED");
        intentFilter
                .addAction("com.quanelin.android.health.sinocare.le.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("com.quanelin.android.health.sinocare.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter
                .addAction("com.quanelin.android.health.sinocare.le.ACTION_DATA_AVAILABLE");
        intentFilter
                .addAction("android.bluetooth.device.action.UUID");

        return intentFilter;
    }
}
