package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

import host.Screens;

/** The band screens as the user reaches them: log in, Settings → 绑定设备 → 运动设备 (the binding hub) and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {
    private static final String PKG = "com.quanelin.android.health";
    private static final String BAND = "00:11:22:33:44:03";
    private KYunHealthApplication app;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private String userId;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        app = KYunHealthApplication.getInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        com.squareup.leakcanary.internal.LeakCanaryInternals.installedRefWatcher = null;
    }

    /** Logs in as 13800000000 and returns the main screen. */
    private Activity main() {
        app.setRemindedPrivacy(true);
        Activity login = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(PKG, LoginActivity.class.getName()));
        ((EditText) login.findViewById(R.id.edt_input_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_input_password)).setText("123456");
        login.findViewById(R.id.btn_login_confirm).performClick();
        Activity main = Screens.next(10);
        userId = app.getLoginId();
        return main;
    }

    private KYBindingDeviceActivity hub() {
        return hub(main());
    }

    /** Main → 我的 → 设置 → 绑定设备 → 运动设备. */
    private KYBindingDeviceActivity hub(Activity main) {
        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.5);
        main.findViewById(R.id.rlayout_person_center_setting).performClick();
        Activity settings = Screens.next(5);
        settings.findViewById(R.id.ll_bind_device).performClick();
        Activity binding = Screens.next(5);
        binding.findViewById(R.id.ll_bind_device_sport).performClick();
        return (KYBindingDeviceActivity) Screens.next(5);
    }

    @Test
    public void paceBindStopsAtTheRefusedLicence() {
        KYBindingDeviceActivity hub = hub();
        hub.findViewById(R.id.ky_binding_device_pace_layout).performClick();
        hub.findViewById(R.id.ky_binding_device_pace_action_bind_layout).performClick();
        Activity bind = Screens.next(5);
        assertTrue(bind instanceof KYBindClingActivity);
        Screens.settle(3);

        bind.findViewById(R.id.ky_bind_cling_bt_connect).performClick();
        Screens.settle(0.5);
        // the SDK is not ready: no scan, the first step stays
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ky_bind_fitband_layout_1).getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.ky_bind_fitband_layout_2).getVisibility());
    }

    @Test
    public void paceUnbindWaitsBehindTheRefusedLicence() throws Exception {
        serverBinds(AppConstants.CLING_DEVICE_NAME, "pace", "C1A2B3C4");
        KYBindingDeviceActivity hub = hub();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ky_binding_device_pace_radio_btn).getVisibility());
        hub.findViewById(R.id.ky_binding_device_pace_action_unbind_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Screens.settle(1);

        assertEquals(AppConstants.CLING_DEVICE_NAME, app.getBindState());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ky_binding_device_pace_radio_btn).getVisibility());
        assertEquals("{\"brand\":\"CLING\",\"model\":\"pace\",\"deviceId\":\"C1A2B3C4\"}", boundBand());
    }

    @Test
    public void phonePedometerIsBoundAtTheServerAndStartsCounting() throws Exception {
        stepCounter();
        KYBindingDeviceActivity hub = hub();
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        tap(hub.findViewById(R.id.ky_binding_device_phone_btn));
        Screens.settle(2);

        assertEquals("改变状态成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("PEDOMETER", app.getBindState());
        assertEquals("{\"brand\":\"PEDOMETER\",\"model\":\"phone\",\"deviceId\":\"\"}", boundBand());
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!StepService.class.getName().equals(service.getComponent().getClassName()));
    }

    @Test
    public void phonePedometerWaitsForPaceToBeUnbound() throws Exception {
        stepCounter();
        serverBinds(AppConstants.CLING_DEVICE_NAME, "pace", "C1A2B3C4");
        KYBindingDeviceActivity hub = hub();
        Thread.sleep(1600);
        Switch phone = hub.findViewById(R.id.ky_binding_device_phone_btn);
        tap(phone);
        Screens.settle(1);

        assertEquals("请先解绑悦康Pace手环!", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isChecked());
        assertEquals("{\"brand\":\"CLING\",\"model\":\"pace\",\"deviceId\":\"C1A2B3C4\"}", boundBand());
    }

    @Test
    public void helpRowOpensTheBandHelpPage() {
        KYBindingDeviceActivity hub = hub();
        hub.findViewById(R.id.ll_device).performClick();
        Intent page = Screens.await(2);

        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.bandhelp.example/pages/background/index.html", page.getStringExtra("url"));
    }

    @Test
    public void fitbandIsFoundBondedSyncedAndBound() throws Exception {
        Activity main = main();
        app.setGoalRun("8000"); // the step goal the user set
        KYBindingDeviceActivity hub = hub(main);
        hub.findViewById(R.id.ky_binding_device_fitband_layout).performClick();
        hub.findViewById(R.id.ky_binding_device_fitband_action_bind_layout).performClick();
        Activity bind = Screens.next(5);
        bind.findViewById(R.id.ky_bind_fitband_bt_connect).performClick();
        Screens.settle(2.2);
        connectBand("Fitband-F1");
        Screens.settle(1.6);

        assertEquals("AT+BOND\r\n", written());
        bandSays("AT+BOND:OK\r\n");
        assertEquals(BAND, app.getFitbandAddress());
        String height = String.format("%03d", Math.round(Float.parseFloat(app.getShareHeight())));
        assertEquals("AT+HEIGHT=" + height + "\r\n", written());
        bandSays("AT+HEIGHT:" + height + "\r\n");
        assertTrue(written().startsWith("AT+DT="));
        bandSays("AT+DT:OK\r\n");
        assertTrue(written().startsWith("AT+WEIGHT="));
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
        System.arraycopy(new byte[]{0x1C, 0x00, 0x00, 0x00, 0x01, 0x41}, 0, packet, 0, 6);
        for (int i = 0; i < 144; i += 20) {
            bandSays(Arrays.copyOfRange(packet, i, Math.min(144, i + 20)));
        }
        View done = bind.findViewById(R.id.ky_bind_fitband_layout_3);
        for (int i = 0; i < 50 && done.getVisibility() != View.VISIBLE; i++) {
            Screens.settle(0.1);
        }

        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(AppConstants.FITBAND_NAME, app.getBindState());
        assertEquals("{\"brand\":\"FITBAND\",\"model\":\"fitband\",\"deviceId\":\"" + BAND + "\"}", boundBand());
    }

    @Test
    public void fitbandIsPoweredOffFromTheHub() {
        Activity main = main();
        app.setFitbandAddress(BAND); // bonded with this phone
        KYBindingDeviceActivity hub = hub(main);
        hub.findViewById(R.id.ky_binding_device_fitband_action_power_off_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Screens.settle(0.5);
        connectBand("Fitband-F1");
        Screens.settle(1.2);

        assertEquals("AT+OFF\r\n", written());
    }

    @Test
    public void fitbandControlsWaitForABondedBand() throws Exception {
        KYBindingDeviceActivity hub = hub();
        Thread.sleep(1600);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        hub.findViewById(R.id.ky_binding_device_fitband_action_power_off_layout).performClick();

        assertEquals("请先绑定新手环！", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog()); // no power-off confirmation opened
    }

    @Test
    public void ryfitScaleWeighsAndTheWeightIsUploaded() throws Exception {
        serverBinds("4", AppConstants.RY_FIT_NAME, "", "");
        Activity main = main();
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(2);
        main.findViewById(R.id.ky_home_list_item_weight_content_layout).performClick();
        Activity weigh = Screens.next(5);
        assertTrue(weigh instanceof WeightMeasureActivity);
        Screens.settle(0.5);
        weigh.findViewById(R.id.tv_completeness).performClick();
        Screens.settle(0.5);
        connectScale();
        Screens.settle(0.5);

        scaleSays("FA A0 00"); // the user's parameters (C0) are taken
        TextView comment = weigh.findViewById(R.id.ky_physique_bluetooth_device_comment);
        assertEquals("连接成功，请上秤测量", comment.getText().toString());
        scaleSays("D2 01 02 8A"); // 65.0 kg, steady
        // the record: 65.0 kg, fat 20.5 %, water 55.0 % ...; then muscle, bone, metabolism, fats and body age
        scaleSays("D0 02 01 00 10 0E 00 00 02 8A 00 CD 02 26");
        scaleSays("D0 02 02 00 00 64 00 32 00 05 01 F4 1E 03");
        for (int i = 0; i < 50 && !"65.0".equals(app.getShareWeight()); i++) {
            Screens.settle(0.1);
        }

        assertEquals("65.0", app.getShareWeight());
        com.google.gson.JsonObject weight = serverDay().getAsJsonObject("weight");
        assertEquals(65.0, weight.get("weight").getAsDouble(), 0.01);
        assertEquals(20.5, weight.get("bf").getAsDouble(), 0.01);
    }

    @Test
    public void sportScreenConnectsTheBoundPace() throws Exception {
        serverBinds(AppConstants.CLING_DEVICE_NAME, "pace", "C1A2B3C4");
        Activity main = main();
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(2);
        main.findViewById(R.id.ky_home_list_item_sports_content_layout).performClick();
        Activity sport = Screens.next(5);
        assertTrue(sport instanceof SportActivity);
        sport.findViewById(R.id.tv_sport_press_num).performClick();
        Screens.settle(0.5);

        assertEquals("正在连接乐跑手环...", ((TextView) sport.findViewById(R.id.tv_progress_tips)).getText().toString());
        assertEquals("C1A2B3C4", app.getClingId());
    }

    /** The scale advertises as "ryfit"; once the app connects, its GATT service (notify + write) is found. */
    private void connectScale() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice scale = adapter.getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(scale).setName("ryfit");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(scale, -50, new byte[0]);
        }
        Screens.settle(0.5);
        gatt = shadowOf(scale).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(scale).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private void scaleSays(String hex) {
        String[] parts = hex.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        bandSays(bytes);
        Screens.settle(0.2);
    }

    /** The band advertises; once the app connects, its GATT service (notify + write) is found. */
    private void connectBand(String name) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice band = adapter.getRemoteDevice(BAND);
        shadowOf(band).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(band, -50, new byte[0]);
        }
        Screens.settle(3.2);
        gatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private void bandSays(byte[] bytes) {
        notify.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        Screens.settle(0.05);
    }

    private void bandSays(String text) {
        bandSays(text.getBytes());
    }

    private String written() {
        return new String(shadowOf(gatt).getLatestWrittenBytes());
    }

    /** A phone with a step counter (the hub shows its row only then). */
    private void stepCounter() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    /** A finger's tap on a switch. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The band bound earlier (on another phone): the server holds it for the user. */
    private void serverBinds(String brand, String model, String deviceId) throws Exception {
        serverBinds("", brand, model, deviceId);
    }

    /** type "4": a scale. */
    private void serverBinds(String type, String brand, String model, String deviceId) throws Exception {
        userId = Screens.serverLogin("13800000000", "123456")[0];
        okhttp3.Request request = new okhttp3.Request.Builder().url(ApiConfig.API_BASE_URL + "/device/binding/" + userId)
                .post(new okhttp3.FormBody.Builder().add("type", type).add("brand", brand).add("model", model).add("deviceId", deviceId).build()).build();
        new okhttp3.OkHttpClient().newCall(request).execute().close();
    }

    /** The user's day as the server keeps it (the record tab's data). */
    private com.google.gson.JsonObject serverDay() throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(ApiConfig.API_BASE_URL + "/everyDay/" + userId).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("detail");
        }
    }

    /** The band the server holds for the user. */
    private String boundBand() throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(ApiConfig.API_BASE_URL + "/device/bound/" + userId).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("detail").toString();
        }
    }
}
