package com.quanelin.android.health.view.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 加载更多容器：列表滑到底部停下时请求下一页，加载失败后点击底部重试
 */
public abstract class LoadMoreBaseLayout extends LinearLayout implements LoadMoreContainer, AbsListView.OnScrollListener {
    private AbsListView listView;
    private LoadMoreHandler loadMoreUIHandler;
    private LoadMoreListener loadMoreListener;

    private boolean isLoading;
    private boolean hasMore = true;
    private boolean loadError;
    private boolean lastItemVisible;

    public LoadMoreBaseLayout(Context context) {
        super(context);
    }

    public LoadMoreBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // getListView must return a view once inflation is done. This replaces any scroll listener
        // already set on it.
        listView = getListView();
        listView.setOnScrollListener(this);
    }

    /**
     * 使用默认的底部视图，须在列表 setAdapter 之前调用
     */
    public void useDefaultFooter() {
        LoadMoreFooterView footer = new LoadMoreFooterView(getContext());
        footer.setVisibility(GONE);
        loadMoreUIHandler = footer;
        addFooter(footer);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer retries after an error or loads the next page. Calls made
                // while loading are ignored by performLoadMore.
                if (loadError || hasMore) {
                    performLoadMore();
                }
            }
        });
    }

    @Override
    public void setLoadMoreHandler(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts automatically only when scrolling stops at the end. After an error, only
        // a footer tap retries.
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && hasMore && !loadError) {
            performLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This counts as the end when the last visible index reaches the second-to-last item. For
        // example, with total 20, first 10 and visible 9, 19 >= 19 is true.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }

    private void performLoadMore() {
        // This guard prevents duplicate requests. Loading starts again only after loadMoreFinish
        // or loadMoreError is called.
        if (isLoading) {
            return;
        }
        isLoading = true;
        loadError = false;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.showLoading(this);
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        isLoading = false;
        loadError = false;
        // Once hasMore is false, neither scrolling nor a footer tap loads again until a later
        // finish reports more.
        this.hasMore = hasMore;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.showComplete(this, emptyResult, hasMore);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        isLoading = false;
        loadError = true;
        if (loadMoreUIHandler != null) {
            loadMoreUIHandler.showError(this, errorCode, errorMessage);
        }
    }

    protected abstract void addFooter(View footer);

    protected abstract void removeFooter(View footer);

    protected abstract AbsListView getListView();
}
