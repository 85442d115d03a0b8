package com.quanelin.android.health.record;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.utils.AppConstants;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import host.Screens;

/** The bound RyFit scale: found, given the user's height, age and sex, its weighing is shown and rated by the server. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

    /**
     * Parses space-separated hex bytes. Values above 7F wrap through the byte cast, e.g. "FA"
     * becomes -6. An empty frame throws NumberFormatException because split yields one empty part.
     */
    private static byte[] hex(String frame) {
        String[] parts = frame.split(" ");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = (byte) Integer.parseInt(parts[i], 16);
        return out;
    }

    @Test
    public void weighingIsShownAndRated() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The LE feature, the permissions and an enabled adapter are all in place before login, so
        // they already hold when the scale screen opens.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothService service = Robolectric.setupService(BluetoothService.class); // the system binds the scale's service
        // Binding the scale's intent returns this same service instance's binder, so the app talks
        // to the service built here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothService.class),
                new ComponentName(app, BluetoothService.class), service.onBind(null));
        Activity main = Records.login();
        KYunHealthApplication.getInstance().setStringData(AppConstants.FAT_NAME, AppConstants.RY_FIT_NAME); // bound before
        KYunHealthApplication.getInstance().setShareWeight("");
        Activity scale = Records.tap(Records.recordTab(main), R.id.ky_home_list_item_weight_content_layout);
        // The screen is settled after the tap, so the scan callback is registered before the scan
        // result is delivered.
        scale.findViewById(R.id.tv_completeness).performClick();
        Screens.settle(0.5);

        // The name is set before the scan result is delivered to every registered LeScanCallback.
        BluetoothDevice device = adapter.getRemoteDevice("C0:11:22:33:44:66");
        shadowOf(device).setName("RyFit");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -50, new byte[0]);
        }
        Screens.settle(0.5);
        // The GATT opened by the app for this device after the scan.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        gattService.addCharacteristic(notify);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(gattService);
        // Services are added before the connection change, so they are discoverable once the app
        // is connected.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Screens.settle(0.5);
        // the scale accepts the user's parameters, weighs 70.0 kg, then sends its record in two frames
        for (String frame : new String[]{"FA A0 00", "D2 01 02 BC", "D0 02 01 00 10 0E 00 00 02 BC 00 CD 02 26",
                "D0 02 02 00 01 90 00 1E 05 DC 00 B4 08 1E"}) {
            // All frames go through the same notify characteristic and the app's own GATT
            // callback. Settling after each keeps them handled in order.
            notify.setValue(hex(frame));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
            Screens.settle(0.5);
        }
        Screens.settle(1);
        List<String> shown = Screens.texts(scale);
        assertTrue(shown.toString(), shown.contains("70.0") && shown.contains("20.5"));
        // The server's history shows the weighing was uploaded together with its body fat and body
        // age.
        String stored = Records.post("/weight/history", "pageNo", "1");
        assertTrue(stored, stored.contains("\"weight\":\"70.0\"") && stored.contains("\"bf\":\"20.5\"") && stored.contains("\"bodyAge\":\"30\""));
    }
}
