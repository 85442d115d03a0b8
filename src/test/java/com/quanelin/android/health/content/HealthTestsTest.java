package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.CHQActivity;
import com.quanelin.android.health.activity.HealthTestActivity;
import com.quanelin.android.health.activity.HealthTestItemActivity;
import com.quanelin.android.health.activity.KYHealthThirdReportActivity;
import com.quanelin.android.health.activity.RiskEvaluateItemActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Jobs;
import host.Screens;
import server.HealthServer;

/** My health assessment (person tab): the basic questionnaire, risk evaluations, mental tests; my health reports. */
@RunWith(RobolectricTestRunner.class)
public class HealthTestsTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    /**
     * Every assessment test starts here: the person tab, then its questionnaire row. The screen
     * this returns is the hub whose rows the tests tap.
     */
    private static Activity assessment() throws Exception {
        return Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_questionnaire);
    }

    @Test
    public void questionnaireAnswersGiveTheRiskAndPointsOnce() throws Exception {
        Activity chq = Jobs.tap(assessment(), R.id.rlayout_health_psqs_base);
        assertTrue(chq instanceof CHQActivity);
        // Systolic 150 with smoking ticked must give "中风险" and the two tips in this order, blood
        // pressure first.
        Jobs.type(chq, R.id.et_chq_sbp, "150");
        Jobs.type(chq, R.id.et_chq_dbp, "85");
        ((CheckBox) chq.findViewById(R.id.cb_chq_smoking)).setChecked(true);
        chq.findViewById(R.id.btn_chq_submit).performClick();
        Screens.settle(1);
        assertEquals("中风险", Jobs.text(chq, R.id.tv_chq_result));
        assertEquals("血压偏高、吸烟", Jobs.text(chq, R.id.tv_chq_tips));
        // The first submit of the day opens the points dialog, and it must show 5. It is kept so
        // the second submit can be checked against it.
        android.app.Dialog points = ShadowAlertDialog.getLatestDialog();
        assertEquals("5", Jobs.text(points.getWindow().getDecorView(), R.id.tv_point_dialog_num));

        // Only the systolic value and the smoking box change, so diastolic 85 stays in the second
        // answer. That answer must come out "低风险".
        Jobs.type(chq, R.id.et_chq_sbp, "120");
        ((CheckBox) chq.findViewById(R.id.cb_chq_smoking)).setChecked(false);
        chq.findViewById(R.id.btn_chq_submit).performClick();
        Screens.settle(1);
        assertEquals("低风险", Jobs.text(chq, R.id.tv_chq_result));
        // This compares identity, not content. A second points dialog would be a new object and
        // fail here, even with the same number.
        assertTrue(points == ShadowAlertDialog.getLatestDialog()); // points once a day
    }

    @Test
    public void mentalTestsAndHealthReportsAreListed() throws Exception {
        Activity tests = Jobs.tap(assessment(), R.id.rlayout_health_mental_health);
        Screens.settle(1);
        ListView list = (ListView) tests.findViewById(R.id.lv_test_item);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second of the two mental tests, so the page it opens is titled "抑郁自评".
        list.performItemClick(null, 1, 1);
        assertEquals("抑郁自评", Screens.await(2).getStringExtra("title"));

        // Reports are opened from their own person-tab row. The server holds one year group with a
        // single report in it.
        Activity reports = Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_health_record);
        Screens.settle(1);
        android.widget.ExpandableListView years = (android.widget.ExpandableListView) reports.findViewById(R.id.listview_glycosylated_hemoglobin);
        assertEquals(1, years.getExpandableListAdapter().getGroupCount());
        assertEquals(1, years.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void riskEvaluationOpensItsPage() throws Exception {
        Activity risks = Jobs.tap(assessment(), R.id.rlayout_health_disease_risk);
        assertTrue(risks instanceof RiskEvaluateItemActivity);
        Screens.settle(1);
        ListView list = (ListView) risks.findViewById(R.id.lv_risk_evaluate);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent page = Screens.await(2);
        assertEquals(WebTestItem_activity.class.getName(), page.getComponent().getClassName());
        assertEquals("糖尿病风险评估", page.getStringExtra("title"));
        // Only the end of the URL is checked, so the page path must stay
        // "/survey/evaluations/1.html" whatever the base address is.
        assertTrue(page.getStringExtra("url").endsWith("/survey/evaluations/1.html"));
    }

    @Test
    public void thirdPartyQuestionnaireOpensItsPage() throws Exception {
        Activity third = Jobs.tap(assessment(), R.id.rlayout_health_psqs_third);
        assertTrue(third instanceof KYHealthThirdReportActivity);
        Screens.settle(1);
        ListView list = (ListView) third.findViewById(R.id.kyun_health_more_list_view);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, so it shows the adapter's data without
        // waiting for the list to lay out.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("睡眠质量问卷", Jobs.text(row, R.id.tv_third_report_item_title));
        assertEquals(android.view.View.GONE, row.findViewById(R.id.imgView_third_report_item_state).getVisibility()); // hasDone "1"
        list.performItemClick(null, 0, 0);
        Intent page = Screens.await(2);
        assertEquals(WebTestItem_activity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/survey/psqi.html"));
    }

    @Test
    public void thirdPartyListThatFailsShowsTheServerMessage() throws Exception {
        Activity assessment = assessment();
        // Real time passes before the next tap. Keep this pause between opening the hub and
        // tapping one of its rows.
        Thread.sleep(1600);
        // The outage starts before the tap, so the third-party list request fails. The list must
        // then stay empty and the server's message be toasted.
        HealthServer.outage(true);
        Activity third = Jobs.tap(assessment, R.id.rlayout_health_psqs_third);
        assertEquals("服务器返回错误", Jobs.toast(1));
        assertEquals(0, ((ListView) third.findViewById(R.id.kyun_health_more_list_view)).getAdapter().getCount());
    }

    @Test
    public void healthTestHubListsTestsAndOpensThem() throws Exception {
        Activity hub = Jobs.open(R.id.btn_main_discover, R.id.ll_more);
        assertTrue(hub instanceof HealthTestActivity);
        Screens.settle(1);
        ListView evaluations = (ListView) hub.findViewById(R.id.lv_evaluation);
        ListView mental = (ListView) hub.findViewById(R.id.lv_health_test);
        assertEquals(1, evaluations.getAdapter().getCount());
        assertEquals(2, mental.getAdapter().getCount());
        mental.performItemClick(null, 0, 0);
        Intent page = Screens.await(2);
        assertEquals(WebTestItem_activity.class.getName(), page.getComponent().getClassName());
        assertEquals("焦虑自评", page.getStringExtra("title"));
        evaluations.performItemClick(null, 0, 0);
        assertEquals("糖尿病风险评估", Screens.await(2).getStringExtra("title"));
        hub.findViewById(R.id.rl_test_three).performClick();
        page = Screens.await(2);
        assertEquals("com.quanelin.android.health.view.KYHealthWebViewForArchiveActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/survey/tizhi.html"));
        assertTrue(Jobs.tap(hub, R.id.rl_test_one) instanceof RiskEvaluateItemActivity);
        assertTrue(Jobs.tap(hub, R.id.ll_more2) instanceof HealthTestItemActivity);
    }

    @Test
    public void healthTestHubShowsTheNetworkMessageWhenTheRequestFails() throws Exception {
        // Logs in afresh because the hub is reached from the discover tab's fragment. This test
        // needs the main screen itself, not an opened activity.
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_discover).performClick();
        Screens.settle(1);
        Thread.sleep(1600);
        HealthServer.outage(true);
        // The first shown fragment is the discover tab just switched to.
        Screens.shownFragments(main).get(0).getView().findViewById(R.id.ll_more).performClick();
        Activity hub = Screens.next(5);
        assertEquals("网络连接失败，请稍后再试", Jobs.toast(1));
        assertEquals(0, ((ListView) hub.findViewById(R.id.lv_health_test)).getAdapter().getCount());
        // Switches the server back on once the failure has been checked.
        HealthServer.outage(false);
    }
}
