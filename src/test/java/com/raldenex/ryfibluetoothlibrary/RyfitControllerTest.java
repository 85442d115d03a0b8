package com.raldenex.ryfibluetoothlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raldenex.ryfibluetoothlibrary.listener.RyfitListener;
import com.raldenex.ryfibluetoothlibrary.model.DetailRecord;
import com.raldenex.ryfibluetoothlibrary.model.HealthRecord;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** The ryfit scale's frames, as its BluetoothService broadcasts them, decoded by the controller. */
@RunWith(RobolectricTestRunner.class)
public class RyfitControllerTest {
    private Application app;
    private final List<String> events = new ArrayList<>();
    private RyfitController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        // Robolectric does not bind on its own. The intent for BluetoothService is mapped to a
        // real service instance and its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothService.class),
                new ComponentName(app, BluetoothService.class), service.onBind(null));
        controller = new RyfitController(app);
        controller.addListener(new Recorder());
        // Binding completes on the main looper. Idling here lets the controller hold the service
        // before any test runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void frame(String hex) {
        // Broadcasts are delivered on the main looper, so each frame is idled through before the
        // test looks at the events.
        app.sendBroadcast(new Intent(BluetoothService.PREFIX + "ACTION_DATA_AVAILABLE").putExtra(BluetoothService.PREFIX + "EXTRA_DATA", hex));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weightFrameIsDecoded() {
        // 02 58 is 0x0258 = 600, read in tenths as weight 60.0. The byte 01 comes out as the type.
        frame("D2 01 02 58");

        assertEquals("weight 1 60.0", events.get(0));
    }

    @Test
    public void measurementRecordSpansTwoFrames() {
        TimeZone zone = TimeZone.getDefault();
        // The expected time is local, and fixing the default zone to GMT+8 makes 3600 s print as
        // 01:00:00. The finally puts the old zone back for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            twoFrameRecord();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void twoFrameRecord() {
        // time 0x00000E10 s after 2000-01-01 (UTC+8); then fat 20.5, water 55.0, muscle 40.0 ...
        frame("D0 02 01 00 10 0E 00 00 00 CD 02 26 01 90");
        frame("D0 02 02 00 00 64 00 32 00 05 01 F4 1E 03");

        // The two frames differ in their third byte, 01 then 02, and give one record, reported
        // once.
        assertEquals(1, events.size());
        // The time bytes 10 0E 00 00 are low byte first, 0x0E10 = 3600 s. The other fields are
        // high byte first, in tenths: 00 CD = 205 gives 20.5, 02 26 = 550 gives 55.0, 01 90 = 400
        // gives 40.0, 00 64 gives 10.0, 00 32 gives 5.0. After that come 00 05 = 5, 01 F4 = 500
        // gives 50.0, 1E = 30 gives 30.0, and 03 = 3.
        assertEquals("record 2000-01-01 01:00:00 20.5 55.0 40.0 10.0 5.0 5 50.0 30.0 3", events.get(0));
    }

    @Test
    public void timeSyncRequestIsAnsweredWithTheClock() {
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        controller.connectDevice(scale);
        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        // The UUIDs are random, so the two characteristics differ only by NOTIFY versus WRITE.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(scale).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        // the scale asks for the time (F8); the answer is FA F8 and the seconds since 2000-01-01 (UTC+8)
        notify.setValue(new byte[] {(byte) 0xF8});
        // The change goes straight to the GATT callback, as the scale's notification would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();

        byte[] answer = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals((byte) 0xFA, answer[0]);
        assertEquals((byte) 0xF8, answer[1]);
        // The seconds are four bytes, low byte first.
        long seconds = (answer[2] & 0xFFL) | (answer[3] & 0xFFL) << 8 | (answer[4] & 0xFFL) << 16 | (answer[5] & 0xFFL) << 24;
        // 946656000 is 2000-01-01 00:00 at UTC+8 in Unix seconds: 946684800 − 8 × 3600. Up to 5 s
        // may pass between the answer and this check.
        assertEquals(System.currentTimeMillis() / 1000, seconds + 946656000, 5);
    }

    @Test
    public void scaleChosenBeforeTheServiceBindsIsConnectedOnceBound() {
        // This controller is asked to connect before the main looper has run its bind callback.
        RyfitController early = new RyfitController(app);
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:66");
        early.connectDevice(scale);
        shadowOf(Looper.getMainLooper()).idle();

        // The request is kept and carried out once bound: exactly one GATT connection, not none or
        // two.
        assertEquals(1, shadowOf(scale).getBluetoothGatts().size());
    }

    @Test
    public void malformedFrameIsDropped() {
        // Too short to decode: it is dropped with no event, and the next whole frame still
        // decodes.
        frame("D2 01");
        frame("D2 01 02 58");

        assertEquals(1, events.size());
    }

    /**
     * Each callback adds a short tag, so tests compare what arrived, and in what order, as plain
     * strings.
     */
    private class Recorder implements RyfitListener {
        @Override public void onConnected(Context context, Intent intent) { events.add("connected"); }
        @Override public void onDisconnected(Context context, Intent intent) { events.add("disconnected"); }
        @Override public void onWeight(int type, double weight) { events.add("weight " + type + " " + weight); }
        @Override public void onHealthRecord(HealthRecord r) {
            events.add("record " + r.getTime() + " " + r.getFirst() + " " + r.getSecond() + " " + r.getThird() + " "
                    + r.getFourth() + " " + r.getFifth() + " " + r.getSixth() + " " + r.getSeventh() + " "
                    + r.getEighth() + " " + r.getNinth());
        }
        @Override public void onHealthRecords(List<HealthRecord> healthRecords) { events.add("records"); }
        @Override public void onDetailRecords(Context context, Intent intent, List<DetailRecord> detailRecords) { events.add("details"); }
        @Override public void onDetailRecord(DetailRecord detailRecord) { events.add("detail"); }
        @Override public void onA0Response(int result) { events.add("A0 " + result); }
        @Override public void onHeartRateMonitoring(int v) { events.add("A1 " + v); }
        @Override public void onHeartRateMonitoringFail(int v) { events.add("A1 fail " + v); }
        @Override public void onHeartRateWithVersion(String v) { events.add("A1 raw " + v); }
        @Override public void onHeartRateRealtimeStatus(int v) { events.add("A2 " + v); }
        @Override public void onSleepWarn(int v) { events.add("A3 " + v); }
        @Override public void onHeartRateModelStatus(int v) { events.add("C0 " + v); }
        @Override public void onHeartRate(int v) { events.add("C2 " + v); }
        @Override public void onRealtimeHeartRate(int v) { events.add("E1 " + v); }
        @Override public void onHeartRateMonitoringTemp(int v) { events.add("E2 " + v); }
        @Override public void onA4Response(String v) { events.add("E3 " + v); }
        @Override public void onGyroscope(int v) { events.add("E4 " + v); }
        @Override public void onBatteryPower(int v) { events.add("E5 " + v); }
    }
}
