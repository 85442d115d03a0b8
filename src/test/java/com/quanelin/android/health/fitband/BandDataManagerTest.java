package com.quanelin.android.health.fitband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.fitband.service.FitbandBluetoothService;
import com.quanelin.android.health.fitband.sync.BandDataManager;
import com.quanelin.android.health.view.ActionBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import server.HealthServer;

/** A new Fitband found, bonded and synced through BandDataManager (the sleep screen's init), its day's steps uploaded. */
@RunWith(RobolectricTestRunner.class)
public class BandDataManagerTest {
    private final List<String> events = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private String saved;

    @After
    public void restore() {
        if (saved == null) System.clearProperty("health.server"); else System.setProperty("health.server", saved);
        // the Application installs LeakCanary, which allows one install per JVM: let the next test's Application install it
        com.squareup.leakcanary.internal.LeakCanaryInternals.installedRefWatcher = null;
    }

    private void bandSays(byte[] bytes) {
        notify.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bandSays(String text) {
        bandSays(text.getBytes());
    }

    private String written() {
        return new String(shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void newBandIsBondedAndSynced() throws Exception {
        saved = System.getProperty("health.server");
        HealthServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KYunHealthApplication app = (KYunHealthApplication) activity.getApplication();
        app.setLoginId("1");
        app.setShareHeight("170");
        app.setFitbandAddress("");
        FitbandBluetoothService service = Robolectric.setupService(FitbandBluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, FitbandBluetoothService.class),
                new ComponentName(activity, FitbandBluetoothService.class), service.onBind(null));
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        TextView status = new TextView(activity);

        BandDataManager.getInstance().init(activity, status, new ActionBar(activity), new BandDataManager.SyncListener() {
            @Override
            public void onSleepResult(EveryDayEntity entity) {
                events.add("synced");
            }

            @Override
            public void onMessage(String message) {
                events.add(message);
            }
        }, "8000", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:03");
        shadowOf(band).setName("Fitband-F1");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        gatt = shadowOf(adapter.getRemoteDevice(band.getAddress())).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notify);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals("AT+BOND\r\n", written());
        bandSays("AT+BOND:OK\r\n");
        assertEquals(band.getAddress(), app.getFitbandAddress());
        assertEquals("AT+HEIGHT=170\r\n", written());
        bandSays("AT+HEIGHT:170\r\n");
        assertTrue(written().startsWith("AT+DT="));
        bandSays("AT+DT:OK\r\n");
        assertEquals("AT+WEIGHT=060\r\n", written());
        bandSays("AT+WEIGHT:060\r\n");
        assertEquals("AT+DEST=08000\r\n", written());
        bandSays("AT+DEST:08000\r\n");
        assertEquals("AT+VER\r\n", written());
        bandSays("V1.0\r\n");
        assertEquals("AT+PACE\r\n", written());
        bandSays("AT+PACE:1234\r\n");
        assertEquals("AT+DATA=0\r\n", written());
        // header: type 0 (steps), no error, packet 0 of 1; then 24 six-byte records, one of 321 steps
        bandSays("DATA:0,0,0,1,00,1\r\n");
        byte[] packet = new byte[144];
        Arrays.fill(packet, (byte) 0xFF);
        byte[] record = {0x1C, 0x00, 0x00, 0x00, 0x01, 0x41};
        System.arraycopy(record, 0, packet, 0, 6);
        for (int i = 0; i < 144; i += 20) {
            bandSays(Arrays.copyOfRange(packet, i, Math.min(144, i + 20)));
        }
        for (int i = 0; i < 50 && !events.contains("synced"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("[synced]", events.toString());
        BandDataManager.getInstance().stopAll();
    }
}
