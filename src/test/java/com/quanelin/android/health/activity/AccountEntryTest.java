package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import host.Screens;
import server.HealthServer;

/** The ways into an account: register, forgotten password, WeChat/QQ sign-in, the basic-info wizard, a scanned deep link. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

    private KYunHealthApplication app;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        app = KYunHealthApplication.getInstance();
        app.setRemindedPrivacy(true);
    }

    static Activity loginScreen() {
        return Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.quanelin.android.health", LoginActivity.class.getName()));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The server's answer to a form POST, as the app would get it. */
    public static JsonObject call(String path, String... form) throws java.io.IOException {
        okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(ApiConfig.API_BASE_URL + path).post(body.build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** The user's profile as the server keeps it (/user/{id}). */
    public static JsonObject profile(String userId) throws Exception {
        return call("/user/" + userId).getAsJsonObject("detail");
    }

    /** Opens Register from the login screen's button, asks for the SMS code and types it with the password. */
    private Activity register(Activity login, int button, String mobile, String password) {
        login.findViewById(button).performClick();
        Intent started = Screens.await(2);
        Activity register = Screens.launch(started);
        type(register, R.id.et_register_mobile, mobile);
        register.findViewById(R.id.btn_register_captcha).performClick();
        Screens.settle(1);
        type(register, R.id.et_register_captcha, HealthServer.lastCaptcha(mobile));
        type(register, R.id.et_register_password, password);
        register.findViewById(R.id.btn_register_submit).performClick();
        Screens.settle(1);
        return register;
    }

    @Test
    public void registeringWithTheSmsCodeLogsTheNewUserInAndOpensTheWizard() throws Exception {
        Activity login = loginScreen();
        Activity register = register(login, R.id.btn_login_register, "13700000000", "abc123");
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, shadowOf(register).getResultIntent());

        assertTrue(Screens.next(3) instanceof BaseInfoActivity);
        assertEquals("13700000000", app.getLoginName());
        assertEquals("13700000000", profile(app.getLoginId()).get("mobile").getAsString());
        assertEquals(2, Screens.serverLogin("13700000000", "abc123").length);
    }

    @Test
    public void aWrongSmsCodeOrATakenNumberIsRefusedWithTheServersMessage() throws Exception {
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        Activity login = loginScreen();
        login.findViewById(R.id.btn_login_register).performClick();
        Activity register = Screens.next(2);
        type(register, R.id.et_register_mobile, "13800000000");
        register.findViewById(R.id.btn_register_captcha).performClick();
        Screens.settle(1);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        Thread.sleep(1600);
        type(register, R.id.et_register_mobile, "13700000000");
        register.findViewById(R.id.btn_register_captcha).performClick();
        Screens.settle(1);
        type(register, R.id.et_register_captcha, HealthServer.lastCaptcha("13700000000").equals("000000") ? "111111" : "000000");
        type(register, R.id.et_register_password, "abc123");
        register.findViewById(R.id.btn_register_submit).performClick();
        Screens.settle(1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!register.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        Activity login = loginScreen();
        Activity reset = register(login, R.id.btn_login_forget_password, "13800000000", "newpass1");
        assertTrue(reset.isFinishing());
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_input_username, "13800000000");
        type(login, R.id.edt_input_password, "newpass1");
        login.findViewById(R.id.btn_login_confirm).performClick();
        assertTrue(Screens.next(5) instanceof MainActivity);
    }

    @Test
    public void weChatSignInLogsANewUserInAndOpensTheWizard() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = SHARE_MEDIA.WEIXIN.getAppPackage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Map<String, String> profile = new HashMap<>();
        profile.put("name", "微信用户");
        profile.put("openid", "wx-open-1");
        profile.put("iconurl", "");
        profile.put("unionid", "wx-union-1");
        UMShareAPI.setSignedIn(SHARE_MEDIA.WEIXIN, profile);

        loginScreen().findViewById(R.id.btn_login_weixin).performClick();
        assertTrue(Screens.next(3) instanceof BaseInfoActivity);
        assertEquals("1", app.getOauthLogin());
        assertEquals("微信用户", profile(app.getLoginId()).get("nickName").getAsString());
    }

    @Test
    public void qqSignInWithoutQqOrWithoutASignedInUserLogsNobodyIn() throws Exception {
        Thread.sleep(1600);
        Activity login = loginScreen();
        login.findViewById(R.id.btn_login_qq).performClick();
        assertEquals("请先安装QQ！", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = SHARE_MEDIA.QQ.getAppPackage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        login.findViewById(R.id.btn_login_qq).performClick();
        assertNull(Screens.await(1));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getLoginId());
    }

    @Test
    public void theIdCardButtonOpensTheCardReaderScreen() {
        loginScreen().findViewById(R.id.btn_login_card).performClick();
        Activity reader = Screens.next(2);
        assertTrue(reader instanceof IdentityCardActivity);
        assertTrue(Screens.texts(reader).contains("扫描身份证"));
    }

    /** Drags the wheel up by the given number of items (29sp text, the wheel's 1.6 line spacing), as a finger does. */
    private static void drag(WheelView wheel, int items) {
        float step = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 29,
                wheel.getResources().getDisplayMetrics()) * 1.6f * items;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 400 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 400 - step, 0));
    }

    @Test
    public void theBasicInfoWizardSendsSexBirthdayHeightAndWeightThenOpensMain() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.edt_input_username, "13900000000");
        type(login, R.id.edt_input_password, "654321");
        login.findViewById(R.id.btn_login_confirm).performClick();
        Activity wizard = Screens.next(5);
        assertTrue(wizard instanceof BaseInfoActivity);

        wizard.findViewById(R.id.base_info_man_icon).performClick();
        wizard.findViewById(R.id.basic_info_first).performClick();
        ((DatePicker) wizard.findViewById(R.id.kyun_health_basic_info_datePicker)).updateDate(1975, 2, 5);
        wizard.findViewById(R.id.basic_info_next_btn).performClick();
        Screens.settle(0.2);
        drag((WheelView) wizard.findViewById(R.id.height), 6);
        wizard.findViewById(R.id.basic_info_next_btn).performClick();
        Screens.settle(0.2);
        drag((WheelView) wizard.findViewById(R.id.weight_pre), 12);
        drag((WheelView) wizard.findViewById(R.id.weight), 5);
        wizard.findViewById(R.id.basic_info_next_btn).performClick();

        assertTrue(Screens.next(5) instanceof MainActivity);
        JsonObject saved = profile(app.getLoginId());
        assertEquals("1", saved.get("gender").getAsString());
        assertEquals("1975-03-05", saved.get("birthday").getAsString());
        assertEquals("176", saved.get("height").getAsString());
        assertEquals("72.5", saved.get("weight").getAsString());
        assertEquals("0", app.getBasicInfo());
    }

    @Test
    public void aBirthdayInTheFutureKeepsTheWizardOnItsPage() throws InterruptedException {
        Thread.sleep(1600);
        Activity login = loginScreen();
        type(login, R.id.edt_input_username, "13900000000");
        type(login, R.id.edt_input_password, "654321");
        login.findViewById(R.id.btn_login_confirm).performClick();
        Activity wizard = Screens.next(5);
        wizard.findViewById(R.id.basic_info_first).performClick();
        ((DatePicker) wizard.findViewById(R.id.kyun_health_basic_info_datePicker)).updateDate(2099, 0, 1);
        wizard.findViewById(R.id.basic_info_next_btn).performClick();
        assertEquals("请选择正确的出生日期", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.birthday_layout).getVisibility());
    }

    @Test
    public void aScannedLinkAsksForLoginThenOpensTheDoctorSearchWithItsKeyword() {
        Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.careapp.example/scan?keyword=D1001"))
                .setClassName("com.quanelin.android.health", SplashActivity.class.getName()));
        Activity login = Screens.next(3);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.edt_input_username, "13800000000");
        type(login, R.id.edt_input_password, "123456");
        login.findViewById(R.id.btn_login_confirm).performClick();

        Intent target = Screens.await(5);
        assertEquals(ZxingSearchDoctorActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("D1001", target.getStringExtra("scanString"));
        assertNotEquals("", app.getLoginId());
    }

    @Test
    public void aScannedLinkOfAUserWhoseStoredVipFlagIsStaleOpensTheDoctorSearchWithItsKeyword() throws Exception {
        // the app still holds the flag "0" from an earlier profile; the server now answers status "0" (no consultant)
        app.setLoginId(Screens.serverLogin("13800000000", "123456")[0]);
        app.setShareIsVip("0");
        Screens.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.careapp.example/scan?keyword=D1001"))
                .setClassName("com.quanelin.android.health", SplashActivity.class.getName()));

        Intent target = Screens.await(5);
        assertEquals(ZxingSearchDoctorActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("D1001", target.getStringExtra("scanString"));
    }
}
