/*
 * Callbacks a load-more footer implements to reflect each loading state. Each receives the driving
 * container, and showComplete separates an empty list from exhausted data.
 */
package com.quanelin.android.health.view.loadmore;

/**
 * 加载更多的各种状态
 */
public interface LoadMoreHandler {
    public void showLoading(LoadMoreContainer container);

    public void showError(LoadMoreContainer container, int errorCode, String errorMessage);
	/**
	 *
	 * @param container
	 * @param isEmpty 是否为空列表
	 * @param hasMore 是否还有更多
     */
    public void showComplete(LoadMoreContainer container, boolean isEmpty, boolean hasMore);

    public void showClickToLoad(LoadMoreContainer container);

}
