package com.quanelin.android.health.sinocare.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 血糖/尿酸仪的 BLE 连接服务：连接、打开测量和管理特征值的通知，把收到的数据以广播发出
 * （EXTRA_DATA 为空格分隔的两位大写十六进制，BLUETOOTH_UUID 为特征值 UUID）
 */
@SuppressLint("MissingPermission")
public class BluetoothService extends Service {
    private static final String TAG = BluetoothService.class.getSimpleName();

    public static final String ACTION_GATT_CONNECTED = "com.quanelin.android.health.sinocare.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.quanelin.android.health.sinocare.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.quanelin.android.health.sinocare.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.quanelin.android.health.sinocare.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.quanelin.android.health.sinocare.le.EXTRA_DATA";
    public static final String BLUETOOTH_UUID = "com.quanelin.android.health.sinocare.le.BLUETOOTH_UUID";

    public static final UUID UUID_HEALTH_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** 测量数据（结果、试条/滴血/关机状态、错误码） */
    public static final UUID UUID_HEALTH_MEASUREMENT = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** 管理数据（版本、标签、电量、设备状态） */
    public static final UUID UUID_HEALTH_MANAGEMENT = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC = UUID_HEALTH_MEASUREMENT;
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new BluetoothBinder();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private final List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<BluetoothGattDescriptor>();

    public class BluetoothBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onServicesDiscovered status " + status);
                return;
            }
            BluetoothGattService service = gatt.getService(UUID_HEALTH_SERVICE);
            if (service != null) {
                enableNotification(gatt, service.getCharacteristic(UUID_HEALTH_MEASUREMENT));
                enableNotification(gatt, service.getCharacteristic(UUID_HEALTH_MANAGEMENT));
                writeNextDescriptor(gatt);
            }
            broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // 一次只能写一个描述符，写完再写下一个
            writeNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) {
                return;
            }
            StringBuilder data = new StringBuilder();
            for (byte b : value) {
                if (data.length() > 0) {
                    data.append(' ');
                }
                data.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, data.toString());
            intent.putExtra(BLUETOOTH_UUID, characteristic.getUuid().toString());
            broadcast(intent);
        }
    };

    private void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            pendingDescriptors.add(descriptor);
        }
    }

    private void writeNextDescriptor(BluetoothGatt gatt) {
        if (!pendingDescriptors.isEmpty()) {
            gatt.writeDescriptor(pendingDescriptors.remove(0));
        }
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public boolean initialize() {
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                adapter = manager.getAdapter();
            }
        }
        return adapter != null;
    }

    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        close();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        pendingDescriptors.clear();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }
}
