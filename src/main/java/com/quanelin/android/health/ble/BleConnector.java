package com.quanelin.android.health.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.quanelin.android.health.ble.callback.BleConnectionCallback;

import java.util.Locale;
import java.util.UUID;

/**
 * 血压计 BLE 连接：打开通知，写命令，按帧类型解析收到的数据
 * （第 2 字节 FB 实时压力在第 4 字节；FC 结果为高压、低压、脉搏；FD 异常码）
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BleConnector {
    public static final String ACTION_GATT_CONNECTED = "com.quanelin.android.health.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.quanelin.android.health.ble.ACTION_GATT_DISCONNECTED";
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BleConnectionCallback callback;

    // Runs on a Bluetooth callback thread, not the main thread, and forwards to the callback on
    // that thread.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (callback == null) {
                return;
            }
            // Connecting and disconnecting states are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                callback.onConnected(context, new Intent(ACTION_GATT_CONNECTED));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                callback.onDisconnected(context, new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // On failure or a missing service the write characteristic stays null and no callback
            // fires.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            if (notify != null) {
                // Enabling locally and writing the client configuration descriptor are both
                // needed; without the descriptor write the meter sends no notifications.
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            // Reported even when the notify characteristic is missing.
            if (callback != null) {
                callback.onServicesDiscovered(SERVICE_UUID.toString());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (callback == null || value == null) {
                return;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : value) {
                // Two upper-case hex digits per byte, e.g. bytes 0x0A 0xFB give "0AFB".
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            callback.onCommandReceived();
            handleData(hex.toString());
        }
    };

    public BleConnector(Context context) {
        this.context = context;
    }

    private void handleData(String data) {
        // Frames of five bytes or fewer are dropped. The type is byte 2; an FC frame with bytes 3
        // to 5 of 0x78 0x50 0x48 gives "120,80,72", and an FB frame with byte 4 of 0x78 gives
        // "120".
        if (data.length() <= 10) {
            return;
        }
        String type = data.substring(4, 6);
        if ("FB".equals(type)) {
            callback.onRealTimeData(Integer.parseInt(data.substring(8, 10), 16) + "");
        } else if ("FD".equals(type)) {
            callback.onErrorCode(data.substring(6, 8));
        } else if ("FC".equals(type) && data.length() >= 12) {
            callback.onMeasureResult(Integer.parseInt(data.substring(6, 8), 16) + ","
                    + Integer.parseInt(data.substring(8, 10), 16) + ","
                    + Integer.parseInt(data.substring(10, 12), 16));
        }
    }

    public boolean connect(BluetoothDevice device, BleConnectionCallback callback) {
        if (device == null) {
            return false;
        }
        // Any earlier connection is closed first; a null device returns false and leaves the old
        // connection untouched.
        close();
        this.callback = callback;
        gatt = device.connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public boolean discoverServices() {
        // Not started on connect; call this after onConnected, or writeCommand keeps returning
        // false.
        return gatt != null && gatt.discoverServices();
    }

    public boolean writeCommand(String hex) {
        if (gatt == null || writeCharacteristic == null || hex == null) {
            return false;
        }
        // Two hex digits per byte, e.g. "A5F0" gives {0xA5, 0xF0}; an odd trailing digit is
        // dropped and non-hex text throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        writeCharacteristic.setValue(bytes);
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        // Unlike disconnect, this releases the connection and the write characteristic, so connect
        // and discovery are needed again before writing.
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
    }
}
