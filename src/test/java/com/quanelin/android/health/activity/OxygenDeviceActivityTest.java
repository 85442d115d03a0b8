package com.quanelin.android.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.fragment.ChartWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Jobs;
import host.Screens;

/** The oxygen card of the record tab: the day's readings (none yet) and the oxygen statistics. */
@RunWith(RobolectricTestRunner.class)
public class OxygenDeviceActivityTest {

    @Test
    public void oxygenScreenShowsNoReadingYetAndOpensTheOxygenChart() throws Exception {
        Screens.startServer();
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(1.5); // the day's record loads
        main.findViewById(R.id.ky_home_list_item_oxygen_layout).performClick();
        Activity oxygen = Screens.next(5);
        assertTrue(oxygen instanceof OxygenDeviceActivity);
        assertEquals("--", ((TextView) oxygen.findViewById(R.id.tv_oxygen_spo2)).getText().toString());

        oxygen.findViewById(R.id.btn_oxygen_chart).performClick();
        Activity graph = Screens.next(5);
        assertTrue(graph instanceof GraphActivity);
        Screens.settle(1);
        WebView day = graph.findViewById(ChartWebFragment.CHART_TYPE_OXYGEN_DAY);
        assertEquals(System.getProperty("health.server") + "/charts/bloodOxygenDay.html?userId="
                + KYunHealthApplication.getInstance().getLoginId(), shadowOf(day).getLastLoadedUrl());
    }
}
