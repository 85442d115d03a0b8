package host;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.LoginActivity;
import com.quanelin.android.health.activity.MainActivity;
import com.quanelin.android.health.activity.SplashActivity;
import com.quanelin.android.health.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the replacement server, then SplashActivity as the launcher starts it, following the
 * screens it opens (Welcome, Login, Main and its five tabs) and printing each screen's name and visible texts.
 * Account: -Dphone=... -Dpassword=... (a data.json account by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    private static final int[] TABS = {R.id.btn_main_home, R.id.btn_main_plan, R.id.btn_main_record,
            R.id.btn_main_discover, R.id.btn_main_person};

    @Test
    public void start() throws Exception {
        System.out.println("server: http://127.0.0.1:" + Screens.startServer());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.quanelin.android.health", SplashActivity.class.getName());
        Activity screen = Screens.launch(launcher);
        // At most ten screens are followed. The walk also stops when no new screen starts within
        // 12 s.
        for (int step = 0; screen != null && step < 10; step++) {
            print(screen);
            if (screen instanceof WelcomeActivity) {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
                // The start button sits on the last welcome page, so the pager jumps there before
                // the click.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                Screens.settle(0.2);
                System.out.println("  > 开始使用");
                screen.findViewById(R.id.btn_start_use).performClick();
            } else if (screen instanceof LoginActivity) {
                // The password default must match this phone's account in data.json.
                String phone = System.getProperty("phone", "13800000000");
                ((EditText) screen.findViewById(R.id.edt_input_username)).setText(phone);
                ((EditText) screen.findViewById(R.id.edt_input_password)).setText(System.getProperty("password", "123456"));
                System.out.println("  > login " + phone);
                screen.findViewById(R.id.btn_login_confirm).performClick();
            } else if (screen instanceof MainActivity) {
                for (int tab : TABS) {
                    System.out.println("  > tab " + screen.getResources().getResourceEntryName(tab));
                    screen.findViewById(tab).performClick();
                    // One second per tab lets its requests come back before its texts are printed.
                    Screens.settle(1);
                    print(screen);
                }
                // Main is the last stop, so "(no further screen)" is printed only when the walk
                // ends early.
                return;
            }
            screen = Screens.next(12);
        }
        System.out.println("(no further screen)");
    }

    private static void print(Activity screen) {
        StringBuilder name = new StringBuilder(screen.getClass().getSimpleName());
        for (Fragment f : Screens.shownFragments(screen)) {
            name.append(" / ").append(f.getClass().getSimpleName());
        }
        System.out.println("== " + name);
        for (String text : Screens.texts(screen)) {
            // Newlines are flattened so each text prints on one line.
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
