package com.raldenex.ryfibluetoothlibrary.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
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
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备的 GATT 连接服务：连接，打开通知特征值的通知（描述符一次写一个），记下第一个可写特征值；
 * 广播连接状态，把每个通知以空格分隔的大写十六进制（"D2 01 02 58"）连同特征值 UUID 广播出去。
 * action 与 extra 名为子类给的前缀加 ACTION_GATT_CONNECTED 等。
 */
@SuppressLint("MissingPermission")
public abstract class GattService<S extends GattService<S>> extends Service {
    /**
     * A service class extends GattService with its own prefix; BluetoothService sends
     * "com.raldenex…le.ACTION_GATT_CONNECTED".
     */
    private static final String TAG = GattService.class.getSimpleName();

    public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";

    /**
     * The standard Client Characteristic Configuration descriptor. Writing to it enables
     * notifications on the device.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String prefix;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writer;
    /**
     * Filled during service discovery and written one at a time from onDescriptorWrite. close
     * clears it.
     */
    private final List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<BluetoothGattDescriptor>();

    /** 客户端从 onBind 的 binder 取得服务，子类以自己的 binder 类名继承它 */
    public class GattBinder extends Binder {
        @SuppressWarnings("unchecked")
        public S getService() {
            return (S) GattService.this;
        }
    }

    protected GattService(String prefix) {
        this.prefix = prefix;
    }

    /** 要打开通知的特征值：默认为可通知的 */
    protected boolean notifies(BluetoothGattCharacteristic c) {
        // Subclasses can override this to choose which characteristics get notifications enabled.
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The connection lasts only as long as the binding; unbinding releases the GATT client.
        close();
        return super.onUnbind(intent);
    }

    /**
     * The adapter is looked up once and cached. Returns false when the device has no Bluetooth
     * manager or adapter.
     */
    public boolean initialize() {
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager != null ? manager.getAdapter() : null;
        }
        return adapter != null;
    }

    /**
     * Returns true once a GATT object exists, not when the link is up. The link state arrives
     * later as a broadcast.
     */
    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        // Releases any previous connection first, so only one GATT client is ever open.
        close();
        // autoConnect is false, so this is a direct connection attempt.
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * After close, writeBytes returns false until a new connection has discovered a writable
     * characteristic.
     */
    public void close() {
        pendingDescriptors.clear();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        writer = null;
    }

    /** 写入可写特征值 */
    public boolean writeBytes(byte[] value) {
        // The writer is set only after service discovery succeeds, so writes right after
        // connecting fail.
        if (gatt == null || writer == null) {
            Log.w(TAG, "not connected");
            return false;
        }
        writer.setValue(value);
        return gatt.writeCharacteristic(writer);
    }

    private void broadcast(Intent intent) {
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(prefix + ACTION_GATT_CONNECTED));
                // Discovery starts only after the connected broadcast has gone out.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The status is not checked. Any disconnect releases the client before it is
                // reported.
                close();
                broadcast(new Intent(prefix + ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "service discovery failed: " + status);
                // On failure nothing is enabled and no discovered broadcast is sent.
                return;
            }
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if (notifies(c)) {
                        g.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            pendingDescriptors.add(d);
                        }
                    }
                    // Only the first writable characteristic, in discovery order across all
                    // services, is used for writes.
                    if (writer == null && (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writer = c;
                    }
                }
            }
            // Starts the descriptor chain; later writes continue from each onDescriptorWrite
            // callback. The null descriptor is never used.
            onDescriptorWrite(g, null, BluetoothGatt.GATT_SUCCESS);
            // Sent after the first descriptor write is queued, not after all notifications are
            // enabled.
            broadcast(new Intent(prefix + ACTION_GATT_SERVICES_DISCOVERED));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // 一次只能写一个描述符，写完再写下一个
            if (!pendingDescriptors.isEmpty()) {
                // The callback for this write takes the next descriptor, until the list is empty.
                g.writeDescriptor(pendingDescriptors.remove(0));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Empty notifications are dropped, so DATA_AVAILABLE always carries at least one byte.
            if (value == null || value.length == 0) {
                return;
            }
            Intent intent = new Intent(prefix + ACTION_DATA_AVAILABLE);
            StringBuilder hex = new StringBuilder();
            for (byte b : value) {
                // b & 0xff gives 0–255, so every byte becomes two digits: bytes D2 01 give "D2
                // 01".
                hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
            }
            intent.putExtra(prefix + "EXTRA_DATA", hex.toString());
            // The source characteristic's UUID lets receivers tell apart data from different
            // characteristics.
            intent.putExtra(prefix + "BLUETOOTH_UUID", characteristic.getUuid().toString());
            broadcast(intent);
        }
    };
}
