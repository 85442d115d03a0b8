/*
 * Builds the common history screen used by each measurement page: an expandable list with
 * pull-to-refresh and load-more, a header that subclasses inflate and fill, and record deletion
 * after a confirm dialog. setupViews sets up the action bar, initViews finds the views, creates
 * the adapter and inflates the header, and setListeners wires the gestures and attaches the
 * adapter. setListeners uses the adapter and list created in initViews, so initViews must run
 * first. A pull, autoRefresh or load-more all go through loadHistory, which pages the server list
 * with currentPage and feeds the adapter. Subclasses supply the list and delete paths, the parser,
 * the adapter, the header, and the onFirstItemChanged callback from OnHistoryActionListener.
 */
package com.quanelin.android.health.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.loadmore.LoadMoreContainer;
import com.quanelin.android.health.view.loadmore.LoadMoreListLayout;
import com.quanelin.android.health.view.loadmore.LoadMoreListener;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import okhttp3.Call;

/**
 * 历史记录页面共性操作
 *
 */
public abstract class BaseHistoryRecordsActivity<E> extends BaseActivity implements BaseHistoryAdapter.OnHistoryActionListener<E> {

    /**
     * Query parameter names that loadHistory adds to every list request; the delete request sends
     * neither of them.
     */
    private static final String USER_ID_PARAM = "userId";

    private static final String PAGE_NO_PARAM = "pageNo";


