package com.quanelin.android.health.fitband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanelin.android.health.fitband.bluetooth.BluetoothScanner;
import com.quanelin.android.health.fitband.bluetooth.FitbandOperation;
import com.quanelin.android.health.fitband.callback.BandDataCallback;
import com.quanelin.android.health.fitband.callback.ScanCallback;
import com.quanelin.android.health.fitband.service.FitbandBluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A Fitband found by its name, connected and bonded through FitbandOperation, the band played through ShadowBluetoothGatt. */
@RunWith(RobolectricTestRunner.class)
public class FitbandOperationTest {
    private final List<String> events = new ArrayList<>();

    private static void idle() {
        // Runs what is queued on the main looper, where the bind and GATT callbacks are handed on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FitbandOperation operation;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    /** Finds the band by its advertised name, then connects it through FitbandOperation and its service. */
    private void connectBand() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is set up directly and registered as the answer to binding it, so binding it
        // hands back this instance's binder.
        FitbandBluetoothService service = Robolectric.setupService(FitbandBluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FitbandBluetoothService.class),
                new ComponentName(app, FitbandBluetoothService.class), service.onBind(null));
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // scan: only a name starting with "fitband" is reported, once
        final List<BluetoothDevice> found = new ArrayList<>();
        BluetoothScanner scanner = new BluetoothScanner(app);
        scanner.startScan(new ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                found.add(device);
            }
        });
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:01");
        shadowOf(other).setName("scale");
        BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:02");
        // Despite the leading space and the capital F, the name still matches. The band's second
        // sighting is not reported again.
        shadowOf(band).setName(" Fitband-F1");
        BluetoothAdapter.LeScanCallback air = shadowOf(adapter).getSingleLeScanCallback();
        air.onLeScan(other, -60, new byte[0]);
        air.onLeScan(band, -50, new byte[0]);
        air.onLeScan(band, -51, new byte[0]);
        scanner.stopScan();
        assertEquals(1, found.size());

        operation = new FitbandOperation(app);
        // Lets the bind to the service complete before connect.
        idle();
        operation.connect(found.get(0), new Recorder());
        // This is the GATT that connect opened for the band's address.
        gatt = shadowOf(adapter.getRemoteDevice(band.getAddress())).getBluetoothGatts().get(0);
        // The UUIDs are random, so the characteristics must be found by their notify and write
        // properties, not by UUID.
        BluetoothGattService gattService = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // This is the standard Client Characteristic Configuration descriptor that notify
        // characteristics carry.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattService.addCharacteristic(notify);
        gattService.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(gattService);
        // Reporting the connection leads to discovery of the service added above, which gives the
        // ready event.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    private void bandSays(String text) {
        // The band's reply arrives as a notification on the notify characteristic.
        notify.setValue(text.getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle();
    }

    @Test
    public void scanConnectAndBond() {
        connectBand();

        operation.bond();
        // Commands go out with an AT+ prefix and a CRLF ending.
        assertEquals("AT+BOND\r\n", new String(shadowOf(gatt).getLatestWrittenBytes()));
        bandSays("AT+BOND:OK\r\n");

        // The bond reply is passed on with its CRLF.
        assertEquals("[connected, ready, bond AT+BOND:OK\r\n]", events.toString());
        operation.release();
    }

    @Test
    public void replyGoesToTheLastCommandSent() {
        connectBand();
        // Drops the connected and ready events so only replies are compared.
        events.clear();

        // a data request's reply is handed on as the band's hex bytes, a version reply as text
        operation.readValue("DATA=0");
        assertEquals("AT+DATA=0\r\n", new String(shadowOf(gatt).getLatestWrittenBytes()));
        bandSays("AB\r\n");
        operation.queryVersion();
        bandSays("V1.2\r\n");

        // The raw reply is the hex of every byte, CRLF included: A,B,CR,LF -> 41 42 0D 0A.
        assertEquals("[raw 41 42 0D 0A, version V1.2\r\n]", events.toString());
        operation.release();
    }

    /**
     * Logs each callback as its name and payload, so the order of events is checked as one string.
     */
    private class Recorder implements BandDataCallback {
        @Override public void onGattConnected(Context context, Intent intent) { events.add("connected"); }
        @Override public void onGattDisconnected(Context context, Intent intent) { events.add("disconnected"); }
        @Override public void onServicesDiscovered(Context context, Intent intent) { events.add("ready"); }
        @Override public void onRawData(String data) { events.add("raw " + data); }
        @Override public void onBondResult(String response) { events.add("bond " + response); }
        @Override public void onDestinationResult(String response) { events.add("dest " + response); }
        @Override public void onPaceResult(String data) { events.add("pace " + data); }
        @Override public void onSimpleValueResult(String response) { events.add("value " + response); }
        @Override public void onVersionResult(String response) { events.add("version " + response); }
        @Override public void onSitResult(String response) { events.add("sit " + response); }
        @Override public void onHeartbeatResult(String response) { events.add("heartbeat " + response); }
    }
}
