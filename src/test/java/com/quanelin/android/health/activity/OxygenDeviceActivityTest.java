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
        // Each test starts the health server itself, so the day's record is whatever this test has
        // uploaded; here it is nothing.
        Screens.startServer();
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(1.5); // the day's record loads
        main.findViewById(R.id.ky_home_list_item_oxygen_layout).performClick();
        Activity oxygen = Screens.next(5);
        assertTrue(oxygen instanceof OxygenDeviceActivity);
        // With no reading for the day, the card shows "--" in place of a SpO2 value.
        assertEquals("--", ((TextView) oxygen.findViewById(R.id.tv_oxygen_spo2)).getText().toString());

        oxygen.findViewById(R.id.btn_oxygen_chart).performClick();
        Activity graph = Screens.next(5);
        assertTrue(graph instanceof GraphActivity);
        Screens.settle(1);
        // The chart type constant doubles as the view id of the day chart's WebView.
        WebView day = graph.findViewById(ChartWebFragment.CHART_TYPE_OXYGEN_DAY);
        // The chart page comes from the health.server property's host and is tied to the logged-in
        // user by their login id.
        assertEquals(System.getProperty("health.server") + "/charts/bloodOxygenDay.html?userId="
                + KYunHealthApplication.getInstance().getLoginId(), shadowOf(day).getLastLoadedUrl());
    }

    @Test
    public void anOximetersReadingIsShownOnTheCardScreenAndInTheHistory() throws Exception {
        Screens.startServer();
        Activity main = Jobs.main("13800000000", "123456");
        // This posts to the server the way an oximeter would, before the record tab is opened, so
        // the day's record already holds the reading.
        okhttp3.FormBody reading = new okhttp3.FormBody.Builder().add("userId", KYunHealthApplication.getInstance().getLoginId())
                .add("spo2", "93").add("pr", "78").add("pi", "2.1").build();
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(com.quanelin.android.health.ApiConfig.API_BASE_URL
                + "/bloodOxygen/upload").post(reading).build()).execute().close(); // an oximeter's upload
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(1.5);
        main.findViewById(R.id.ky_home_list_item_oxygen_layout).performClick();
        Activity oxygen = Screens.next(5);
        assertEquals("93", ((TextView) oxygen.findViewById(R.id.tv_oxygen_spo2)).getText().toString());

        oxygen.findViewById(R.id.btn_oxygen_history).performClick();
        Activity history = Screens.next(5);
        Screens.settle(1.5);
        java.util.List<String> shown = Screens.texts(history);
        // 偏低 is the label the history puts on the 93 reading. The message lists every text on the
        // screen so a failure shows what was there.
        assertTrue(shown.toString(), shown.contains("93") && shown.contains("78") && shown.contains("2.1") && shown.contains("偏低"));
    }
}
