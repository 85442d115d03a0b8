package com.quanelin.android.health.view.loadmore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelin.android.health.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListLayoutTest {
    private LoadMoreListLayout container;
    private ListView listView;
    private LoadMoreFooterView footer;
    private int pagesRequested;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new LoadMoreListLayout(activity);
        listView = new ListView(activity);
        container.addView(listView);
        container.onFinishInflate(); // as the layout inflater does
        container.useDefaultFooter();
        // Twenty rows. Once the footer is added, the list's adapter is wrapped and the footer is
        // its last item.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(20, "row")));
        container.setLoadMoreHandler(c -> pagesRequested++);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
        footer = (LoadMoreFooterView) adapter.getView(adapter.getCount() - 1, null, listView);
    }

    private void scrollToBottom() {
        // 12 + 9 = 21 equals the 20 rows plus the footer, so the last item is visible when
        // scrolling stops.
        container.onScroll(listView, 12, 9, 21);
        container.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void reachingTheBottomAsksForOneNextPageAtATime() {
        // The second scroll comes before loadMoreFinish, so it does not ask for another page.
        scrollToBottom();
        scrollToBottom();
        assertEquals(1, pagesRequested);

        // With true as the second argument, more pages follow, so the next bottom reach asks
        // again.
        container.loadMoreFinish(false, true);
        scrollToBottom();
        assertEquals(2, pagesRequested);
    }

    @Test
    public void afterAnErrorOnlyTheFooterRetriesAndTheLastPageStopsPaging() {
        scrollToBottom();
        // After an error, reaching the bottom does not ask again. Only a footer click retries.
        container.loadMoreError(0, "加载失败，请点击重试！");
        scrollToBottom();
        assertEquals(1, pagesRequested);

        footer.performClick();
        assertEquals(2, pagesRequested);

        // With false as the second argument, neither scrolling nor the footer asks again, and the
        // footer shows the end text.
        container.loadMoreFinish(false, false);
        scrollToBottom();
        footer.performClick();
        assertEquals(2, pagesRequested);
        TextView text = (TextView) footer.findViewById(R.id.cube_views_load_more_default_footer_text_view);
        assertEquals("没有更多了", text.getText().toString());
    }
}
