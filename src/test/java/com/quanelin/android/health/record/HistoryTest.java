package com.quanelin.android.health.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.view.loadmore.LoadMoreListLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Screens;
import server.HealthServer;

/** The band's day on the sport, sleep and heart-rate screens and in their histories; a history pages and deletes. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The band's day is posted after login and before the tab is built, so the tab loads that day.
     */
    private static Fragment bandDayTab() throws Exception {
        Activity main = Records.login();
        Records.bandDay();
        return Records.recordTab(main);
    }

    private static List<String> opened(Activity screen, int link) {
        Activity next = Records.tap(screen, link);
        Screens.settle(1.5);
        return Screens.texts(next);
    }

    @Test
    public void sport() throws Exception {
        Activity sport = Records.tap(bandDayTab(), R.id.ky_home_list_item_sports_content_layout);
        List<String> shown = Screens.texts(sport);
        // 62% is 5000 steps of the 8000-step goal: 62.5%, cut to a whole number.
        assertTrue(shown.toString(), shown.contains("完成度：62%") && shown.contains("5000") && shown.contains("3.5"));
        List<String> listed = opened(sport, R.id.layout_sport_history_record);
        assertTrue(listed.toString(), listed.contains("5000") && listed.contains("3500") && listed.contains("62%"));
    }

    @Test
    public void sleep() throws Exception {
        Activity sleep = Records.tap(bandDayTab(), R.id.ky_home_list_item_sleep_layout);
        // 93% is 7 h 30 min of the 8 h sleep goal: 450 / 480 = 93.75%, cut to a whole number.
        assertTrue(Screens.texts(sleep).contains("完成度：93%"));
        List<String> listed = opened(sleep, R.id.layout_sleep_history_record);
        assertTrue(listed.toString(), listed.contains("07") && listed.contains("30") && listed.contains("93%"));
    }

    @Test
    public void heartRate() throws Exception {
        Activity heart = Records.tap(bandDayTab(), R.id.ky_home_list_item_heart_rate_layout);
        WebView chart = heart.findViewById(R.id.heart_rate_web_view);
        assertTrue(shadowOf(chart).getLastLoadedUrl(), shadowOf(chart).getLastLoadedUrl()
                .endsWith("/charts/heartRateLite.html?userId=" + KYunHealthApplication.getInstance().getLoginId()));
        assertTrue(opened(heart, R.id.rl_left_bottom).contains("72"));
    }

    @Test
    public void ecgRecordOpensFromItsHistory() throws Exception {
        Activity main = Records.login();
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("userId", KYunHealthApplication.getInstance().getLoginId()).addFormDataPart("heartRate", "76")
                .addFormDataPart("result", "窦性心律").addFormDataPart("ecgFile", "2.ECG", okhttp3.RequestBody.create(null, new byte[64])).build();
        // Posts straight to the API with OkHttp, outside the app. close() releases the response.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(com.quanelin.android.health.ApiConfig.API_BASE_URL + "/ecg/upload")
                .post(body).build()).execute().close(); // a recording uploaded from the ECG recorder
        Activity history = Records.tap(Records.tap(Records.recordTab(main), R.id.ky_home_list_item_ecg_layout), R.id.rl_left_bottom);
        Screens.settle(1.5);
        assertTrue(Screens.texts(history).contains("76"));
        history.findViewById(R.id.tv_conclusion).performClick(); // 点击查看: the recording is fetched and shown
        // The screen started by the tap must carry the uploaded result in its "result" extra.
        assertEquals("窦性心律", Screens.await(5).getStringExtra("result"));
    }

    /**
     * Counts the rows under all groups; group headers are not counted.
     */
    private static int rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int n = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            n += adapter.getChildrenCount(g);
        }
        return n;
    }

    @Test
    public void historyPagesAtTheBottomAndDeletesOnConfirm() throws Exception {
        Activity main = Records.login();
        // 21 records, valued 60 to 80, are one more than the first page holds, so a second page is
        // needed.
        for (int i = 0; i < 21; i++) {
            Records.post("/waistline/manual", "waistline", String.valueOf(60 + i));
        }
        Activity history = Records.tap(Records.tap(Records.recordTab(main), R.id.ky_home_list_item_waist_layout), R.id.history_weight);
        Screens.settle(1.5);
        ExpandableListView list = history.findViewById(R.id.listview_glycosylated_hemoglobin);
        // Only the first page of 20 is loaded before scrolling.
        assertEquals(20, rows(list));
        LoadMoreListLayout more = history.findViewById(R.id.load_more_list_view_container);
        // First visible 15 plus 6 visible reaches the total of 21, which is the bottom of the
        // list.
        more.onScroll(list, 15, 6, 21); // the user scrolls to the bottom
        // The next page is asked for only once scrolling stops at the bottom.
        more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.settle(1.5);
        assertEquals(21, rows(list));

        Thread.sleep(1600); // ToastUtil shows at most one toast each 1.5 s
        View delete = history.findViewById(R.id.btn_delete);
        // The value of the row being deleted, read so the stored history can be checked for it
        // afterwards.
        String value = ((TextView) ((View) delete.getParent()).findViewById(R.id.tv_value)).getText().toString();
        delete.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Screens.settle(1.5);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(20, rows(list));
        // Both pages are read, because before the deletion the 21 records spanned two pages.
        String stored = Records.post("/waistline/history", "pageNo", "1") + Records.post("/waistline/history", "pageNo", "2");
        assertFalse(stored, stored.contains("\"waistline\":\"" + value + "\""));
        // Counts occurrences of the key: n occurrences split the text into n + 1 pieces.
        assertEquals(20, stored.split("\"waistline\"").length - 1);
    }

    @Test
    public void failedLoadShowsTheNetworkMessage() throws Exception {
        Activity waist = Records.tap(Records.recordTab(), R.id.ky_home_list_item_waist_layout);
        // The server is stopped only after the waist screen is open, so just the history load
        // fails.
        HealthServer.stop();
        Thread.sleep(1600);
        List<String> listed = opened(waist, R.id.history_weight);
        // Restarted before asserting, so a failed assertion does not leave later tests without a
        // server.
        HealthServer.start(Records.port);
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        // No waist rows may be shown after a failed load.
        assertFalse(listed.toString(), listed.contains("腰围记录"));
    }
}
