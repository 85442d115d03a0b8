package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.fragment.EveryDayFragment;
import com.quanelin.android.health.fragment.FindFragment;
import com.quanelin.android.health.fragment.HealthPlanFragment;
import com.quanelin.android.health.fragment.HomePageFragment;
import com.quanelin.android.health.fragment.PersonCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Screens;

/** The program's start: Splash routes by the stored state, Login checks the phone and the server's answer, Main's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private KYunHealthApplication app;

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        app = KYunHealthApplication.getInstance();
    }

    /**
     * A launcher intent, as from the home screen, so Splash takes its normal start path.
     */
    private static Activity launchSplash() {
        return Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.quanelin.android.health", SplashActivity.class.getName()));
    }

    /**
     * Unlike SettingJobsTest.login, this returns the login screen itself. The caller decides what
     * to wait for, and the wrong password case can stay on it.
     */
    private Activity login(String phone, String password) {
        app.setRemindedPrivacy(true);
        Activity login = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName("com.quanelin.android.health", LoginActivity.class.getName()));
        ((EditText) login.findViewById(R.id.edt_input_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_input_password)).setText(password);
        login.findViewById(R.id.btn_login_confirm).performClick();
        return login;
    }

    @Test
    public void freshInstallShowsWelcomeThenLogin() {
        launchSplash();
        Activity welcome = Screens.next(10);
        assertTrue(welcome instanceof WelcomeActivity);

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
        // The start button is used from the last page, so the pager is moved there first.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Screens.settle(0.2);
        welcome.findViewById(R.id.btn_start_use).performClick();
        assertTrue(Screens.next(2) instanceof LoginActivity);
    }

    @Test
    public void storedLoginOpensMain() throws Exception {
        // A real token from the server, saved as the stored login Splash reads.
        String[] account = Screens.serverLogin("13800000000", "123456");
        app.setWelcomed(false);
        app.setBasicInfo("0");
        app.setOauthLogin("0");
        app.saveLogin("13800000000", account[1]);

        launchSplash();
        assertTrue(Screens.next(10) instanceof MainActivity);
        assertEquals(account[0], app.getLoginId());
    }

    @Test
    public void rightPasswordOpensMainAndWrongOneStaysWithTheServersMessage() throws InterruptedException {
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        login("13800000000", "12345678");
        // Null means no screen started within the wait, so a wrong password keeps Login open.
        assertNull(Screens.await(3));
        assertEquals("登录失败,密码错误", ShadowToast.getTextOfLatestToast());

        login("13800000000", "123456");
        assertTrue(Screens.next(10) instanceof MainActivity);
        assertTrue(app.getLoginId().length() > 0);
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() throws InterruptedException {
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        login("", "123456");
        assertNull(Screens.await(2));
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // The login id stays empty, showing no login happened.
        assertEquals("", app.getLoginId());
    }

    @Test
    public void eachTabButtonOpensItsFragment() {
        login("13800000000", "123456");
        Activity main = Screens.next(10);
        // The arrays pair by index: the home button opens FindFragment and the discover button
        // HomePageFragment.
        int[] tabs = {R.id.btn_main_home, R.id.btn_main_plan, R.id.btn_main_record, R.id.btn_main_discover, R.id.btn_main_person};
        Class<?>[] fragments = {FindFragment.class, HealthPlanFragment.class, EveryDayFragment.class, HomePageFragment.class, PersonCenterFragment.class};
        // Going from the last tab back means the home tab is clicked after another tab has
        // replaced it.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            Screens.settle(0.5);
            List<Fragment> shown = Screens.shownFragments(main);
            // Exactly one fragment may be visible at a time.
            assertEquals(1, shown.size());
            assertEquals(fragments[i], shown.get(0).getClass());
        }
    }
}
