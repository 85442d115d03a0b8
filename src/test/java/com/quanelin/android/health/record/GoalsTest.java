package com.quanelin.android.health.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Screens;

/** The run and sleep goals, set from the band screens' settings, are kept by the server and shown on the record tab. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

    private static Activity goals(Fragment tab, int card) {
        // The card opens its band screen, whose second action-bar button opens the binding screen
        // with the goal setting.
        Activity binding = Records.tap(Records.tap(tab, card), R.id.actionbar_plus_two);
        return Records.tap(binding, R.id.ky_binding_device_setting_goal_layout);
    }

    @Test
    public void runGoal() throws Exception {
        Fragment tab = Records.recordTab();
        Activity goals = goals(tab, R.id.ky_home_list_item_sports_content_layout);
        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        ((EditText) goals.findViewById(R.id.ky_sports_enter_run_goal_edit)).setText("10000");
        goals.findViewById(R.id.ky_run_enter_submit_btn).performClick();
        Screens.settle(1.5);
        assertEquals("录入成功", ShadowToast.getTextOfLatestToast());
        // The saved goal is kept by the app as the typed string.
        assertEquals("10000", KYunHealthApplication.getInstance().getGoalRun());
        // Reloads the tab from the server, so the new goal shown there comes from the stored
        // value.
        tab.getView().findViewById(R.id.ky_home_again_get_data_btn).performClick();
        Screens.settle(1.5);
        assertTrue(Screens.texts(tab.getActivity()).contains("10000"));
    }

    @Test
    public void emptyRunGoalIsRefused() throws Exception {
        Activity goals = goals(Records.recordTab(), R.id.ky_home_list_item_sports_content_layout);
        Thread.sleep(1600);
        ((EditText) goals.findViewById(R.id.ky_sports_enter_run_goal_edit)).setText("");
        goals.findViewById(R.id.ky_run_enter_submit_btn).performClick();
        Screens.settle(1);
        assertEquals("请输入目标步数！", ShadowToast.getTextOfLatestToast());
        // A refused entry leaves the earlier goal of 8000 in place.
        assertEquals("8000", KYunHealthApplication.getInstance().getGoalRun());
    }

    /**
     * Collects wheels in layout order, so the first one found is hours and the second is minutes.
     */
    private static void wheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) out.add((WheelView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) wheels(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Returns the first TextView in depth-first order whose text equals the given text, or null if
     * none does.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = text(((ViewGroup) view).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void sleepGoalIsTheSleepGoal() throws Exception {
        Activity goals = goals(Records.recordTab(), R.id.ky_home_list_item_sleep_layout);
        ((TabLayout) goals.findViewById(R.id.tab_layout_goal)).getTabAt(1).select();
        Screens.settle(0.5);
        TextView time = goals.findViewById(R.id.ky_sleep_enter_sleep_time_edit);
        assertEquals("08时00分", time.getText().toString());
        goals.findViewById(R.id.ky_sleep_enter_sleep_time_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<WheelView> hourMinute = new ArrayList<>();
        wheels(picker.getWindow().getDecorView(), hourMinute);
        hourMinute.get(0).setCurrentItem(7); // the user turns the wheels to 7 h 30 min
        hourMinute.get(1).setCurrentItem(30);
        text(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals("07时30分", time.getText().toString());
        goals.findViewById(R.id.ky_sleep_enter_submit_btn).performClick();
        Screens.settle(1.5);
        // The sleep goal is kept in minutes: 7 × 60 + 30 = 450.
        assertEquals("450", KYunHealthApplication.getInstance().getGoalSleep());
        // Saving the sleep goal must leave the run goal at its earlier 8000.
        assertEquals("8000", KYunHealthApplication.getInstance().getGoalRun());
        String day = Records.post("/everyDay/" + KYunHealthApplication.getInstance().getLoginId());
        // The day record read back from the server must carry the new goal, not just the app's
        // copy.
        assertTrue(day, day.contains("\"sleepGoal\":450"));
    }
}
