package com.quanelin.android.health.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Load-more layout whose first child must be a ListView (an ExpandableListView too); footers are
 * added to and removed from that list.
 */
public class LoadMoreListLayout extends LoadMoreBaseLayout {
    private ListView listView;

    public LoadMoreListLayout(Context context) {
        super(context);
    }

    public LoadMoreListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooter(View footer) {
        // Relies on getListView having run first, since that is the only place the list field is
        // assigned.
        listView.addFooterView(footer);
    }

    @Override
    protected void removeFooter(View footer) {
        listView.removeFooterView(footer);
    }

    @Override
    protected AbsListView getListView() {
        listView = (ListView) getChildAt(0);
        return listView;
    }
}
