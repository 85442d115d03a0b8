// Stand-in for SmartRefreshLayout (not served): pulling down at the top refreshes, pulling up at the bottom loads more, with a text header and footer.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final TextView header, footer;
    private OnRefreshLoadMoreListener listener;
    private boolean refreshing, loading, noMoreData;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = label("正在刷新...", Gravity.TOP);
        footer = label("正在加载...", Gravity.BOTTOM);
    }

    private TextView label(String text, int gravity) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 20, 0, 20);
        t.setVisibility(GONE);
        addView(t, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return t;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != header && v != footer) return v;
        }
        return null;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh(int delayed) {
        return postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        }, delayed);
    }

    private void startRefresh() {
        if (refreshing) return;
        refreshing = true;
        header.setVisibility(VISIBLE);
        header.bringToFront();
        if (listener != null) listener.onRefresh(this);
    }

    private void startLoadMore() {
        if (loading || noMoreData) return;
        loading = true;
        footer.setVisibility(VISIBLE);
        footer.bringToFront();
        if (listener != null) listener.onLoadMore(this);
    }

    /** Ends the refresh; fresh data may have more pages again. */
    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) noMoreData = false;
        refreshing = false;
        header.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        footer.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View c = content();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_MOVE && c != null) {
            float dy = ev.getY() - downY;
            return (dy > 0 && !c.canScrollVertically(-1)) || (dy < 0 && !c.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            float threshold = 60 * getResources().getDisplayMetrics().density;
            if (dy > threshold) startRefresh();
            else if (dy < -threshold) startLoadMore();
        }
        return true;
    }
}
