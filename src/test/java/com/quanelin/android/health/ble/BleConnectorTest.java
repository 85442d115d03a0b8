package com.quanelin.android.health.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleConnectorTest {
    private final List<String> events = new ArrayList<>();
    private BleConnector connector;
    private BluetoothGatt gatt;
    private BluetoothGattCallback meter;
    private BluetoothGattCharacteristic notify;

    @Before
    public void connectMeter() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so connect is allowed to open the GATT connection.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("8C:DE:52:00:00:02");
        connector = new BleConnector(app);
        assertTrue(connector.connect(device, new BleConnectionCallback() {
            public void onConnected(Context context, Intent intent) { events.add("connected"); }
            public void onDisconnected(Context context, Intent intent) { events.add("disconnected"); }
            public void onServicesDiscovered(String serviceUuid) { events.add("services"); }
            public void onRealTimeData(String pressure) { events.add("cuff " + pressure); }
            public void onMeasureResult(String result) { events.add("result " + result); }
            public void onErrorCode(String errorCode) { events.add("error " + errorCode); }
            public void onCommandReceived() { }
        }));
        // The shadow records the GATT opened by connect. Its callback is how the test plays the
        // meter.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        meter = shadowOf(gatt).getGattCallback();

        // The service mirrors the UUIDs the connector looks for. The notify characteristic carries
        // the client config descriptor, so enabling notifications has somewhere to write.
        BluetoothGattService service = new BluetoothGattService(BleConnector.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(BleConnector.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BleConnector.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConnector.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);

        // Connection and discovery are driven by hand, giving the connected and services events
        // every test starts with.
        meter.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        connector.discoverServices();
    }

    /**
     * Takes ints so values like 0xFD need no cast at the call; each is cut to its low eight bits.
     */
    private void send(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        notify.setValue(value);
        meter.onCharacteristicChanged(gatt, notify);
    }

    @Test
    public void startCommandGoesOutAndTheResultFrameIsDecoded() {
        assertTrue(connector.writeCommand("FDFDFA050D0A"));
        // The hex string goes out as the same six bytes.
        assertArrayEquals(new byte[]{(byte) 0xFD, (byte) 0xFD, (byte) 0xFA, 0x05, 0x0D, 0x0A}, shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                notify.getDescriptor(BleConnector.CLIENT_CONFIG_UUID).getValue());

        // 0x00 0x78 in the FB frame reach the callback as cuff 120. The FC frame's 0x7A, 0x50 and
        // 0x48 give 122, 80 and 72.
        send(0xFD, 0xFD, 0xFB, 0x00, 0x78, 0x0D, 0x0A);
        send(0xFD, 0xFD, 0xFC, 0x7A, 0x50, 0x48, 0x0D, 0x0A);
        assertEquals(Arrays.asList("connected", "services", "cuff 120", "result 122,80,72"), events);
    }

    @Test
    public void errorFrameGivesItsCodeAndShortChunksAreIgnored() {
        // A single byte is too short for any frame and must produce no event.
        send(0xA5);
        // The error code comes out as two upper-case hex digits, 0x0B giving 0B.
        send(0xFD, 0xFD, 0xFD, 0x0B, 0x0D, 0x0A);
        meter.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(Arrays.asList("connected", "services", "error 0B", "disconnected"), events);
    }
}
