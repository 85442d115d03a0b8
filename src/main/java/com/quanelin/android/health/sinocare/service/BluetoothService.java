package com.quanelin.android.health.sinocare.service;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;

import com.raldenex.ryfibluetoothlibrary.service.GattService;

import java.util.UUID;

/**
 * 血糖/尿酸仪的 BLE 连接服务：连接、打开测量和管理特征值的通知，把收到的数据以广播发出
 * （EXTRA_DATA 为空格分隔的两位大写十六进制，BLUETOOTH_UUID 为特征值 UUID）
 */
public class BluetoothService extends GattService<BluetoothService> {
    public static final String PREFIX = "com.quanelin.android.health.sinocare.le.";

    /**
     * These UUIDs use the Bluetooth base-UUID form 0000xxxx-0000-1000-8000-00805f9b34fb for 16-bit
     * short ids.
     */
    public static final UUID UUID_HEALTH_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** 测量数据（结果、试条/滴血/关机状态、错误码） */
    public static final UUID UUID_HEALTH_MEASUREMENT = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** 管理数据（版本、标签、电量、设备状态） */
    public static final UUID UUID_HEALTH_MANAGEMENT = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * The main notification source is the measurement characteristic.
     */
    public static final UUID NOTIFY_CHARACTERISTIC = UUID_HEALTH_MEASUREMENT;

    public class BluetoothBinder extends GattBinder {
    }

    public BluetoothService() {
        super(PREFIX);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BluetoothBinder();
    }

    /** 只打开健康服务里测量和管理特征值的通知 */
    @Override
    protected boolean notifies(BluetoothGattCharacteristic c) {
        // Both the service UUID and the characteristic UUID must match, so characteristics with
        // the same id under another service get no notifications.
        return UUID_HEALTH_SERVICE.equals(c.getService().getUuid())
                && (UUID_HEALTH_MEASUREMENT.equals(c.getUuid()) || UUID_HEALTH_MANAGEMENT.equals(c.getUuid()));
    }
}
