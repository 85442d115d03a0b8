package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.quanelin.android.health.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Jobs;
import host.Screens;
import server.HealthServer;

/** My medical records and my follow-up records (person tab): listed from the server, a tap opens the record's page. */
@RunWith(RobolectricTestRunner.class)
public class CaseRecordsTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    @Test
    public void medicalRecordsAreListedAndOpenTheirPage() throws Exception {
        Activity records = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_mediacal_record);
        Screens.settle(1);
        ListView list = (ListView) records.findViewById(R.id.listview_case);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("心内科", Jobs.text(list.getAdapter().getView(0, null, list), R.id.tv_case_title));
        assertEquals(View.GONE, records.findViewById(R.id.ll_empty).getVisibility());
        // Position 0 is the first and only record row; the list has no header row.
        list.performItemClick(null, 0, 0);
        Intent page = Screens.await(2);
        assertEquals("我的病历病程", page.getStringExtra("useSelfTitle"));
        assertTrue(page.getStringExtra("url").endsWith("/pages/case/A1001.html"));
        assertTrue(Screens.fetch(page.getStringExtra("url")).matches("200 .*心内科.*A1001.*"));
        // The "name" extra carries the login name when the account has no real name.
        assertEquals(com.quanelin.android.health.KYunHealthApplication.getInstance().getLoginName(), page.getStringExtra("name")); // no real name given

        // the records are the first account's own: the second account's list is empty
        Jobs.basicInfo("13900000000", "654321");
        // A second account signs in, so a fresh main screen shows that account's person tab.
        Activity main = Jobs.main("13900000000", "654321");
        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.5);
        Activity none = Jobs.tap(main, R.id.rlayout_person_center_my_mediacal_record);
        Screens.settle(1);
        assertEquals(0, ((ListView) none.findViewById(R.id.listview_case)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void followUpRecordsAreListedByYearAndOpenTheirPage() throws Exception {
        Activity records = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_followup_record);
        Screens.settle(1);
        ExpandableListView years = (ExpandableListView) records.findViewById(R.id.listview_follow_up_records);
        assertEquals(1, years.getExpandableListAdapter().getGroupCount());
        years.expandGroup(0);
        // After expandGroup(0), flat position 0 is the year's header row, so position 1 is the
        // first record under it.
        years.performItemClick(null, 1, 0);
        Intent page = Screens.await(2);
        assertEquals("高血压随访", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/pages/followup/1.html"));
    }

    @Test
    public void aFailedListSaysSo() throws Exception {
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.5);
        // Waits past the 1.5 s toast spacing so the failure toast is not swallowed.
        Thread.sleep(1600);
        // The outage starts only after the person tab has loaded, so only the records request
        // fails.
        HealthServer.outage(true);
        Screens.shownFragments(main).get(0).getView().findViewById(R.id.rlayout_person_center_my_mediacal_record).performClick();
        Screens.next(5);
        assertEquals("网络请求失败", Jobs.toast(1));
    }
}
