package com.quanelin.android.health.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.KYHistoryBloodPressureActivity;
import com.quanelin.android.health.activity.history.BloodSugarHistoryRecordsActivity;
import com.quanelin.android.health.activity.history.UricAcidHistoryActivity;
import com.quanelin.android.health.ble.BleConnector;
import com.quanelin.android.health.sinocare.service.BluetoothService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Screens;
import server.HealthServer;

/** The measuring screens of the daily record tab, each with its meter played through the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMeasureTest {
    private KYunHealthApplication app;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCallback meter;
    private BluetoothGattCharacteristic notify;

    private int port;

    @Before
    public void setUp() throws Exception {
        // Kept so serverBack can restart the server on the same port after a test stopped it.
        port = Screens.startServer();
        app = KYunHealthApplication.getInstance();
        Application context = RuntimeEnvironment.getApplication();
        // Without these, the shadows report no LE support and the location and Bluetooth
        // permissions as denied.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // the system's part of bindService for the glucose/uric acid meters' service
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, BluetoothService.class), service.onBind(new Intent()));
    }

    /** The server back on its port after a test stopped it. */
    @After
    public void serverBack() throws Exception {
        HealthServer.start(port);
    }

    /** Logs in, opens the daily record tab and taps one of its cards; the screen the card opens. */
    private Activity openFromRecordTab(int card) throws Exception {
        return host.Jobs.open(R.id.btn_main_record, card);
    }

    /**
     * A meter advertises itself under the name to the scan the screen started, then the link the screen asks for comes up:
     * the blood pressure meter ("Bluetooth BP") offers its GATT service; a Sinocare/BeneCheck meter's readings arrive on
     * its measurement characteristic.
     */
    private void connectMeter(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Fails unless the screen has exactly one LE scan running; the name passed here decides
        // which meter branch follows.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        // Lets the screen react to the scan result and open its GATT link before the links are
        // read.
        Screens.settle(0.2);
        java.util.List<BluetoothGatt> links = shadowOf(device).getBluetoothGatts();
        // Each reconnect within a test adds a link, so only the newest one is live; an empty list
        // throws here.
        gatt = links.get(links.size() - 1);
        meter = shadowOf(gatt).getGattCallback();
        if (name.equals("Bluetooth BP")) {
            // The blood pressure path needs a discoverable service carrying notify, write and
            // client-config entries; the glucose and uric acid path only needs a characteristic to
            // pass to onCharacteristicChanged.
            BluetoothGattService service = new BluetoothGattService(BleConnector.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            notify = new BluetoothGattCharacteristic(BleConnector.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notify.addDescriptor(new BluetoothGattDescriptor(BleConnector.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(BleConnector.WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
        } else {
            notify = new BluetoothGattCharacteristic(BluetoothService.UUID_HEALTH_MEASUREMENT,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        }
        // Reported only after the service is registered, so a discovery started on connect finds
        // it.
        meter.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Screens.settle(0.2);
    }

    private void send(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits, so 0xFD becomes the byte -3.
            value[i] = (byte) bytes[i];
        }
        notify.setValue(value);
        meter.onCharacteristicChanged(gatt, notify);
        Screens.settle(0.2);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bloodPressureMeasuredIsRatedShownAndListed() throws Exception {
        Activity screen = openFromRecordTab(R.id.ky_home_list_item_blood_pressure_content_layout);
        assertTrue(screen instanceof BloodPressDeviceActivity2);
        // The number view doubles as the start button; after a meter error it reads "开始" again.
        screen.findViewById(R.id.tv_press_num).performClick();
        Screens.settle(0.2);
        connectMeter("8C:DE:52:00:00:02", "Bluetooth BP");
        assertArrayEquals(new byte[]{(byte) 0xFD, (byte) 0xFD, (byte) 0xFA, 0x05, 0x0D, 0x0A}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("正在测量，请调整呼吸...", text(screen, R.id.ky_blood_press_bluetooth_device_comment));

        // 0x00 0x78 = 120, expected as the running cuff pressure.
        send(0xFD, 0xFD, 0xFB, 0x00, 0x78, 0x0D, 0x0A);
        assertEquals("120", text(screen, R.id.tv_press_num));
        // 0x96 = 150, 0x5F = 95, 0x48 = 72, expected as high, low and pulse.
        send(0xFD, 0xFD, 0xFC, 0x96, 0x5F, 0x48, 0x0D, 0x0A);
        Screens.settle(1);
        assertEquals("150", text(screen, R.id.high_num));
        assertEquals("95", text(screen, R.id.low_num));
        assertEquals("72", text(screen, R.id.pulse_num));
        assertEquals("您的血压:偏高", text(screen, R.id.ky_blood_press_bluetooth_device_comment));
        assertEquals("1", app.getType());
        // sharing pictures the measured values
        screen.findViewById(R.id.actionbar_plus).performClick();
        Screens.settle(1);
        assertTrue(new java.io.File(com.quanelin.android.health.utils.ScreenShotUtils.saveDir + com.quanelin.android.health.utils.ScreenShotUtils.tempImageName).length() > 0);

        screen.findViewById(R.id.rl_left_bottom).performClick();
        Activity history = Screens.next(3);
        assertTrue(history instanceof KYHistoryBloodPressureActivity);
        Screens.settle(1);
        assertEquals("150", text(history, R.id.tv_bp_history_high));
        assertEquals("95", text(history, R.id.tv_bp_history_low));
    }

    @Test
    public void pressureSearchTimesOutAndMeterErrorsAndLostLinksShowTheirTexts() throws Exception {
        Activity screen = openFromRecordTab(R.id.ky_home_list_item_blood_pressure_content_layout);
        screen.findViewById(R.id.tv_press_num).performClick();
        // Eleven seconds passes the screen's search timeout with no scan result given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("没有找到设备，请重新搜索！", text(screen, R.id.ky_blood_press_bluetooth_device_comment));

        screen.findViewById(R.id.tv_press_num).performClick();
        Screens.settle(0.2);
        connectMeter("8C:DE:52:00:00:02", "Bluetooth BP");
        // A 0xFD type byte with code 0x03 is expected to show the over-long inflation text and end
        // the measurement.
        send(0xFD, 0xFD, 0xFD, 0x03, 0x0D, 0x0A);
        assertEquals("充气时间过长", text(screen, R.id.ky_blood_press_bluetooth_device_comment));
        assertEquals("开始", text(screen, R.id.tv_press_num));

        screen.findViewById(R.id.tv_press_num).performClick();
        Screens.settle(0.2);
        connectMeter("8C:DE:52:00:00:02", "Bluetooth BP");
        meter.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Screens.settle(0.2);
        assertEquals("血压计和蓝牙连接已断开!", text(screen, R.id.ky_blood_press_bluetooth_device_comment));
    }

    @Test
    public void bluetoothLeftOffAndAFailedUploadGiveTheScreensMessages() throws Exception {
        Activity screen = openFromRecordTab(R.id.ky_home_list_item_blood_pressure_content_layout);
        shadowOf(adapter).setEnabled(false);
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        screen.findViewById(R.id.tv_press_num).performClick();
        Screens.settle(0.2);
        // Loops past other activities started for a result until the request to enable Bluetooth
        // turns up.
        Intent ask;
        do {
            ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(ask.getAction()));
        // Refusing the request is expected to give the "没有开启蓝牙" toast.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("没有开启蓝牙", ShadowToast.getTextOfLatestToast());

        // Waits out ToastUtil's 1.5 s window so the upload failure toast is not suppressed.
        Thread.sleep(1600);
        shadowOf(adapter).setEnabled(true);
        screen.findViewById(R.id.tv_press_num).performClick();
        Screens.settle(0.2);
        connectMeter("8C:DE:52:00:00:02", "Bluetooth BP");
        // Stopped after connecting, so the reading still arrives but its upload fails; 0x7A = 122
        // must stay on screen.
        HealthServer.stop();
        send(0xFD, 0xFD, 0xFC, 0x7A, 0x50, 0x48, 0x0D, 0x0A);
        Screens.settle(1);
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals("122", text(screen, R.id.high_num));
    }

    @Test
    public void bloodSugarAfterMealIsRatedShownAndListed() throws Exception {
        Activity screen = openFromRecordTab(R.id.ky_home_list_item_blood_sugar_layout);
        assertTrue(screen instanceof BloodSugarDeviceActivity);
        screen.findViewById(R.id.tv_sugar_num).performClick();
        Screens.settle(0.2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick(); // 饭后2小时
        Screens.settle(0.2);
        connectMeter("C0:26:DA:00:00:01", "Sinocare-01");
        assertEquals("连接成功...", text(screen, R.id.ky_blood_sugar_bluetooth_device_comment));

        // In every frame byte 2 equals the frame length, 0x08 for these 8-byte status frames and
        // 0x14 for the 20-byte results. Byte 4 holds 0x04 for status, 0x41 for glucose and 0x51
        // for uric acid.
        send(0x53, 0x4E, 0x08, 0x00, 0x04, 0x00, 0x01, 0x00);
        assertEquals("设备正常,请滴入血液...", text(screen, R.id.ky_blood_sugar_bluetooth_device_comment));
        // Status 0x02 comes before a result, as the meter sends it; the uric acid screen shows it
        // as "滴血完成，正在测量中...".
        send(0x53, 0x4E, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00);
        // 20 bytes, type 0x41 (glucose): 0xD8 mg/dL = 216 / 18 = 12.0 mmol/L
        send(0x53, 0x4E, 0x14, 0x00, 0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xD8, 0x00, 0x00);
        Screens.settle(1);
        // An after-meal result is expected in pulse_num; a fasting one goes in high_num.
        assertEquals("12.0", text(screen, R.id.pulse_num));
        assertEquals("血糖整体情况偏高", text(screen, R.id.ky_blood_sugar_bluetooth_device_comment));
        assertEquals("12.0", app.getFan());

        screen.findViewById(R.id.rl_left_bottom).performClick();
        Activity history = Screens.next(3);
        assertTrue(history instanceof BloodSugarHistoryRecordsActivity);
        Screens.settle(1);
        assertEquals("12.0", text(history, R.id.AfterMealBloodSugar));
        assertEquals("偏高", text(history, R.id.tv_conclusion_state));
    }

    @Test
    public void glucoseMeterErrorsShowTheirTextsAndAFastingResultOutlastsSwitchingOff() throws Exception {
        Activity screen = openFromRecordTab(R.id.ky_home_list_item_blood_sugar_layout);
        screen.findViewById(R.id.tv_sugar_num).performClick();
        Screens.settle(0.2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_cancel).performClick(); // 空腹
        Screens.settle(0.2);
        connectMeter("C0:26:DA:00:00:01", "BeneCheck-GL");
        // With status 0x04, byte 7 carries the error code; 0x03 and 0x11 each map to their own
        // text.
        send(0x53, 0x4E, 0x08, 0x00, 0x04, 0x00, 0x04, 0x03);
        assertEquals("请先插入试条，后吸入样本", text(screen, R.id.ky_blood_sugar_bluetooth_device_comment));
        send(0x53, 0x4E, 0x08, 0x00, 0x04, 0x00, 0x04, 0x11);
        assertEquals("血糖浓度高于33.3mmol/l", text(screen, R.id.ky_blood_sugar_bluetooth_device_comment));

        // 0x5A mg/dL = 90 / 18 = 5.0 mmol/L, fasting
        send(0x53, 0x4E, 0x14, 0x00, 0x41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x5A, 0x00, 0x00);
        Screens.settle(1);
        assertEquals("5.0", text(screen, R.id.high_num));
        assertEquals("5.0", app.getEmtey());
        send(0x53, 0x4E, 0x08, 0x00, 0x04, 0x00, 0x03, 0x00);
        meter.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Screens.settle(0.2);
        // the meter switching off and dropping the link do not cover the saved result's rating
        assertEquals("血糖整体情况正常", text(screen, R.id.ky_blood_sugar_bluetooth_device_comment));
    }

    @Test
    public void uricAcidUploadThatFailsKeepsTheReadingAndSaysSo() throws Exception {
        Activity screen = openFromRecordTab(R.id.ky_home_list_item_uric_acid_layout);
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        screen.findViewById(R.id.tv_ua_num).performClick();
        Screens.settle(0.2);
        connectMeter("C0:26:DA:00:00:03", "BeneCheck-UA");
        HealthServer.stop();
        // 0x46 = 70, and 70 * 1000 / 168.1 = 416.4 shows as 416.0. With 80 the result 475.9 shows
        // as 476.0, so the value is rounded to a whole number.
        send(0x53, 0x4E, 0x14, 0x00, 0x51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x46, 0x00, 0x00);
        Screens.settle(1);
        assertEquals("416.0", text(screen, R.id.high_num));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        // The failed upload leaves the stored uric acid value empty even though the screen shows
        // the reading.
        assertEquals("", app.getUa());
    }

    @Test
    public void uricAcidMeasuredIsRatedShownAndListed() throws Exception {
        Activity screen = openFromRecordTab(R.id.ky_home_list_item_uric_acid_layout);
        assertTrue(screen instanceof UricAcidDeviceActivity);
        screen.findViewById(R.id.tv_ua_num).performClick();
        Screens.settle(0.2);
        connectMeter("C0:26:DA:00:00:03", "BeneCheck-UA");
        assertEquals("连接成功,请测量...", text(screen, R.id.ky_ua_bluetooth_device_comment));

        send(0x53, 0x4E, 0x08, 0x00, 0x04, 0x00, 0x01, 0x00);
        send(0x53, 0x4E, 0x08, 0x00, 0x04, 0x00, 0x02, 0x00);
        assertEquals("滴血完成，正在测量中...", text(screen, R.id.ky_ua_bluetooth_device_comment));
        // 20 bytes, type 0x51 (uric acid): 80 * 1000 / 168.1 = 476 umol/L
        send(0x53, 0x4E, 0x14, 0x00, 0x51, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x50, 0x00, 0x00);
        Screens.settle(1);
        assertEquals("476.0", text(screen, R.id.high_num));
        assertEquals("您的尿酸:偏高", text(screen, R.id.tv_ua_result));
        assertEquals("476.0", app.getUa());

        screen.findViewById(R.id.rl_left_bottom).performClick();
        Activity history = Screens.next(3);
        assertTrue(history instanceof UricAcidHistoryActivity);
        Screens.settle(1);
        assertEquals("476.0", text(history, R.id.tv_result));
        assertEquals("偏高", text(history, R.id.tv_conclusion_state));
    }
}
