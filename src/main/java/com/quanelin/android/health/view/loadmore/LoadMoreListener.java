package com.quanelin.android.health.view.loadmore;

/**
 * 加载更多 事件
 */
public interface LoadMoreListener {
    /**
     * 加载更多
     * @param loadMoreContainer
     */
    void onLoadMore(LoadMoreContainer loadMoreContainer);

}
