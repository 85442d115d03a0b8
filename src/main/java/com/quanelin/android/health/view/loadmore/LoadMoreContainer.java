package com.quanelin.android.health.view.loadmore;

/**
 * 加载更多容器
 */
public interface LoadMoreContainer {
    void setLoadMoreHandler(LoadMoreListener loadMoreListener);

    /**
     * 一页加载完成
     *
     * @param emptyResult 是否为空列表
     * @param hasMore     是否还有更多
     */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}
