package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.AddHealthPlanActivity;
import com.quanelin.android.health.activity.HealthPlanDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Jobs;
import host.Screens;

/** Health plans (plan tab): add a plan, see it in my plans, finish today's task for points, quit it. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    private static View row(Activity a, int position) {
        // The 1 s settle lets the list reload first. The row is then built fresh from the adapter,
        // so it shows current data rather than the old on-screen view.
        Screens.settle(1);
        ListView list = (ListView) a.findViewById(R.id.listview_health_plan);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addedPlanIsFinishedForPointsAndQuit() throws Exception {
        Activity add = Jobs.open(R.id.btn_main_plan, R.id.fab_health_plan_to_add);
        assertTrue(add instanceof AddHealthPlanActivity);
        Thread.sleep(1600);
        // Adds the first plan. Its row then shows the "added" label instead.
        row(add, 0).findViewById(R.id.tv_health_plan_item_add).performClick();
        assertEquals("添加成功", Jobs.toast(1));
        assertEquals(View.VISIBLE, row(add, 0).findViewById(R.id.tv_health_plan_item_added).getVisibility());

        // Logs in to reach the plan tab's fragment. Its first row is the plan just added.
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_plan).performClick();
        Screens.settle(1);
        ListView mine = (ListView) Screens.shownFragments(main).get(0).getView().findViewById(R.id.listview_health_plan);
        mine.performItemClick(null, 0, 0);
        Activity detail = Screens.next(2);
        assertTrue(detail instanceof HealthPlanDetailActivity);
        detail.findViewById(R.id.btn_health_plan_detail_confirm).performClick();
        Screens.settle(1);
        assertEquals("已完成", Jobs.text(detail, R.id.btn_health_plan_detail_confirm));
        // Finishing today's task awards 2 points.
        assertEquals("2", Jobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_point_dialog_num));

        // Tapping "added" asks to quit the plan. Confirming brings back the "add" label.
        row(add, 0).findViewById(R.id.tv_health_plan_item_added).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        assertEquals(View.VISIBLE, row(add, 0).findViewById(R.id.tv_health_plan_item_add).getVisibility());
    }
}
