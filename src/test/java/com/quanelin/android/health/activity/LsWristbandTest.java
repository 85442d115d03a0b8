package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.utils.AppConstants;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.LsBand;
import host.Screens;

/** The LS wristband's screens, reached from the start: Settings → 绑定设备 → 运动设备. */
@RunWith(RobolectricTestRunner.class)
public class LsWristbandTest {
    static final String MAC = "C4:7C:8D:6A:01:02";
    private KYunHealthApplication app;
    private String userId;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        app = KYunHealthApplication.getInstance();
        LsBand.bluetoothOn();
        // ButterKnife's one-click-at-a-time flag is turned back on by a post that a finished screen never runs
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // each test's application starts the SDK afresh (绑定设备 initialises it once per process)
        java.lang.reflect.Field sdk = com.calrovia.ble.LsBleManager.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        // The location, phone-state, contacts and call-log grants cover the band screens and the
        // call reminder test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
    }

    @After
    public void tearDown() throws Exception {
        // the account's devices as the other tests find them: none bound
        String userId = Screens.serverLogin("13800000000", "123456")[0];
        post("/device/binding/" + userId, "brand=&model=&deviceId=");
        post("/device/binding/" + userId, "brand=&model=&deviceId=&type=4");
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // 绑定设备 starts the Cling SDK too: its cloud state is left as a fresh start finds it
        com.tortavia.clingsdk.network.ClingNetWorkService.mServerBaseUrl = null;
        java.lang.reflect.Field checking = com.tortavia.clingsdk.network.ClingNetWorkService.class.getDeclaredField("serverDomainChecking");
        checking.setAccessible(true);
        checking.set(null, false);
        // setUp only drops the static instance. A search or measuring device left on this instance
        // is stopped here.
        com.calrovia.ble.LsBleManager.getInstance().stopSearch();
        com.calrovia.ble.LsBleManager.getInstance().setMeasureDevice(null);
    }

    /** logs in and opens 设置 → 绑定设备 → 运动设备 */
    static Activity deviceList(KYunHealthApplication app) {
        Activity main = login(app);
        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.3);
        main.findViewById(R.id.rlayout_person_center_setting).performClick();
        Activity settings = open(SettingActivity.class);
        settings.findViewById(R.id.ll_bind_device).performClick();
        Activity devices = open(BindingDeviceActivity.class);
        // Each step waits for the screen the previous tap starts, through open.
        devices.findViewById(R.id.ll_bind_device_sport).performClick();
        return open(KYBindingDeviceActivity.class);
    }

    static Activity login(KYunHealthApplication app) {
        // The privacy flag is set before LoginActivity is launched.
        app.setRemindedPrivacy(true);
        Activity login = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.quanelin.android.health", LoginActivity.class.getName()));
        ((EditText) login.findViewById(R.id.edt_input_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_input_password)).setText("123456");
        login.findViewById(R.id.btn_login_confirm).performClick();
        return open(MainActivity.class);
    }

    static Intent opened;

    /** the next screen of this class the app starts (a first-use help screen on the way is passed by) */
    static Activity open(Class<?> c) {
        // The first screen may take up to 10 s, and each later one 3 s. Screens of other classes
        // are passed over and never launched. A null ends the wait with the AssertionError.
        for (Intent i = Screens.await(10); i != null; i = Screens.await(3)) {
            if (i.getComponent().getClassName().equals(c.getName())) {
                // The starting intent is kept so that a caller can later deliver the screen's
                // result under it, as sedentary does.
                opened = i;
                return Screens.launch(i);
            }
        }
        throw new AssertionError(c + " not started");
    }

    @Test
    public void wristbandIsFoundBoundAndSavedAtTheServer() throws Exception {
        Activity list = deviceList(app);
        assertTrue(list instanceof KYBindingDeviceActivity);
        list.findViewById(R.id.ky_binding_device_ls_layout).performClick();
        list.findViewById(R.id.tv_binding_device_ls_action_bind).performClick();
        Activity bind = open(BindLSWristbandActivity.class);
        TextView state = (TextView) bind.findViewById(R.id.tv_bind_ls_state);
        assertEquals("正在搜索手环...", state.getText().toString());

        LsBand band = LsBand.wristband(MAC);
        band.advertise("ZIVA-01");
        // After the advertisement is seen, the screen moves from searching to connecting before
        // the band accepts.
        assertEquals("正在连接手环...", state.getText().toString());
        band.accept();
        Screens.settle(1);

        assertEquals("绑定成功", state.getText().toString());
        assertEquals(AppConstants.LS_ZIVA_NAME, app.getBindState());
        assertEquals(MAC, app.getStringData(AppConstants.LS_ZIVA_MAC_ADDRESS, ""));
        // The binding is checked at the server as well as in the app's stored state.
        assertTrue(get("/device/bound/" + app.getLoginId()).contains("\"deviceId\":\"" + MAC + "\""));
        bind.findViewById(R.id.btn_bind_ls_wristband).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }

    @Test
    public void phoneCountingReplacesTheBoundBand() throws Exception {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        // The sensor and the system feature are both declared; the test then requires the phone
        // switch to be shown.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_STEP_COUNTER));
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        Activity list = boundDeviceList(app, "C4:7C:8D:6A:01:19");
        Thread.sleep(1600);
        Switch phone = (Switch) list.findViewById(R.id.ky_binding_device_phone_btn);
        assertTrue(phone.isShown());
        tap(phone);
        Screens.settle(1);

        assertEquals("改变状态成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("PEDOMETER", app.getBindState());
        assertTrue(get("/device/bound/" + app.getLoginId()).contains("\"brand\":\"PEDOMETER\""));
        // Phone counting replaces the band, so the band's check mark is hidden.
        assertEquals(android.view.View.INVISIBLE, list.findViewById(R.id.ky_binding_device_ls_check).getVisibility());
    }

    @Test
    public void aBandThatDoesNotConnectIsNotBound() throws Exception {
        String mac = "C4:7C:8D:6A:01:17";
        Activity list = deviceList(app);
        list.findViewById(R.id.ky_binding_device_ls_layout).performClick();
        list.findViewById(R.id.tv_binding_device_ls_action_bind).performClick();
        Activity bind = open(BindLSWristbandActivity.class);
        LsBand band = LsBand.wristband(mac);
        band.advertise("ZIVA-01");
        Thread.sleep(1600);
        // The band is found but refuses the connection. The screen stays on connecting and nothing
        // is bound at the server.
        band.refuse();
        Screens.settle(1);

        assertEquals("手环连接断开", ShadowToast.getTextOfLatestToast());
        assertEquals("正在连接手环...", ((TextView) bind.findViewById(R.id.tv_bind_ls_state)).getText().toString());
        assertTrue(!get("/device/bound/" + app.getLoginId()).contains(mac));
        // The screen is closed by hand; with no binding its result is RESULT_CANCELED.
        bind.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
    }

    @Test
    public void anAlarmCutOffByALostLinkIsNotSaved() throws Exception {
        String mac = "C4:7C:8D:6A:01:18";
        Activity list = boundDeviceList(app, mac);
        list.findViewById(R.id.tv_binding_device_ls_action_clock).performClick();
        Activity clocks = open(LSAlarmClockActivity.class);
        clickRow(clocks, R.id.rv_clock, 0, R.id.ll_add_alarm_clock);
        Activity add = open(AddAlarmClockActivity.class);
        // The first tap finds no band connected and asks to connect. connectBand answers that
        // dialog, and the second tap then writes.
        add.findViewById(R.id.actionbar_plus).performClick();
        LsBand band = connectBand(mac);
        // The link drops on the alarm write. The screen must stay open and the server's clock list
        // must stay empty.
        band.dropOnWrite = true;
        Thread.sleep(1600);
        add.findViewById(R.id.actionbar_plus).performClick();
        Screens.settle(1);

        assertEquals("闹钟设置失败1", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        assertTrue(get("/device/clockList?deviceId=" + mac + "&userId=" + app.getLoginId()).contains("\"detail\":[]"));
    }

    /** a band bound before at the server (Main takes it at the start); opens the device list */
    static Activity boundDeviceList(KYunHealthApplication app, String mac) throws Exception {
        String userId = Screens.serverLogin("13800000000", "123456")[0];
        // The binding is made at the server before login, so the app takes this band on start.
        post("/device/binding/" + userId, "brand=LS_ZIVA&model=LS_ZIVA&deviceId=" + mac);
        return deviceList(app);
    }

    /** answers the screen's "连接手环" dialog: the stored band is searched for, found and connected */
    static LsBand connectBand(String mac) {
        // The stored band is searched for only after the dialog is confirmed, so the band
        // advertises after the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        LsBand band = LsBand.wristband(mac);
        band.advertise("ZIVA-01");
        band.accept();
        Screens.settle(0.3);
        return band;
    }

    private static void clickRow(Activity a, int list, int index, int id) {
        // The settle lets the list lay out its rows. getChildAt counts laid-out child views, not
        // adapter positions.
        Screens.settle(0.5);
        ((RecyclerView) a.findViewById(list)).getChildAt(index).findViewById(id).performClick();
    }

    @Test
    public void alarmWithRepeatDaysIsPushedToTheBandAndSaved() throws Exception {
        String mac = "C4:7C:8D:6A:01:11";
        Activity list = boundDeviceList(app, mac);
        list.findViewById(R.id.tv_binding_device_ls_action_clock).performClick();
        Activity clocks = open(LSAlarmClockActivity.class);
        clickRow(clocks, R.id.rv_clock, 0, R.id.ll_add_alarm_clock);
        Activity add = open(AddAlarmClockActivity.class);

        add.findViewById(R.id.ll_add_clock_repeat).performClick();
        Intent asked = Screens.await(2);
        Activity repeat = Screens.launch(asked);
        clickRow(repeat, R.id.rv_set_repeat, 0, R.id.ll_item_one_tv);
        // Rows 0 and 4 are Monday and Friday; the server then stores days as "0,4".
        clickRow(repeat, R.id.rv_set_repeat, 4, R.id.ll_item_one_tv);
        repeat.findViewById(R.id.actionbar_plus).performClick();
        // The picker's result is handed back by hand, under the intent that started it.
        shadowOf(add).receiveResult(asked, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        assertEquals("周一,周五", ((TextView) add.findViewById(R.id.tv_add_clock_repeat)).getText().toString());

        add.findViewById(R.id.actionbar_plus).performClick();
        LsBand band = connectBand(mac);
        // Traffic from connecting is dropped so that packets.get(0) is the alarm write.
        band.packets.clear();
        add.findViewById(R.id.actionbar_plus).performClick();
        Screens.settle(1);

        // slot 1, "闹钟", on, hh mm, Monday + Friday
        assertTrue(band.packets.toString(), band.packets.get(0).matches("..0101..E997B9E9929F01....11.*"));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        String saved = get("/device/clockList?deviceId=" + mac + "&userId=" + app.getLoginId());
        assertTrue(saved, saved.contains("\"days\":\"0,4\"") && saved.contains("\"typeName\":\"周一,周五\"") && saved.contains("\"status\":\"1\""));
    }

    @Test
    public void deletedAlarmIsTurnedOffOnTheBandAndGoneFromTheList() throws Exception {
        String mac = "C4:7C:8D:6A:01:12";
        Activity list = boundDeviceList(app, mac);
        // Slot 2 at 07:30 exists only at the server until the list screen loads it.
        post("/device/clock", "id=&clockIndex=2&clockTime=07:30&status=1&type=0&typeName=不重复&days=&space=15&deviceId=" + mac
                + "&userId=" + app.getLoginId());
        list.findViewById(R.id.tv_binding_device_ls_action_clock).performClick();
        Activity clocks = open(LSAlarmClockActivity.class);
        clickRow(clocks, R.id.rv_clock, 0, R.id.rl_item_alarm_clock);
        Activity edit = open(AddAlarmClockActivity.class);
        edit.findViewById(R.id.btn_clock_delete).performClick();
        LsBand band = connectBand(mac);
        band.packets.clear();
        edit.findViewById(R.id.btn_clock_delete).performClick();
        Screens.settle(1);

        // slot 2 off at 07:30
        assertTrue(band.packets.toString(), band.packets.get(0).matches("..0102..E997B9E9929F00071E.*"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(get("/device/clockList?deviceId=" + mac + "&userId=" + app.getLoginId()).contains("\"detail\":[]"));
    }

    /** opens 久坐提醒 for a bound band, sets the switch and taps the given days, saves through a connected band */
    private String[] sedentary(String mac, boolean on, int... days) throws Exception {
        Activity list = boundDeviceList(app, mac);
        list.findViewById(R.id.ll_bind_device_ls_sedentary).performClick();
        Activity sit = open(LSSedentaryActivity.class);
        // This is captured right after open, before any later open can replace it.
        Intent asked = opened;
        Screens.settle(1);
        ((Switch) sit.findViewById(R.id.sb_ls_sedentary_off_on)).setChecked(on);
        for (int d : days) {
            ((ViewGroup) sit.findViewById(R.id.tfl_ls_sedentary)).getChildAt(d).performClick();
        }
        sit.findViewById(R.id.actionbar_plus).performClick();
        LsBand band = connectBand(mac);
        band.packets.clear();
        sit.findViewById(R.id.actionbar_plus).performClick();
        Screens.settle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(sit).getResultCode());
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(sit).getResultIntent());
        return new String[]{band.packets.get(0), ((TextView) list.findViewById(R.id.tv_bind_device_ls_sedentary_state)).getText().toString(),
                get("/device/sitData?deviceId=" + mac + "&userId=" + app.getLoginId())};
    }

    @Test
    public void sedentaryReminderIsTurnedOnForTheChosenDays() throws Exception {
        // Tapping day 5 adds it to the stored days 0–4, giving 0 to 5.
        String[] result = sedentary("C4:7C:8D:6A:01:13", true, 5);

        // one reminder: on, 09:00–18:00, every 60 min, Monday to Saturday
        assertTrue(result[0], result[0].matches("..010101000109001200" + "3C3F.*"));
        assertEquals("已开启", result[1]);
        // The days string has spaces here but none when the days are left untouched; the
        // assertions compare it exactly.
        assertTrue(result[2], result[2].contains("\"status\":\"1\"") && result[2].contains("\"days\":\"0, 1, 2, 3, 4, 5\""));
    }

    @Test
    public void sedentaryReminderTurnedOffReachesTheBandOff() throws Exception {
        String mac = "C4:7C:8D:6A:01:14";
        // A stored on state is posted first, so the test shows that the switch turned off
        // overrides it.
        post("/device/sitRemind", "status=1&deviceId=" + mac + "&userId=" + Screens.serverLogin("13800000000", "123456")[0]);
        String[] result = sedentary(mac, false);

        assertTrue(result[0], result[0].matches("..0101010000.*"));
        assertEquals("未开启", result[1]);
        assertTrue(result[2], result[2].contains("\"status\":\"0\""));
    }

    @Test
    public void sedentaryReminderSavedWithoutTouchingTheDaysKeepsTheStoredDays() throws Exception {
        String[] result = sedentary("C4:7C:8D:6A:01:17", true);

        assertTrue(result[2], result[2].contains("\"days\":\"0,1,2,3,4\""));
    }

    @Test
    public void bandStepsAreSyncedIntoTheDailyRecord() throws Exception {
        String mac = "C4:7C:8D:6A:01:15";
        String userId = Screens.serverLogin("13800000000", "123456")[0];
        post("/device/binding/" + userId, "brand=LS_ZIVA&model=LS_ZIVA&deviceId=" + mac);
        Activity main = login(app);
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(1);
        main.findViewById(R.id.ky_home_list_item_sports_content_layout).performClick();
        Activity sport = open(SportActivity.class);
        sport.findViewById(R.id.tv_sport_press_num).performClick();
        LsBand band = LsBand.wristband(mac);
        band.advertise("ZIVA-01");
        band.accept();
        // This is seconds since the epoch, cut to the whole minute. For example, 1,700,000,123,456
        // ms gives 1,700,000,100. The packet carries it low byte first.
        long utc = System.currentTimeMillis() / 60000 * 60;
        // one record: 1234 steps, 56.7 kcal, 890 m, now
        band.sendPacket(new byte[]{(byte) 0xC9, 1, (byte) 0xD2, 4, 0, 0, 0x37, 2, 0, 0, 0x7A, 3,
                (byte) utc, (byte) (utc >> 8), (byte) (utc >> 16), (byte) (utc >> 24)});
        Thread.sleep(1600);
        // the upload starts 30 s after the last packet
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        Screens.settle(1);

        assertEquals("数据同步成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("数据上传成功!", ((TextView) sport.findViewById(R.id.tv_progress_tips)).getText().toString());
        assertTrue(get("/everyDay/" + userId).contains("\"runSteps\":1234"));
    }

    /** The user's LSFit scale bound, the record tab's weight row opens the scale screen, which then waits for the scale. */
    private Activity scaleScreen(String userId) throws Exception {
        post("/device/binding/" + userId, "brand=LSFit&model=LSFit&type=4&deviceId=");
        Activity main = login(app);
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(1);
        main.findViewById(R.id.ky_home_list_item_weight_content_layout).performClick();
        Activity measure = open(LSWeightMeasureActivity.class);
        measure.findViewById(R.id.tv_completeness).performClick();
        return measure;
    }

    @Test
    public void scaleWeightIsRatedSavedAndCountedByMetric() throws Exception {
        String userId = Screens.serverLogin("13800000000", "123456")[0];
        post("/user/basicInfo/" + userId, "gender=1&birthday=1990-01-01&height=175&weight=72");
        Activity measure = scaleScreen(userId);
        LsBand scale = LsBand.scale("C4:7C:8D:6A:03:21");
        scale.advertise("LS202");
        scale.accept();
        // Pairing comes after the first connection; the measurement arrives only on the second
        // accept.
        scale.pair();
        Screens.settle(0.5);
        // paired: the scale is connected again to receive
        scale.accept();
        // time + user + impedance: 72.35 kg, 2026-03-04 07:08:09, user 1, 512.3 ohm
        scale.notify(com.calrovia.ble.command.GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID,
                new byte[]{0x0E, 0x43, 0x1C, (byte) 0xEA, 0x07, 3, 4, 7, 8, 9, 1, 0x03, 0x14});
        Screens.settle(1.5);

        assertEquals("72.35", ((TextView) measure.findViewById(R.id.weight_num)).getText().toString());
        String tip = ((TextView) measure.findViewById(R.id.ky_physique_bluetooth_device_comment)).getText().toString();
        assertTrue(tip, tip.startsWith("测量结束，您的体重"));
        assertTrue(get("/everyDay/" + userId).contains("\"weight\":\"72.35\""));

        measure.findViewById(R.id.data_line_weight).performClick();
        Activity count = open(LSWeightDataCountActivity.class);
        count.findViewById(R.id.ky_archive_body_fat_layout).performClick();
        Activity graph = open(GraphActivity.class);
        assertEquals(16, graph.getIntent().getIntExtra("graph", 0));
        assertTrue(Screens.texts(graph).contains("体脂率数据统计"));
    }

    @Test
    public void scaleScreenOfAUserWithoutHeightAsksForTheHeight() throws Exception {
        String userId = Screens.serverLogin("13800000000", "123456")[0];
        // An empty height is posted so the scale screen has none to rate the weight with.
        post("/user/update/" + userId, "height=");
        Activity measure = scaleScreen(userId);

        assertEquals(measure.getString(R.string.ky_str_physique_height_bottom),
                ((TextView) measure.findViewById(R.id.ky_physique_bluetooth_device_comment)).getText().toString());
    }

    @Test
    public void callReminderIsPushedToTheBandAndSaved() throws Exception {
        String mac = "C4:7C:8D:6A:01:16";
        Activity list = boundDeviceList(app, mac);
        Switch call = (Switch) list.findViewById(R.id.sb_bind_device_ls_call);
        // The band is not yet connected at this tap.
        tap(call);
        // not connected: the switch goes back and the band is searched for
        assertEquals(false, call.isChecked());
        LsBand band = connectBand(mac);
        band.packets.clear();
        Thread.sleep(1600);
        tap(call);
        Screens.settle(1);

        // incoming call reminder on: type 1, on, 3 s delay, mode, 8 s, intensities 6 and 9
        assertTrue(band.packets.toString(), band.packets.get(0).matches("..010103..080609"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(get("/device/remind?deviceId=" + mac + "&userId=" + app.getLoginId()).contains("\"phone\":\"1\""));

        // the phone rings: the caller's number is shown on the band
        band.packets.clear();
        app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER, "13912345678"));
        Screens.settle(0.5);
        // The list must hold exactly this one packet. The 11 digits take 11 bytes and five bytes
        // follow.
        assertEquals(Arrays.asList("0308" + "3133393132333435363738" + "2020202020"), band.packets);
    }

    /** a finger's tap on a switch: pressed while it toggles */
    private static void tap(Switch s) {
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
    }

    static String post(String path, String form) throws Exception {
        // The form string is sent as given, so callers join fields with & and = themselves.
        okhttp3.Request request = new okhttp3.Request.Builder().url(ApiConfig.API_BASE_URL + path)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        // try-with-resources closes each response after its body is read in full.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    static String get(String path) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(ApiConfig.API_BASE_URL + path).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
