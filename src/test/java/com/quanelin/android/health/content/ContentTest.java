package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.MyCollectActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Jobs;
import host.Screens;

/** Discovery (first tab): a news article opened from the feed is collected, listed in my collection and deleted there. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
    }

    private static ListView visibleList(Activity collect) {
        for (android.support.v4.app.Fragment f : ((MyCollectActivity) collect).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.quanelin.android.health.fragment.CollectedArticleFragment) {
                return (ListView) f.getView().findViewById(R.id.lv_data);
            }
        }
        return null;
    }

    @Test
    public void feedArticleIsCollectedListedAndDeleted() throws Exception {
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_home).performClick();
        Screens.settle(2);
        RecyclerView feed = (RecyclerView) Screens.shownFragments(main).get(0).getView().findViewById(R.id.recycler_view);
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 800); // the next frame's layout
        String title = Jobs.text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.tv_tuijian_title);
        feed.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity page = Screens.next(2);
        assertTrue(page instanceof WebTestItem_activity);
        Screens.settle(1);
        page.findViewById(R.id.actionbar_plus_two).performClick();
        Screens.settle(1);

        main.findViewById(R.id.btn_main_person).performClick();
        Screens.settle(0.5);
        Activity collect = Jobs.tap(main, R.id.llayout_person_center_collect);
        ((ViewPager) collect.findViewById(R.id.view_pager_my_collect)).setCurrentItem(1);
        Screens.settle(1.5);
        ListView list = visibleList(collect);
        assertEquals(title, Jobs.text(list.getAdapter().getView(0, null, list), R.id.tv_tuijian_title));

        collect.findViewById(R.id.tv_my_collect_edit).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Screens.settle(1.5);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
    }
}
