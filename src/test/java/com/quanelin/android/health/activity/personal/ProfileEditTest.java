package com.quanelin.android.health.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.AccountEntryTest;
import com.quanelin.android.health.activity.SettingJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import host.Screens;
import server.HealthServer;

/** Profile edit from the settings' personal row: each field screen saves its one field at the server; avatar; phone with its SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private KYunHealthApplication app;
    private Activity info;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        app = KYunHealthApplication.getInstance();
        app.setRemindedPrivacy(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test starts on the personal info screen of 13800000000, reached through the person
        // tab and settings.
        Activity setting = SettingJobsTest.personRow(SettingJobsTest.login("13800000000", "123456"), R.id.rlayout_person_center_setting);
        setting.findViewById(R.id.ll_personal).performClick();
        info = Screens.next(2);
        assertTrue(info instanceof AlertPersonalInfoActivity);
    }

    /** Opens the field's screen from its row, types the value and taps save; the field's screen. */
    private Activity edit(int row, String value) {
        info.findViewById(row).performClick();
        Activity field = Screens.next(2);
        ((EditText) field.findViewById(R.id.et_name)).setText(value);
        field.findViewById(R.id.actionbar_plus).performClick();
        Screens.settle(1);
        return field;
    }

    /**
     * Reads the profile from the server, so checks show what was saved there, not what the screens
     * display.
     */
    private JsonObject saved() throws Exception {
        return AccountEntryTest.profile(app.getLoginId());
    }

    @Test
    public void eachFieldScreenSavesItsFieldAtTheServer() throws Exception {
        // A finishing screen is the sign the save went through.
        assertTrue(edit(R.id.ll_name, "老王").isFinishing());
        assertTrue(edit(R.id.ll_real_name, "王建国").isFinishing());
        assertTrue(edit(R.id.ll_email, "wang@example.com").isFinishing());
        assertTrue(edit(R.id.ll_id_num, "11010519491231002X").isFinishing());
        assertTrue(edit(R.id.ll_security_num, "SB123456").isFinishing());
        JsonObject user = saved();
        assertEquals("老王", user.get("nickName").getAsString());
        assertEquals("王建国", user.get("realName").getAsString());
        assertEquals("wang@example.com", user.get("email").getAsString());
        assertEquals("11010519491231002X", user.get("identityCard").getAsString());
        assertEquals("SB123456", user.get("securityID").getAsString());
    }

    @Test
    public void aBadFieldIsRefusedWithTheScreensMessageAndNotSent() throws Exception {
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        Activity email = edit(R.id.ll_email, "wang@");
        assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the field screen open. It is closed so the next row tap lands on
        // the info screen.
        email.finish();
        Thread.sleep(1600);
        // Fourteen digits, where the accepted number above has eighteen.
        edit(R.id.ll_id_num, "11010519491231");
        assertEquals("请输入有效身份证号", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1600);
        // The digit is what makes this name invalid.
        edit(R.id.ll_real_name, "Wang3");
        assertEquals("真实姓名只能输入汉字或英文", ShadowToast.getTextOfLatestToast());
        JsonObject user = saved();
        // Empty values at the server show that none of the refused values were sent.
        assertEquals("", user.get("email").getAsString());
        assertEquals("", user.get("identityCard").getAsString());
        assertEquals("", user.get("realName").getAsString());
    }

    private Activity phoneWithCode(String mobile, boolean rightCode) {
        info.findViewById(R.id.ll_num).performClick();
        Activity phone = Screens.next(2);
        ((EditText) phone.findViewById(R.id.et_name)).setText(mobile);
        phone.findViewById(R.id.btn_get_captcha).performClick();
        Screens.settle(1);
        String code = HealthServer.lastCaptcha(mobile);
        ((EditText) phone.findViewById(R.id.edt_input_captcha)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        phone.findViewById(R.id.btn_bind_complete).performClick();
        Screens.settle(1);
        return phone;
    }

    @Test
    public void aNewPhoneNumberIsBoundWithTheCodeSentToItOnly() throws Exception {
        Thread.sleep(1600);
        Activity phone = phoneWithCode("13600000000", false);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Closed after the refusal so the next attempt opens a fresh phone screen from the info
        // row.
        phone.finish();
        assertTrue(phoneWithCode("13600000000", true).isFinishing());
        // The server must hold the new number only after the right code.
        assertEquals("13600000000", saved().get("mobile").getAsString());
    }

    @Test
    public void aPickedAndCroppedPictureBecomesTheAvatar() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        info.findViewById(R.id.ll_photo).performClick();
        Screens.settle(0.5);
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();

        // the gallery hands back a picture, the system crop screen writes its square into the given output
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(application.getCacheDir(), "picked.jpg");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // The crop intent names the file it writes to. The test writes a 300x300 JPEG there as the
        // crop's result.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new FileOutputStream(new File(output.getPath())));
        // Data is null because the crop result is read from the output file, not from the returned
        // intent.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        Screens.settle(1);

        String avatar = saved().get("avatar").getAsString();
        // The avatar must be the uploaded file's server address, and the same value must be kept
        // for sharing.
        assertTrue(avatar.contains("/files/"));
        assertEquals(avatar, app.getShareAvatar());
    }
}
