package com.quanelin.android.health.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.quanelin.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import host.Screens;

/** The lipid meter: found by its name, its text report is read over BLE, shown, and rated by the server. */
@RunWith(RobolectricTestRunner.class)
public class LipidMeterTest {

    private BluetoothGatt gatt;
    private BluetoothGattCallback meter;
    private BluetoothGattCharacteristic report;

    /** Opens the meter screen from the record tab, taps 连接 and lets a CardioChek advertise and connect. */
    private Activity connectedMeter() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Without the BLE feature flag and the enabled adapter the screen never starts a scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Both the location permissions and the newer scan and connect permissions are granted, so
        // the scan starts whatever the permission model.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Activity screen = Records.tap(Records.recordTab(), R.id.ky_home_list_item_blood_lipid_layout);
        screen.findViewById(R.id.tv_completeness).performClick();
        Screens.settle(0.5);

        // The name is the part the app matches on; the address only has to be valid.
        BluetoothDevice device = adapter.getRemoteDevice("00:1A:7D:00:00:07");
        shadowOf(device).setName("CardioChek PA");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -50, new byte[0]);
            scan.onLeScan(device, -52, new byte[0]); // it advertises again before the app stops scanning
        }
        Screens.settle(0.5);
        // Two advertisements must still lead to exactly one connection.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        meter = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        report = new BluetoothGattCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 0x2902 is the standard Client Characteristic Configuration descriptor, written to turn
        // on notifications.
        report.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(report);
        // The service is registered before the connection is reported, so it is found when
        // services are discovered.
        shadowOf(gatt).addDiscoverableService(service);
        meter.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Screens.settle(0.5);
        return screen;
    }

    /** The meter prints its report as text lines, sent in 20-byte notifications. */
    private void print(String text) {
        byte[] all = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < all.length; i += 20) {
            // The last piece may be shorter: for example, a 45-byte text goes out as 20, 20 and 5
            // bytes.
            byte[] part = new byte[Math.min(20, all.length - i)];
            System.arraycopy(all, i, part, 0, part.length);
            report.setValue(part);
            meter.onCharacteristicChanged(gatt, report);
        }
        // The report is parsed and uploaded only after all the pieces have arrived.
        Screens.settle(1.5);
    }

    private static String report(String unit) {
        // Each value line is quoted; the blank quoted line and the trailing "N" end the report as
        // the meter prints it.
        return "\"CHOL: 6.20 " + unit + "\"\n\"HDL CHOL: 1.30 " + unit + "\"\n\"TRIG    : 1.50 " + unit + "\"\n\"CALC LDL: 4.10 " + unit + "\"\n \"\n\nN\n";
    }

    @Test
    public void reportIsShownAndRated() throws Exception {
        Activity screen = connectedMeter();
        assertEquals("连接成功，请开始测量", ((TextView) screen.findViewById(R.id.ky_physique_bluetooth_device_comment)).getText().toString());
        print(report("mmol/L"));
        List<String> shown = Screens.texts(screen);
        assertTrue(shown.toString(), shown.contains("6.20") && shown.contains("1.30") && shown.contains("1.50") && shown.contains("4.10"));
        String stored = Records.post("/bloodLipid/history", "pageNo", "1");
        assertTrue(stored, stored.contains("\"tc\":\"6.20\"") && stored.contains("\"ldl\":\"4.10\""));
    }

    @Test
    public void reportWithoutOneValueIsStoredWithTheOthers() throws Exception {
        Activity screen = connectedMeter();
        // Dropping the LDL line must still store the other values, with ldl left empty.
        print(report("mmol/L").replace("\"CALC LDL: 4.10 mmol/L\"\n", ""));
        assertTrue(Screens.texts(screen).contains("6.20"));
        String stored = Records.post("/bloodLipid/history", "pageNo", "1");
        assertTrue(stored, stored.contains("\"tc\":\"6.20\"") && stored.contains("\"ldl\":\"\""));
    }

    @Test
    public void reportInMgPerDlIsRefused() throws Exception {
        Activity screen = connectedMeter();
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        print(report("mg/dL"));
        assertEquals("请把数据单位调整至mmol/L", ShadowToast.getTextOfLatestToast());
        // An empty detail list means a refused report stores nothing.
        assertTrue(Records.post("/bloodLipid/history", "pageNo", "1").contains("\"detail\":[]"));
    }
}
