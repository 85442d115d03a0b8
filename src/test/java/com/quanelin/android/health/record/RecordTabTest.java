package com.quanelin.android.health.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.db.DataBaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import host.Screens;

/** The record tab: its cards show the user's latest records from the server; "+" chooses the cards shown. */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {

    /**
     * Nothing has been posted yet, so the tab starts with the placeholder text. Only the "again
     * get data" tap makes the posted records appear.
     */
    @Test
    public void cardsShowTheUsersLatestRecordsAgainOnRequest() throws Exception {
        Fragment tab = Records.recordTab();
        assertTrue(Screens.texts(tab.getActivity()).contains("未测"));
        Records.post("/bloodPressure/manual", "highPress", "128", "lowPress", "82", "pulse", "66");
        Records.post("/weight/manual", "weight", "70.5");
        Records.post("/uricAcid/manual", "uricAcid", "480");
        // The band upload supplies the 5000 steps and the heart rate of 72 that the loop expects.
        // The 450 minutes of sleep are posted but not checked.
        Records.bandDay();

        tab.getView().findViewById(R.id.ky_home_again_get_data_btn).performClick();
        // The tap starts requests to the server, so the screen is read only after settling.
        Screens.settle(2);
        List<String> shown = Screens.texts(tab.getActivity());
        for (String v : new String[]{"128", "82", "66", "70.5", "480", "5000", "72"}) {
            assertTrue(v + " in " + shown, shown.contains(v));
        }
        // Besides the screen, the refresh also fills the application's high pressure and today's
        // step row in the local database.
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        assertEquals("128", app.getHighPress());
        // The date key uses the same pattern and Locale.US as Records.bandDay, so both refer to
        // the same day.
        assertEquals(5000, DataBaseManager.getInstance().getCurrentTodaySteps(app.getLoginId(),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
    }

    /**
     * Only the two cards unchecked in the manager disappear. Temperature stays checked and stays
     * visible.
     */
    @Test
    public void plusChoosesTheCardsShown() throws Exception {
        Fragment tab = Records.recordTab();
        View waist = tab.getView().findViewById(R.id.ky_home_list_item_waist_layout);
        assertEquals(View.VISIBLE, waist.getVisibility());
        Activity manager = Records.tap(tab, R.id.actionbar_plus);
        ((CheckBox) manager.findViewById(R.id.cb_waistline)).setChecked(false);
        ((CheckBox) manager.findViewById(R.id.cb_pillow)).setChecked(false);
        manager.finish();
        tab.onResume(); // Main comes back to the front
        assertEquals(View.GONE, waist.getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.ky_home_list_item_pillow_layout).getVisibility());
        // Besides the pillow layout being GONE, none of its inner views may still be shown, and
        // its label text must be absent anywhere on screen.
        assertFalse(tab.getView().findViewById(R.id.tv_pillow).isShown());
        assertFalse(tab.getView().findViewById(R.id.ky_home_list_item_pillow_time).isShown());
        assertFalse(Screens.texts(tab.getActivity()).contains("枕头"));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ky_home_list_item_temperature_layout).getVisibility());
    }

    /**
     * The "item" preference holds one character per card. This nine-character value is written
     * directly, and the tab re-reads it on onResume.
     */
    @Test
    public void aNineCardSettingFromAnOlderVersionShowsTheLaterCards() throws Exception {
        Fragment tab = Records.recordTab();
        // commit writes synchronously, so the value is in place before onResume reads it.
        tab.getActivity().getSharedPreferences("EveryDay", Context.MODE_PRIVATE).edit().putString("item", "000000100").commit();
        tab.onResume();
        assertEquals(View.GONE, tab.getView().findViewById(R.id.ky_home_list_item_waist_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ky_home_list_item_pillow_layout).getVisibility());
    }
}
