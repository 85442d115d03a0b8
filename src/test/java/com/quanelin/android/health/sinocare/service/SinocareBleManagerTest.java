package com.quanelin.android.health.sinocare.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanelin.android.health.sinocare.callback.ConnectCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Frames from a Sinocare meter reach the ConnectCallback as ordered events.
 */
@RunWith(RobolectricTestRunner.class)
public class SinocareBleManagerTest {
    /**
     * Records callbacks in call order, which is what the tests compare.
     */
    private final List<String> events = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback device;

    @Before
    public void connectMeter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Binding the service class returns this instance's binder, so the manager's bind connects
        // to it.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(new Intent()));
        SinocareBleManager manager = new SinocareBleManager(app);
        manager.addListener(new ConnectCallback() {
            public void onConnectSuccess(Context context, Intent intent) { events.add("connected"); }
            public void onDisconnected(Context context, Intent intent) { events.add("disconnected"); }
            public void onErrorCode(String errorCode) { events.add("error " + errorCode); }
            public void onTestConnected(int state) { events.add("test " + state); }
            public void onPureGuestMode(int state) { events.add("strip " + state); }
            public void onQuitPureGuestMode(double result) { events.add("result " + result); }
            public void onResetScaleParam(int state) { events.add("off " + state); }
            public void onMakingResult(int state) { events.add("measuring " + state); }
        });
        // Lets the bind complete before a device connects.
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothDevice meter = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:26:DA:00:00:01");
        shadowOf(meter).setName("Sinocare-01");
        // Connecting opens the GATT that the test then drives directly through its callback.
        manager.onDeviceConnected(meter);
        gatt = shadowOf(meter).getBluetoothGatts().get(0);
        device = shadowOf(gatt).getGattCallback();
        device.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes ints so bytes above 0x7F need no casts. The cast keeps the low 8 bits.
     */
    private void notifyMeasurement(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        // A new characteristic is built on each call. Only its UUID must be
        // UUID_HEALTH_MEASUREMENT.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BluetoothService.UUID_HEALTH_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        device.onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void glucoseReadingReachesTheCallback() {
        // Going by the expected events, these two frames produce "strip 0" and "measuring 0", in
        // that order.
        notifyMeasurement(0x53, 0x4e, 0x08, 0x00, 0x04, 0x00, 0x01, 0x00);
        notifyMeasurement(0x53, 0x4e, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00);
        // 20 bytes, type 0x41 (glucose): 0x6c mg/dL = 108 / 18 = 6.0 mmol/L
        notifyMeasurement(0x53, 0x4e, 0x14, 0x00, 0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x6c, 0x00, 0x00);
        assertEquals(Arrays.asList("connected", "strip 0", "measuring 0", "result 6.0"), events);
    }

    @Test
    public void errorCodeReachesTheCallbackAndARepeatedFrameIsDroppedOnce() {
        // The same frame twice yields a single "error 03". The frame that follows yields "off 0".
        notifyMeasurement(0x53, 0x4e, 0x08, 0x00, 0x04, 0x00, 0x04, 0x03);
        notifyMeasurement(0x53, 0x4e, 0x08, 0x00, 0x04, 0x00, 0x04, 0x03);
        notifyMeasurement(0x53, 0x4e, 0x08, 0x00, 0x04, 0x00, 0x03, 0x00);
        // A disconnect reported by the GATT reaches the listener as "disconnected".
        device.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connected", "error 03", "off 0", "disconnected"), events);
    }
}
