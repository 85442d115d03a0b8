package com.quanelin.android.health.activity;

import static com.quanelin.android.health.activity.AccountEntryTest.loginScreen;
import static com.quanelin.android.health.activity.AccountEntryTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import host.Screens;
import server.HealthServer;

/** The person centre's settings (change password, about and update check, invite, help, accounts, unregister) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private KYunHealthApplication app;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        app = KYunHealthApplication.getInstance();
        app.setRemindedPrivacy(true);
        // Mounted external storage is needed for the update download, whose file is expected under
        // the external storage directory's appupdate folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Logs in on the login screen; the screen the app opens next. */
    public static Activity login(String phone, String password) {
        Activity login = loginScreen();
        type(login, R.id.edt_input_username, phone);
        type(login, R.id.edt_input_password, password);
        login.findViewById(R.id.btn_login_confirm).performClick();
        return Screens.next(5);
    }

    /** Main's person tab, then one of its rows. */
    public static Activity personRow(Activity main, int row) {
        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.5);
        main.findViewById(row).performClick();
        return Screens.next(2);
    }

    /**
     * Every call logs in afresh as 13800000000 with 123456. A test that logged in as another
     * account first ends with this one logged in and the other only saved on the phone.
     */
    private Activity settingRow(int row) {
        Activity setting = personRow(login("13800000000", "123456"), R.id.rlayout_person_center_setting);
        assertTrue(setting instanceof SettingActivity);
        setting.findViewById(row).performClick();
        return Screens.next(2);
    }

    /** The user ids of the accounts saved on this phone. */
    private static List<String> saved() {
        List<String> ids = new java.util.ArrayList<>();
        for (AccountTableItem item : DataBaseManager.getInstance().GetAccountListData()) {
            ids.add(item.getUserId());
        }
        return ids;
    }

    /** The list position of the saved account that is not logged in. */
    private int otherRow(ListView list) {
        int at = 0;
        // Needs a saved account other than the logged-in one among the rows. With only the
        // logged-in account saved, the loop runs on past the accounts into the rest of the list.
        while (app.getLoginId().equals(((AccountTableItem) list.getAdapter().getItem(at)).getUserId())) {
            at++;
        }
        return at;
    }

    /**
     * Taps confirm on the most recent dialog, so it must be called right after the step that
     * opened it.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Screens.settle(0.5);
    }

    private static void fillPasswords(Activity screen, String old, String fresh, String again) {
        type(screen, R.id.edt_find_password_old_pwd, old);
        type(screen, R.id.edt_find_password_new_pwd, fresh);
        type(screen, R.id.edt_find_password_new_pwd_confirm, again);
        screen.findViewById(R.id.btn_find_password_complete).performClick();
        Screens.settle(1);
    }

    @Test
    public void changingThePasswordChecksTheFieldsAndTheOldPasswordThenKeepsTheNewToken() throws Exception {
        // The existing note applies to every toast check here, so each assertion on a toast has
        // its own 1.6 s sleep before the message it expects.
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        Activity change = settingRow(R.id.ll_alert_psd);
        // Mismatched new passwords come first, then a wrong old one, then the right one. Success
        // finishes the screen, so it has to come last.
        fillPasswords(change, "123456", "abcdef", "abcdeg");
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        // Without this gap the next message falls inside the 1.5 s window and the previous text
        // stays the latest toast.
        Thread.sleep(1600);
        fillPasswords(change, "654321", "abcdef", "abcdef");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1600);
        fillPasswords(change, "123456", "abcdef", "abcdef");
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());

        // serverLogin gives the user id at 0 and the token at 1. After the change, both the app's
        // stored password and the logged-in account's saved row must hold the token issued for the
        // new password.
        String[] fresh = Screens.serverLogin("13800000000", "abcdef");
        assertEquals(fresh[1], app.getPassword());
        for (AccountTableItem item : DataBaseManager.getInstance().GetAccountListData()) {
            if (item.getUserId().equals(app.getLoginId())) {
                assertEquals(fresh[1], item.getToken());
            }
        }
    }

    @Test
    public void aboutChecksForAnUpdateAndShowsWhatIsNew() {
        Activity about = settingRow(R.id.ll_about);
        about.findViewById(R.id.rlayout_about_check_for_update).performClick();
        Screens.settle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_alert_dialog_content)).getText().toString().trim());
        assertEquals("0", app.getHasNew());

        about.findViewById(R.id.rlayout_about_user_agreement).performClick();
        Intent page = Screens.await(1);
        assertTrue(page.getStringExtra("url").endsWith("ServiceTerms.html"));
    }

    /** About's update check, then the update dialog's direct download with storage allowed (the server down or not); the intent started next. */
    private Intent downloadTheUpdate(boolean serverDown) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity about = settingRow(R.id.ll_about);
        about.findViewById(R.id.rlayout_about_check_for_update).performClick();
        Screens.settle(1);
        // Cleared so that what comes next is the installer intent or nothing, not an intent left
        // from earlier screens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The finally restores the server even if the click throws, so later tests never inherit
        // the outage.
        HealthServer.outage(serverDown);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_dialog_right).performClick();
            Screens.settle(2);
        } finally {
            HealthServer.outage(false);
        }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // the download's progress dialog
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        Intent install = downloadTheUpdate(false);
        File apk = new File(Environment.getExternalStorageDirectory(), "/appupdate/" + app.getString(R.string.app_name) + ".apk");
        // Reads the downloaded file as a zip and checks its manifest, so the test proves a real
        // package from the server was written, not only a file name.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk)) {
            String manifest = new java.util.Scanner(zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")), "UTF-8").useDelimiter("\\A").next();
            assertTrue(manifest, manifest.contains("Version-Name: 5.3.8"));
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.quanelin.android.health.fileprovider", install.getData().getAuthority());
        // The content URI path is expected as /external followed by the folder and file name under
        // external storage.
        assertEquals("/external/appupdate/" + apk.getName(), install.getData().getPath());
    }

    @Test
    public void aFailedUpdateDownloadSaysSoAndInstallsNothing() throws Exception {
        Thread.sleep(1600);
        // Null means no installer was started after the failed download.
        assertEquals(null, downloadTheUpdate(true));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutDialsTheHotlineAndSaysNoMarketIsThereToRateIn() throws Exception {
        Thread.sleep(1600);
        Activity about = settingRow(R.id.ll_about);
        // Cleared so the next started intent is the dial. After the rate tap, the check for null
        // shows no market screen was started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        about.findViewById(R.id.rlayout_about_service_hotline).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Action and number are compared in one string so a failure shows both.
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
        about.findViewById(R.id.rlayout_about_good).performClick();
        assertEquals("您手机上未安装应用市场", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inviteShowsTheUsersOwnInviteCode() {
        Activity invite = settingRow(R.id.ll_friend);
        Screens.settle(1);
        String code = ((TextView) invite.findViewById(R.id.tv_invite_friend_register_code)).getText().toString();
        // The code is the login id times 7919 plus 100000, written in base 36 and upper-cased. For
        // id 1 that is 107919, which gives 2B9R.
        assertEquals(Long.toString(Long.parseLong(app.getLoginId()) * 7919 + 100000, 36).toUpperCase(), code);
    }

    @Test
    public void helpOpensTheHelpPageUnderItsTitle() {
        Activity help = settingRow(R.id.ll_help);
        assertTrue(help instanceof WebViewActivity);
        assertTrue(Screens.texts(help).contains("使用帮助"));
        assertEquals("http://cms.healthsite.example/front/help/article/10",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
    }

    @Test
    public void unregisteringTakesTheSmsCodeRemovesTheAccountAndReturnsToLogin() throws Exception {
        Thread.sleep(1600);
        Activity unregister = settingRow(R.id.ll_unregister);
        String me = app.getLoginId();
        type(unregister, R.id.edt_unregister_input_username, "13800000000");
        unregister.findViewById(R.id.btn_unregister_get_captcha).performClick();
        Screens.settle(1);
        String code = HealthServer.lastCaptcha("13800000000");
        Thread.sleep(1600);
        // Picks a code that surely differs from the one the server sent: 111111 if that was
        // 000000, else 000000.
        type(unregister, R.id.edt_unregister_input_captcha, code.equals("000000") ? "111111" : "000000");
        unregister.findViewById(R.id.btn_unregister_complete).performClick();
        Screens.settle(1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(unregister, R.id.edt_unregister_input_captcha, code);
        Thread.sleep(1600);
        unregister.findViewById(R.id.btn_unregister_complete).performClick();
        // await gives null when nothing starts in time, which ends the loop and fails the check
        // below.
        Intent nx = Screens.await(15);
        while (nx != null && !LoginActivity.class.getName().equals(nx.getComponent().getClassName())) {
            nx = Screens.await(15); // the teardown may start other screens first
        }
        assertEquals("账号已注销!", ShadowToast.getTextOfLatestToast());
        assertTrue(nx != null);
        assertTrue(!saved().contains(me));
        // The server itself must no longer know the phone, not just the app.
        assertEquals("用户不存在", AccountEntryTest.call("/user/login", "mobile", "13800000000", "password", "123456").get("description").getAsString());
    }

    @Test
    public void deletingAnotherSavedAccountRemovesOnlyItsLocalRow() {
        // Logging in as the second account first leaves it saved. settingRow then logs in as
        // 13800000000, so the second one is the other row.
        login("13900000000", "654321");
        String other = app.getLoginId();
        Activity accounts = settingRow(R.id.ll_account);
        ListView list = (ListView) accounts.findViewById(R.id.ky_health_account_manage_lsitview);
        int before = saved().size();
        assertTrue(list.getCount() > 2); // both accounts and the footer

        accounts.findViewById(R.id.actionbar_plus).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_account_manage_delete).performClick();
        Activity delete = Screens.next(2);
        ListView rows = (ListView) delete.findViewById(R.id.ky_health_account_manage_lsitview);
        // List rows are not laid out by themselves here; populating creates the child views that
        // getChildAt needs.
        shadowOf(rows).populateItems();
        rows.getChildAt(otherRow(rows)).findViewById(R.id.ky_more_account_manage_del).performClick();
        confirm();
        assertEquals(before - 1, saved().size());
        // Only the other account's row goes; the logged-in account stays saved.
        assertTrue(!saved().contains(other) && saved().contains(app.getLoginId()));
    }

    @Test
    public void switchingToAnotherSavedAccountLogsItInByItsToken() {
        // As in the delete test, this first login leaves 13900000000 saved but not logged in.
        login("13900000000", "654321");
        String other = app.getLoginId();
        Activity accounts = settingRow(R.id.ll_account);
        ListView list = (ListView) accounts.findViewById(R.id.ky_health_account_manage_lsitview);
        shadowOf(list).performItemClick(otherRow(list));
        confirm();
        // No password is typed for the switch. It lands on the basic info screen logged in as the
        // saved account.
        assertTrue(Screens.next(3) instanceof BaseInfoActivity);
        assertEquals(other, app.getLoginId());
    }

    @Test
    public void logoutForgetsTheAccountAndReturnsToLogin() {
        Activity accounts = settingRow(R.id.ll_account);
        String me = app.getLoginId();
        accounts.findViewById(R.id.btn_account_manage_logout).performClick();
        confirm();
        assertTrue(Screens.next(2) instanceof LoginActivity);
        // Logout removes the row from the saved accounts, unlike switching.
        assertTrue(!saved().contains(me));
    }

    /** The feedback screen's album pick: the popup's button, then the gallery's answer. */
    private static void pickPicture(Activity feedBack, String name) throws IOException {
        feedBack.findViewById(R.id.add_iv).performClick();
        Screens.settle(0.3);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        // The popup's pick starts the gallery for a result. Answering that same request with a
        // file URI plays the gallery's part.
        Intent pick = shadowOf(feedBack).getNextStartedActivityForResult().intent;
        File picture = new File(feedBack.getCacheDir(), name);
        // A small PNG in the cache directory gives the screen a real file to decode.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        shadowOf(feedBack).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void feedbackWithTwoPicturesIsSentAndTooShortTextIsNot() throws Exception {
        Thread.sleep(1600);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Activity feedBack = personRow(login("13800000000", "123456"), R.id.rlayout_person_center_feedback);
        // Two characters, below the 5-to-150 range the toast names, so nothing may reach the
        // server.
        type(feedBack, R.id.et_feed_back, "太慢");
        feedBack.findViewById(R.id.btn_post).performClick();
        Screens.settle(0.5);
        assertEquals("请输入5到150个字的反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(HealthServer.feedback().isEmpty());

        pickPicture(feedBack, "one.png");
        pickPicture(feedBack, "two.png");
        type(feedBack, R.id.et_feed_back, "血压曲线加载太慢了");
        feedBack.findViewById(R.id.btn_post).performClick();
        Screens.settle(1);
        assertTrue(feedBack.isFinishing());
        assertEquals("血压曲线加载太慢了", HealthServer.feedback().get(0).get("content").getAsString());
        assertEquals(app.getLoginId(), HealthServer.feedback().get(0).get("userId").getAsString());
        // The server records how many pictures came with the feedback; both picks must be sent.
        assertEquals(2, HealthServer.feedback().get(0).get("images").getAsInt());
    }
}
