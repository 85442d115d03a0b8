package com.quanelin.android.health.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ChartPagerAdapter;
import com.quanelin.android.health.fragment.ChartWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Screens;

/** Each statistics link opens its charts: web pages of the chart server for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /** The pages the screen's web views were asked to load. */
    private static List<String> pages(View view, List<String> out) {
        // Only web views that were asked to load something are counted; the rest are skipped so
        // the list holds real page addresses.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            out.add(shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Walks the whole view tree depth-first, so pages inside fragments and pagers are found
        // too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> pages(Activity screen) {
        // Gives the screen time to create its web views and start their loads before the tree is
        // read.
        Screens.settle(0.5);
        return pages(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    private static String chart(String page) {
        // Example: page "waistlineDay" gives
        // <health.server>/charts/waistlineDay.html?userId=<login id>; userId is always the last
        // parameter.
        return System.getProperty("health.server") + "/charts/" + page + ".html?userId=" + KYunHealthApplication.getInstance().getLoginId();
    }

    @Test
    public void statisticsOfTheEntryScreensChartTheirMeasurement() throws Exception {
        Fragment tab = Records.recordTab();
        // Each row is the record-tab card, the link on the opened screen, and the chart page
        // prefix; the Day and Week pages must both load.
        Object[][] links = {{R.id.ky_home_list_item_waist_layout, R.id.data_line_weight, "waistline"},
                {R.id.ky_home_list_item_temperature_layout, R.id.data_line_weight, "temperature"},
                {R.id.ky_home_list_item_cruorin_layout, R.id.rl_right, "hbA1c"}};
        for (Object[] link : links) {
            // The cells are read back as Integer because the table is Object[][].
            List<String> loaded = pages(Records.tap(Records.tap(tab, (Integer) link[0]), (Integer) link[1]));
            assertTrue(loaded.toString(), loaded.contains(chart(link[2] + "Day")) && loaded.contains(chart(link[2] + "Week")));
        }
        // The weight count screen is reached through the weight card's entry screen and its chart
        // link.
        Activity count = Records.tap(Records.tap(Records.tap(tab, R.id.ky_home_list_item_weight_content_layout), R.id.weight_write_data), R.id.data_line_weight);
        List<String> loaded = pages(Records.tap(count, R.id.ky_archive_water_layout));
        assertTrue(loaded.toString(), loaded.contains(chart("weightDay4")));
    }

    @Test
    public void sleepAndHeartRateCharts() throws Exception {
        Activity main = Records.login();
        Records.bandDay();
        Fragment tab = Records.recordTab(main);
        Activity sleep = Records.tap(Records.tap(tab, R.id.ky_home_list_item_sleep_layout), R.id.layout_sleep_data_statistics);
        assertTrue(pages(sleep).contains(chart("sleepDay")));
        sleep.findViewById(R.id.rb_graph_sleep_pulse).performClick();
        assertTrue(pages(sleep).contains(chart("sleepHeartRate")));
        Activity heart = Records.tap(Records.tap(tab, R.id.ky_home_list_item_heart_rate_layout), R.id.ll_two_two);
        assertTrue(pages(heart).contains(chart("heartRate")));
        // the page holds the user's stored record, and no other user has one
        assertTrue(Screens.fetch(chart("heartRate")).matches("200 .*<td>72</td>.*"));
        // Every character from "userId=" onward is replaced, which works only because userId is
        // the last parameter.
        assertTrue(Screens.fetch(chart("heartRate").replaceAll("userId=.*", "userId=0")).startsWith("404"));
    }

    @Test
    public void aChartThatFailsToLoadShowsTheErrorAndOkClosesTheScreen() throws Exception {
        Activity graph = Records.tap(Records.tap(Records.recordTab(), R.id.ky_home_list_item_waist_layout), R.id.data_line_weight);
        Screens.settle(0.5);
        WebView day = graph.findViewById(ChartWebFragment.CHART_TYPE_GROUPS[ChartPagerAdapter.WAISTLINE_TYPE][0]);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, the code that goes with ERR_NAME_NOT_RESOLVED;
        // the failed URL is the page this view last loaded.
        shadowOf(day).getWebViewClient().onReceivedError(day, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(day).getLastLoadedUrl());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("ERROR", shadowOf(error).getTitle().toString());
        ((android.app.AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(0.2);
        // OK on the error dialog must finish the chart screen, not just close the dialog.
        assertTrue(graph.isFinishing());
    }

}
