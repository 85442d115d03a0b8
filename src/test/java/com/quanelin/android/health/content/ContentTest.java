package com.quanelin.android.health.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.DayilyRecommentActivity;
import com.quanelin.android.health.activity.HealthNewsActivity;
import com.quanelin.android.health.activity.MyCollectActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.view.loadmore.LoadMoreListLayout;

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

    /**
     * Returns null while the collected-article fragment is not attached; callers must open pager
     * page 1 first.
     */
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
        // A RecyclerView has no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition(0) returns null.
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
        // Header and footer rows are left out, so 0 means no collected article is left.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
    }

    /** The discovery tab's daily recommendation: its "more" opens the recommended news, which page; its heading opens today's article. */
    @Test
    public void recommendedNewsArePagedAndTodaysArticleOpens() throws Exception {
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_discover).performClick();
        Screens.settle(1);
        View home = Screens.shownFragments(main).get(0).getView();
        home.findViewById(R.id.tv_tuijian_more).performClick();
        Activity news = Screens.next(5);
        assertTrue(news instanceof HealthNewsActivity);
        Screens.closeHeaderAtOnce(news, R.id.ptr_frame_layout);
        Screens.settle(1.5);
        ListView list = (ListView) news.findViewById(R.id.lv_data);
        // getCount includes the load-more footer, so 2 here means two news rows.
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
        LoadMoreListLayout more = (LoadMoreListLayout) news.findViewById(R.id.load_more_list_view_container);
        // With first 0, visible 3 and total 3 (two rows plus the footer), the last row is in view,
        // which asks for page 2 once scrolling stops.
        more.onScroll(list, 0, 3, 3); // the user scrolls to the bottom: page 2 is empty
        more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.settle(1.5);
        // Page 2 added nothing, so the count stays at two.
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
        // Position 1 is the second news row.
        list.performItemClick(null, 1, 1);
        android.content.Intent page = Screens.await(2);
        assertEquals(WebTestItem_activity.class.getName(), page.getComponent().getClassName());
        assertEquals("血脂异常早知道", page.getStringExtra("title"));

        // The discovery fragment's view, taken before the news screen opened, is still used.
        home.findViewById(R.id.tv_tuijian_header).performClick();
        Activity daily = Screens.next(2);
        assertTrue(daily instanceof DayilyRecommentActivity);
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) daily.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/news/1.html"));
    }

    @Test
    public void newsThatFailToLoadShowTheNetworkMessage() throws Exception {
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_discover).performClick();
        Screens.settle(1);
        // Waits past the toast spacing before the request whose toast is checked.
        Thread.sleep(1600);
        // The outage starts after the discovery tab has loaded, so only the news request fails.
        server.HealthServer.outage(true);
        Screens.shownFragments(main).get(0).getView().findViewById(R.id.tv_tuijian_more).performClick();
        Activity news = Screens.next(5);
        Screens.closeHeaderAtOnce(news, R.id.ptr_frame_layout);
        assertEquals("网络请求失败", Jobs.toast(1.5));
        ListView list = (ListView) news.findViewById(R.id.lv_data);
        // A failed load leaves no news rows, only the footer.
        assertEquals(0, list.getCount() - list.getFooterViewsCount());
    }
}
