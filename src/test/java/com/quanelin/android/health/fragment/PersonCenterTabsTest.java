package com.quanelin.android.health.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.AccountEntryTest;
import com.quanelin.android.health.activity.ActivityWebviewActivity;
import com.quanelin.android.health.activity.EmptyActivity;
import com.quanelin.android.health.activity.HelpImgActivity;
import com.quanelin.android.health.activity.LoginActivity;
import com.quanelin.android.health.activity.MainActivity;
import com.quanelin.android.health.activity.MyHealthConsultantActivity;
import com.quanelin.android.health.activity.SettingActivity;
import com.quanelin.android.health.activity.SettingJobsTest;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.activity.ZxingSearchDoctorActivity;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

import host.Screens;
import server.HealthServer;

/** Main's person tab (profile, help overlay, consultant gate, logout) and discover tab (daily recommendation, article collect, campaign page). */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTabsTest {

    private KYunHealthApplication app;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        app = KYunHealthApplication.getInstance();
        app.setRemindedPrivacy(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every test starts logged in, on the main screen.
        main = SettingJobsTest.login("13800000000", "123456");
    }

    private Activity personTab() {
        main.findViewById(R.id.btn_main_person).performClick();
        // Gives the tab time to load its data.
        Screens.settle(1);
        return main;
    }

    @Test
    public void thePersonTabShowsTheServersProfileAndItsHelpOverlayOnce() {
        assertTrue(Screens.texts(personTab()).contains("演示用户"));
        assertEquals("13800000000", app.getShareMobile());
        // the tab bar and the tab's first row lie inside the window
        for (int id : new int[] {R.id.btn_main_home, R.id.btn_main_plan, R.id.btn_main_record, R.id.btn_main_discover,
                R.id.btn_main_person, R.id.rlayout_person_center_my_consultant}) {
            // getGlobalVisibleRect is false when the view lies wholly outside the window. The
            // failure message names the view's resource.
            assertTrue(main.getResources().getResourceEntryName(id), main.findViewById(id).getGlobalVisibleRect(new Rect()));
        }

        // The first visit to the tab starts the help overlay with layout 7. Back closes it and
        // marks it seen.
        Intent help = Screens.await(1);
        assertEquals(HelpImgActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("7", help.getStringExtra("thisLayout"));
        Activity overlay = Screens.launch(help);
        overlay.onBackPressed();
        assertTrue(overlay.isFinishing());
        assertTrue(app.isHelpImgSeven());

        View setting = main.findViewById(R.id.rlayout_person_center_setting);
        ArrayList<View> word = new ArrayList<>();
        setting.findViewsWithText(word, "设置", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view under the settings row carries the word, and the row is laid out with a
        // height.
        assertTrue(setting.isShown() && setting.getHeight() > 0 && word.size() == 1);
        setting.performClick();
        assertEquals(SettingActivity.class.getName(), Screens.await(1).getComponent().getClassName());
    }

    @Test
    public void myConsultantGoesByTheServersVipStatus() {
        personTab();
        Screens.await(1); // the help overlay
        main.findViewById(R.id.rlayout_person_center_my_consultant).performClick();
        // Without VIP status, the consultant row opens the empty screen, which leads to the doctor
        // search.
        Activity empty = Screens.next(2);
        assertTrue(empty instanceof EmptyActivity);
        empty.findViewById(R.id.btn_empty_go_see).performClick();
        assertEquals(ZxingSearchDoctorActivity.class.getName(), Screens.await(1).getComponent().getClassName());

        // The server's status is read again on the next tap, and status 2 opens the consultant
        // screen.
        HealthServer.setVip(app.getLoginId(), "2");
        main.findViewById(R.id.rlayout_person_center_my_consultant).performClick();
        assertEquals(MyHealthConsultantActivity.class.getName(), Screens.await(2).getComponent().getClassName());
    }

    @Test
    public void logoutFromThePersonTabForgetsTheAccountAndReturnsToLogin() {
        String me = app.getLoginId();
        personTab();
        // Takes the help overlay's start out of the way before the logout.
        Screens.await(1);
        main.findViewById(R.id.btn_person_center_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        assertTrue(Screens.next(2) instanceof LoginActivity);
        // The logged-out user's account row is gone from the local table.
        for (AccountTableItem item : DataBaseManager.getInstance().GetAccountListData()) {
            assertTrue(!me.equals(item.getUserId()));
        }
    }

    @Test
    public void theDiscoverTabShowsTheServersDailyRecommendation() throws Exception {
        main.findViewById(R.id.btn_main_discover).performClick();
        Screens.settle(2);
        // The expected text comes from the server's own response for this user.
        com.google.gson.JsonObject recommend = AccountEntryTest.call("/home/newFromST/" + app.getLoginId()).getAsJsonObject("detail").getAsJsonObject("dailyRecommend");
        assertEquals(recommend.get("title").getAsString(), text(R.id.tv_tuijian_title));
        assertEquals(recommend.get("summary").getAsString(), text(R.id.tuijian_message));
        assertEquals(recommend.get("pageView").getAsString(), text(R.id.tv_read_number));
    }

    @Test
    public void theRecommendedArticleIsCollectedAndUncollectedFromItsPage() throws Exception {
        main.findViewById(R.id.btn_main_discover).performClick();
        Screens.settle(2);
        main.findViewById(R.id.rl_tuijian).performClick();
        Activity article = Screens.next(2);
        assertTrue(article instanceof WebTestItem_activity);
        Screens.settle(1);
        String id = article.getIntent().getStringExtra("itemId");
        // Each tap toggles the server's collected flag for this user and article. The flag is read
        // back from the server after each tap.
        article.findViewById(R.id.actionbar_plus_two).performClick();
        Screens.settle(1);
        assertEquals("0", collected(id));
        article.findViewById(R.id.actionbar_plus_two).performClick();
        Screens.settle(1);
        assertEquals("1", collected(id));
    }

    private String collected(String articleId) throws Exception {
        return AccountEntryTest.call("/discovery/news/isCollected", "userId", app.getLoginId(), "articleId", articleId)
                .getAsJsonObject("detail").get("isCollected").getAsString();
    }

    @Test
    public void theCampaignBannerOpensItsPageWhoseButtonGoesToItsModule() {
        main.findViewById(R.id.btn_main_discover).performClick();
        Screens.settle(2);
        main.findViewById(R.id.lv_activity).performClick();
        Activity campaign = Screens.next(2);
        assertTrue(campaign instanceof ActivityWebviewActivity);
        // Only the end of the URL is checked, so the host may differ.
        assertTrue(shadowOf((WebView) campaign.findViewById(R.id.wv_web_view)).getLastLoadedUrl().endsWith("/pages/activity/1.html"));
        // The page's left button leads back to main with the module's tab position. Overlay starts
        // in between are skipped.
        campaign.findViewById(R.id.bt_left).performClick();
        Intent target = Screens.await(1);
        while (target.getComponent().getClassName().equals(HelpImgActivity.class.getName())) {
            target = Screens.await(1); // the discover tab's help overlay, started meanwhile
        }
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(2, target.getIntExtra("position", -1));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