    /**
     * Protected so that subclasses can set the title in setupTitle; it is assigned in setupViews
     * just before setupTitle is called.
     */
    protected ActionBar actionBar; //内容头部，标题显示位置
    private ExpandableListView historyList;
    /**
     * Created by the subclass's createAdapter in initViews; setListeners registers this activity
     * as its listener and attaches it to the list.
     */
    private BaseHistoryAdapter<E> adapter;
    private PtrFrameLayout refreshLayout;
    private LoadMoreListLayout loadMoreContainer;
    /**
     * A new dialog is stored here on every delete request, and its button listeners dismiss
     * whatever dialog the field holds at that moment.
     */
    private ConfirmDialog confirmDialog;
    private FrameLayout contentLayout;
    /**
     * Page number sent as pageNo on the next list request. It starts at 1, a refresh resets it to
     * 1, and it advances only after a response with code "200". For example, a refresh loads page
     * 1 and leaves 2, so the next load-more asks for page 2.
     */
    private int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_history_records;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Runs after actionBar is assigned, because subclasses call actionBar.setTitle inside
        // setupTitle.
        setupTitle();
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View v) {
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
    }

    @Override
    protected void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.history_records_layout);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        historyList = (ExpandableListView) findViewById(R.id.listview_glycosylated_hemoglobin);
        // The adapter is only created here; it is attached to the list and given its listener
        // later, in setListeners.
        adapter = createAdapter();

        // Inflates the subclass header into contentLayout. bindViews has to come after this line
        // because it finds the header's views with findViewById.
        LayoutInflater.from(this).inflate(getHeaderLayoutId(), contentLayout);
        // 绑定头部视图
        bindViews();
    }

    @Override
    protected void setListeners() {
        // Keeps the refresh state shown for at least 1000 ms, even when the response arrives
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        RefreshHeaderView rfHeader = new RefreshHeaderView(this);
        refreshLayout.setHeaderView(rfHeader);
        // The same header view is also added as a UI handler, so it receives the frame's pull and
        // refresh state changes.
        refreshLayout.addPtrUIHandler(rfHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the expandable list itself is scrolled to the
                // top, not the frame's content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, historyList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A manual pull or autoRefresh starts again from page 1 and replaces the adapter's
                // data.
                loadHistory(true);
            }
        });
        // load more container
        loadMoreContainer = (LoadMoreListLayout) findViewById(R.id.load_more_list_view_container);
        loadMoreContainer.useDefaultFooter();

        // The listener is set before the adapter is attached to the list, so the adapter's
        // callbacks reach this activity from the start.
        adapter.setListener(this);
        historyList.setAdapter(adapter);

        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more continues from currentPage and appends the new page to the existing
                // data.
                loadHistory(false);
            }
        });

    }

    @Override
    protected void loadData() {
        // The first page loads through the same onRefreshBegin path that a manual pull uses.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Requests one page of history for the logged-in user. When init is true the page resets to 1
     * and the result replaces the list; when it is false the next page is appended. Each callback
     * first ends the refresh animation.
     */
    private void loadHistory(final boolean init) {
        if (init) {
            currentPage = 1;
        }
        HttpUtils.get(getListUrl())
                .addParams(USER_ID_PARAM, KYunHealthApplication.getInstance().getLoginId())
                .addParams(PAGE_NO_PARAM, currentPage + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.refreshComplete();
                        // After a network failure currentPage is left unchanged, so tapping retry
                        // asks for the same page again.
                        loadMoreContainer.loadMoreError(0, "加载失败，请点击重试！");
                        ToastUtil.showToastResource(BaseHistoryRecordsActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        refreshLayout.refreshComplete();
                        BaseEntity<List<BaseHistoryEntity<E>>> historyResponse;
                        // A JsonParseException from the subclass parser is handled like a null
                        // result. Both cases show the server-error toast and leave currentPage and
                        // the load-more footer as they were.
                        try {
                            historyResponse = parseResponse(response);
                        } catch (JsonParseException e) {
                            historyResponse = null;
                        }
                        DebugLog.logError("BaseHistoryRecordsResponse:" + response);
                        if (historyResponse == null) {
                            ToastUtil.showToastResource(BaseHistoryRecordsActivity.this, R.string.default_toast_server_back_error);

                        } else {

                            // Success is signalled by the code string "200". Any other code shows
                            // the server's description text as a toast.
                            if ("200".equals(historyResponse.getCode())) {
                                // The page advances on every "200" response, even when that page
                                // came back empty.
                                ++currentPage;
                                // A missing or empty detail list ends paging. On a refresh, the
                                // adapter keeps its previous data in this case.
                                if (historyResponse.getDetail() == null || historyResponse.getDetail().size() <= 0) {
                                    // 无更多数据
                                    loadMoreContainer.loadMoreFinish(true, false);
                                } else {
                                    if (init) {
                                        adapter.replaceData(historyResponse.getDetail());
                                        // After a refresh replaces the data, group 0 is expanded.
                                        historyList.expandGroup(0);
                                    } else {
                                        adapter.appendData(historyResponse.getDetail());
                                    }
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }

                            } else {
                                loadMoreContainer.loadMoreFinish(false, false);
                                ToastUtil.showToast(BaseHistoryRecordsActivity.this, historyResponse.getDescription());
                            }
                        }
                    }
                });
    }

    /**
     * Called by the adapter when the user asks to delete a record. This method only shows a
     * confirmation dialog. The adapter row is removed only after the server answers with code
     * "200". The positions, isBottom and item are passed back unchanged to adapter.removeItem.
     */
    @Override
    public void onChildRemoved(final int groupPosition, final int childPosition,
                               final boolean isBottom, final E item) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage("删除历史记录？");
        confirmDialog.setConfirmText("确定");
        confirmDialog.setCancelText("取消");
        // The listeners are attached right after show() on the same main thread, so they are in
        // place before any click can be handled.
        confirmDialog.show();
        confirmDialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
                // Connectivity is checked before posting; with no connection, only a toast is
                // shown and no request is sent.
                if (NetworkUtils.isNetworkAvailable((Context) BaseHistoryRecordsActivity.this)) {
                    // The post carries no parameters; the record is identified only by the path
                    // that getDeletePath builds from the item.
                    HttpUtils.post(getDeletePath(item)).build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(BaseHistoryRecordsActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // This body is parsed with HttpUtils.parse into BaseEntity<Object>,
                            // because only the code and description are read.
                            BaseEntity<Object> resultResponse = HttpUtils.parse(
                                    response, new TypeToken<BaseEntity<Object>>() {
                                    }.getType()
                            );
                            if (resultResponse == null) {
                                ToastUtil.showToastResource(BaseHistoryRecordsActivity.this, R.string.default_toast_server_back_error);
                            } else {
                                if ("200".equals(resultResponse.getCode())) {
                                    adapter.removeItem(groupPosition, childPosition, isBottom, item);
                                    ToastUtil.showToast(BaseHistoryRecordsActivity.this, "删除成功！");
                                } else {
                                    ToastUtil.showToast(BaseHistoryRecordsActivity.this, resultResponse.getDescription());
                                }
                            }
                        }
                    });
                } else {
                    ToastUtil.showToastResource(BaseHistoryRecordsActivity.this, R.string.connect_failuer_toast);
                }

            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * 获取历史记录列表地址
     *
     * @return the listUrl
     */
    protected abstract String getListUrl();

    /**
     * 设置标题
     */
    protected abstract void setupTitle();

    /**
     * 获取头部视图布局Id
     */
    protected abstract int getHeaderLayoutId();

    /**
     * 创建适配器
     */
    protected abstract BaseHistoryAdapter createAdapter();

    /**
     * 绑定头部视图
     */
    protected abstract void bindViews();

    /**
     * 解析历史数据
     */
    protected abstract BaseEntity<List<BaseHistoryEntity<E>>> parseResponse(String response);

    /**
     * 删除历史记录地址
     */
    public abstract String getDeletePath(E item);

}
