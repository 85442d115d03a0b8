package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.CHQActivity;
import com.quanelin.android.health.activity.RiskEvaluateItemActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Jobs;
import host.Screens;

/** My health assessment (person tab): the basic questionnaire, risk evaluations, mental tests, third-party reports; the health reports. */
@RunWith(RobolectricTestRunner.class)
public class HealthTestsTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    private static Activity assessment() throws Exception {
        return Jobs.open(R.id.btn_main_person, R.id.rlayout_person_center_my_questionnaire);
    }

    @Test
    public void questionnaireAnswersGiveTheRiskAndPointsOnce() throws Exception {
        Activity chq = Jobs.tap(assessment(), R.id.rlayout_health_psqs_base);
        assertTrue(chq instanceof CHQActivity);
        Jobs.type(chq, R.id.et_chq_sbp, "150");
        Jobs.type(chq, R.id.et_chq_dbp, "85");
        ((CheckBox) chq.findViewById(R.id.cb_chq_smoking)).setChecked(true);
        chq.findViewById(R.id.btn_chq_submit).performClick();
        Screens.settle(1);
        assertEquals("中风险", Jobs.text(chq, R.id.tv_chq_result));
        assertEquals("血压偏高、吸烟", Jobs.text(chq, R.id.tv_chq_tips));
        android.app.Dialog points = ShadowAlertDialog.getLatestDialog();
        assertEquals("5", Jobs.text(points.getWindow().getDecorView(), R.id.tv_point_dialog_num));

        Jobs.type(chq, R.id.et_chq_sbp, "120");
        ((CheckBox) chq.findViewById(R.id.cb_chq_smoking)).setChecked(false);
        chq.findViewById(R.id.btn_chq_submit).performClick();
        Screens.settle(1);
        assertEquals("低风险", Jobs.text(chq, R.id.tv_chq_result));
        assertTrue(points == ShadowAlertDialog.getLatestDialog()); // points once a day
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
        assertTrue(page.getStringExtra("url").endsWith("/survey/evaluations/1.html"));
    }
}
