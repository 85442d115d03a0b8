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
import android.bluetooth.BluetoothGattCallback;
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
import com.quanelin.android.health.cling.ClingBandUtil;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.bleservice.ClingBleControl;
import com.tortavia.clingsdk.bleservice.ClingBleService;
import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SessionState;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

import host.Screens;

/** The band screens as the user reaches them: log in, Settings → 绑定设备 → 运动设备 (the binding hub) and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {
    private static final String PKG = "com.quanelin.android.health";
    private static final String BAND = "00:11:22:33:44:03";
    private static final String PACE_ID = "A7C3E1D0"; // the id the played Pace reports
    private KYunHealthApplication app;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private String userId;
    private final java.util.List<String> writes = new java.util.ArrayList<>();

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
        freshPace();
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
        assertEquals(View.GONE, hub.findViewById(R.id.ky_binding_device_phone_layout).getVisibility()); // no step counter
        assertFalse(hub.findViewById(R.id.ky_binding_device_phone_btn).isShown());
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
        // one record of 321 steps
        fitbandSyncs(0, new byte[]{0x1C, 0x00, 0x00, 0x00, 0x01, 0x41});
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
    public void fitbandAutoSleepIsReadThenSwitchedOnWithTheShownHours() throws Exception {
        Activity main = main();
        app.setFitbandAddress(BAND);
        KYBindingDeviceActivity hub = hub(main);
        Thread.sleep(1600);
        hub.findViewById(R.id.auto_into_sleep_state).performClick();
        Screens.settle(0.5);
        connectBand("Fitband-F1");
        Screens.settle(1.2);
        assertEquals("AT+slptime\r\n", written());
        bandSays("AT+SLPTIME:0,2460,2460\r\n");
        Switch autoSleep = hub.findViewById(R.id.binding_device_auto_slp_btn);
        assertEquals(View.VISIBLE, autoSleep.getVisibility());
        assertFalse(autoSleep.isChecked());
        assertEquals("22:30", ((TextView) hub.findViewById(R.id.sleep_start_time)).getText().toString());

        recordWrites();
        tap(autoSleep);
        // the command is longer than a BLE packet: it goes in two writes
        assertEquals(Arrays.asList("AT+slptime=1,2230,06", "30\r\n"), writes);
        bandSays("AT+SLPTIME:1,2230,0630\r\n");
        assertTrue(autoSleep.isChecked());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_auto_sleep).getVisibility());
        assertEquals("自动检测睡眠设置成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fitbandHeartRateIsSwitchedOffAndTheBandsRefusalShown() throws Exception {
        Activity main = main();
        app.setFitbandAddress(BAND);
        KYBindingDeviceActivity hub = hub(main);
        Thread.sleep(1600);
        hub.findViewById(R.id.heart_rate_state).performClick();
        Screens.settle(0.5);
        connectBand("Fitband-F1");
        Screens.settle(1.2);
        assertEquals("AT+HBK=1\r\n", written());
        bandSays("AT+HBK:1\r\n");
        Switch heartRate = hub.findViewById(R.id.binding_device_heart_rate_btn);
        assertTrue(heartRate.isChecked());

        tap(heartRate);
        assertEquals("AT+HBK=0\r\n", written());
        bandSays("AT+HBK:ERR,0\r\n");
        assertTrue(heartRate.isChecked()); // still on
        assertEquals("设置失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fitbandSwitchReadTellsWhenTheBandIsNotFound() throws Exception {
        Activity main = main();
        app.setFitbandAddress(BAND); // bonded, but out of range
        KYBindingDeviceActivity hub = hub(main);
        Thread.sleep(1600);
        hub.findViewById(R.id.heart_rate_state).performClick();
        Screens.settle(3); // the 10 s search

        assertEquals("未找到手环！", ShadowToast.getTextOfLatestToast());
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

    @Test
    public void paceSyncFromTheSportScreenUploadsTheBandsSteps() throws Exception {
        serverBinds(AppConstants.CLING_DEVICE_NAME, "pace", PACE_ID);
        Activity main = main();
        behindTheLicence();
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(2);
        main.findViewById(R.id.ky_home_list_item_sports_content_layout).performClick();
        Activity sport = Screens.next(5);
        sport.findViewById(R.id.tv_sport_press_num).performClick();
        Screens.settle(1);
        connectPace();
        // the band's minutes since the last sync: 300, 400 and 500 walking steps
        long t0 = System.currentTimeMillis() / 1000 / 60 * 60 - 600;
        for (int i = 0; i < 3; i++) {
            paceSays(t0 + 60 * i, 300 + 100 * i, 20, 250);
        }
        sport.findViewById(R.id.tv_sport_press_num).performClick();
        TextView tips = sport.findViewById(R.id.tv_progress_tips);
        for (int i = 0; i < 50 && !"数据上传成功！".equals(tips.getText().toString()); i++) {
            Screens.settle(0.1);
        }

        assertEquals("数据上传成功！", tips.getText().toString());
        assertEquals("1200", ((TextView) sport.findViewById(R.id.tv_sport_goal_steps)).getText().toString());
        assertEquals(1200, serverDay().getAsJsonObject("sport").get("runSteps").getAsInt());
    }

    /**
     * The Cling SDK keeps its state in statics, which live on in the sandbox from earlier tests: back to what
     * a fresh start of the app has (the device type the bind screen set gone), with a band fresh from its box.
     */
    private static void freshPace() throws Exception {
        SessionState.getInstance().communicatorService = null;
        ClingBleControl.getInstance().cwsUnbindPeripheral(); // the engine's band state lives in the process
        Field session = Class.forName(SessionState.class.getName() + "$SessionStateHolder").getField("instance");
        session.setAccessible(true);
        session.set(null, null);
        for (String name : new String[]{"bluetoothGatt", "connectedDevice", "deviceAddress", "lastDeviceName"}) {
            Field f = ClingBleService.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        ClingBleService.mConnectionState = ClingBleService.STATE_DISCONNECTED;
        ClingBleService.mScanning = false;
        SdkUtils.setDeviceType(ClingSdk.CLING_DEVICE_TYPE_ALL);
        Field util = ClingBandUtil.class.getDeclaredField("instance"); // its connection state
        util.setAccessible(true);
        util.set(null, null);
    }

    /** The test begins behind the refused licence: the SDK's database opened as a passed check opens it. */
    private static void behindTheLicence() throws Exception {
        Field opened = ClingSdk.class.getDeclaredField("databaseInitialized");
        opened.setAccessible(true);
        opened.set(null, false);
        SdkUtils.setAppContext(RuntimeEnvironment.getApplication()); // as ClingSdk.init sets it before its services start
        java.lang.reflect.Method open = ClingSdk.class.getDeclaredMethod("initDatabase", Context.class);
        open.setAccessible(true);
        open.invoke(null, RuntimeEnvironment.getApplication());
    }

    /** The Pace advertises under its id; once the app connects, its sport service (FFE0: four writes, four notifies) is found. */
    private void connectPace() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice band = adapter.getRemoteDevice("C4:3A:E1:7C:22:D0");
        shadowOf(band).setName("CLING " + PACE_ID.substring(4));
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(band, -50, new byte[0]);
        }
        Screens.settle(0.5);
        gatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(uuid("FFE0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 1; i <= 8; i++) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid("FFE" + i), i <= 4
                    ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    i <= 4 ? BluetoothGattCharacteristic.PERMISSION_READ : BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        notify = service.getCharacteristic(uuid("FFE2"));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Screens.settle(1);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** One minute as the Pace notifies it on FFE2: epoch, walking steps, calories, distance (m), heart rate 72. */
    private void paceSays(long epoch, int walking, int calories, int distance) {
        byte[] v = new byte[18];
        for (int i = 0; i < 4; i++) {
            v[i] = (byte) (epoch >> (8 * i));
        }
        v[4] = (byte) walking;
        v[5] = (byte) (walking >> 8);
        v[8] = (byte) calories;
        v[10] = (byte) distance;
        v[11] = (byte) (distance >> 8);
        v[12] = 72;
        bandSays(v);
    }

    /** A bound Fitband's screen opened from its record-tab card, its sync tapped and the played band connected. */
    private Activity fitbandScreen(int card, int sync, String band) throws Exception {
        serverBinds(AppConstants.FITBAND_NAME, "fitband", BAND);
        Activity main = main();
        app.setFitbandAddress(BAND);
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(2);
        main.findViewById(card).performClick();
        Activity screen = Screens.next(5);
        screen.findViewById(sync).performClick();
        Screens.settle(2.2);
        connectBand(band);
        Screens.settle(1.6);
        return screen;
    }

    /** The band's clock for ten minutes ago, on the minute: seconds since 2010-01-01. */
    private static int bandTimeTenMinutesAgo() {
        java.util.Calendar base = java.util.Calendar.getInstance();
        base.set(2010, 0, 1, 0, 0, 0);
        return (int) ((System.currentTimeMillis() - base.getTimeInMillis()) / 1000 - 600) / 60 * 60;
    }

    @Test
    public void heartRateScreenSyncsTheFitbandsHeartRate() throws Exception {
        Activity heart = fitbandScreen(R.id.ky_home_list_item_heart_rate_layout, R.id.tv_heart_rate_num, "Fitband-F1");
        // a full-day heart-rate record (type 4) of 75 beats, ten minutes ago: seconds since 2010-01-01
        int seconds = bandTimeTenMinutesAgo();
        fitbandSyncs(4, new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds, 0, 75});
        TextView comment = heart.findViewById(R.id.ky_heart_rate_bluetooth_device_comment);
        for (int i = 0; i < 50 && !"数据上传完成!".equals(comment.getText().toString()); i++) {
            Screens.settle(0.1);
        }

        assertEquals("数据上传完成!", comment.getText().toString());
        assertEquals(75, serverDay().getAsJsonObject("heartRate").get("heartRate").getAsInt());
        assertTrue(((TextView) heart.findViewById(R.id.tv_heart_rate_desc)).getText().toString().startsWith("您的心率："));
    }

    @Test
    public void sleepScreenSyncsAndStagesTheFitbandsNight() throws Exception {
        Activity sleep = fitbandScreen(R.id.ky_home_list_item_sleep_layout, R.id.tv_sport_press_num, "Fitband-F2");
        // a night of 480 minutes ending ten minutes ago, movement per minute (type 2 records; the zeros the band
        // leaves out are still): light at the start, woken twice (40, 25), light once between; type 3 ends the night
        int end = bandTimeTenMinutesAgo(), start = end - 480 * 60;
        int[][] acts = {{0, start, 10}, {0, start + 120 * 60, 40}, {0, start + 121 * 60, 12}, {0, start + 300 * 60, 25}, {3, end, 1}};
        byte[] records = new byte[acts.length * 6];
        for (int i = 0; i < acts.length; i++) {
            int v = acts[i][0] << 30 | acts[i][1];
            byte[] r = {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v, 0, (byte) acts[i][2]};
            System.arraycopy(r, 0, records, i * 6, 6);
        }
        fitbandSyncs(2, records);
        TextView tips = sleep.findViewById(R.id.tv_progress_tips);
        for (int i = 0; i < 50 && !"数据上传成功".equals(tips.getText().toString()); i++) {
            Screens.settle(0.1);
        }

        assertEquals("数据上传成功", tips.getText().toString());
        // the target row shows the user's sleep goal (480 minutes); 476 deep + 2 light minutes asleep, 2 awake
        assertEquals("08:00", ((TextView) sleep.findViewById(R.id.tv_sleep_target_hour)).getText() + ":" + ((TextView) sleep.findViewById(R.id.tv_sleep_target_minute)).getText());
        assertEquals("07:56", ((TextView) sleep.findViewById(R.id.tv_sleep_deep_hour)).getText() + ":" + ((TextView) sleep.findViewById(R.id.tv_sleep_deep_minute)).getText());
        assertEquals("00:02", ((TextView) sleep.findViewById(R.id.tv_sleep_light_hour)).getText() + ":" + ((TextView) sleep.findViewById(R.id.tv_sleep_light_minute)).getText());
        com.google.gson.JsonObject night = serverDay().getAsJsonObject("sleep");
        assertEquals(478, night.get("sleepTime").getAsInt());
        assertEquals(476, night.get("deepSleep").getAsInt());
        assertEquals(2, night.get("lightSleep").getAsInt());
        assertEquals(2, night.get("awakeTime").getAsInt());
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

    /** The bonded Fitband's side of a sync: the settings the app sends, then one packet of the given record type. */
    private void fitbandSyncs(int type, byte[] record) {
        String height = String.format("%03d", Math.round(Float.parseFloat(app.getShareHeight())));
        assertEquals("AT+HEIGHT=" + height + "\r\n", written());
        bandSays("AT+HEIGHT:" + height + "\r\n");
        assertTrue(written().startsWith("AT+DT=") || written().endsWith(",1000\r\n")); // an F2's clock goes in two writes
        bandSays("AT+DT:OK\r\n");
        assertTrue(written().startsWith("AT+WEIGHT="));
        bandSays("AT+WEIGHT:060\r\n");
        String goal = String.format("%05d", Integer.parseInt(app.getGoalRun())); // the user's step goal
        assertEquals("AT+DEST=" + goal + "\r\n", written());
        bandSays("AT+DEST:" + goal + "\r\n");
        assertEquals("AT+VER\r\n", written());
        bandSays("V1.0\r\n");
        assertEquals("AT+PACE\r\n", written());
        bandSays("AT+PACE:1234\r\n");
        assertEquals("AT+DATA=0\r\n", written());
        // header: the type, no error, packet 0 of 1; then 24 six-byte records, the first ones given
        bandSays("DATA:" + type + ",0,0,1,00,1\r\n");
        byte[] packet = new byte[144];
        Arrays.fill(packet, (byte) 0xFF);
        System.arraycopy(record, 0, packet, 0, record.length);
        for (int i = 0; i < 144; i += 20) {
            bandSays(Arrays.copyOfRange(packet, i, Math.min(144, i + 20)));
        }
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

    /** From now on, each write the app makes to the band, as it goes out. */
    private void recordWrites() {
        final BluetoothGattCallback band = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                writes.add(new String(c.getValue()));
                band.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                band.onCharacteristicChanged(g, c);
            }
        });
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
