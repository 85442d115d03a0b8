/*
 * Shows a paged list of news items from the /discovery/news/ endpoint, with pull-to-refresh and
 * load-more, and opens a tapped item in WebTestItem_activity. Both gestures lead to loadNews. A
 * pull, including the delayed autoRefresh started by loadData, passes true, which resets to page 1
 * and empties newsList. The load-more footer passes false, which appends the next page. newsList
 * is shared with the adapter, so each change to it is followed by notifyDataSetChanged, and pageNo
 * is advanced when a request is sent and stepped back if the request fails.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.RecommendAdapter2;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.RecommendEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.loadmore.LoadMoreContainer;
import com.quanelin.android.health.view.loadmore.LoadMoreListLayout;
import com.quanelin.android.health.view.loadmore.LoadMoreListener;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class HealthNewsActivity extends BaseActivity {

    private static final String PAGE_NO_KEY = "pageNo";

    private static final String USER_ID_KEY = "userId";
    private LoadMoreListLayout loadMoreContainer;
    /**
     * Next page to request, starting at 1; loadNews sends the current value and then increments
     * it, and onError decrements it again.
     */
    private int pageNo = 1;
    private KYunHealthApplication app;
    private PtrFrameLayout refreshLayout;
    private ListView listView;
    /**
     * The same list object is handed to the adapter, so a ListView position indexes straight into
     * it.
     */
    private List<RecommendEntity> newsList;
    private ActionBar actionBar;
    private RecommendAdapter2 adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_news;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.ky_str_found_home);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        app = KYunHealthApplication.getInstance();
        newsList = new ArrayList<>();
        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        listView = (ListView) findViewById(R.id.lv_data);

        adapter = new RecommendAdapter2(getApplicationContext(), newsList);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        // position is used directly as an index into newsList; the fixed collect and cancel paths,
        // flag "3" and sharePoint "20" are passed unchanged alongside the item's own fields.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("url", newsList.get(position).getArticleUrl());
                intent.putExtra("collectUrl", "/discovery/news/collect/");
                intent.putExtra("cancelcollectUrl", "/discovery/news/collect/cancel/");
                intent.putExtra("itemId", newsList.get(position).getId());
                intent.putExtra("flag", "3");
                intent.putExtra("title", newsList.get(position).getTitle());
                intent.putExtra("shareUrl", newsList.get(position).getShareUrl());
                intent.putExtra("shareContent", newsList.get(position).getSummary());
                intent.putExtra("shareImgUrl", newsList.get(position).getImageUrl());
                intent.putExtra("sharePoint", "20");
                DebugLog.logLongError("zcy", "image" + newsList.get(position).getImageUrl());
                intent.setClass(HealthNewsActivity.this, WebTestItem_activity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setListeners() {
        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(this);
        refreshLayout.setHeaderView(refreshHeaderView);
        refreshLayout.addPtrUIHandler(refreshHeaderView);
        // Keeps the refresh header showing for at least 1000 ms, even when the response arrives
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when listView is scrolled to its top, so a downward drag
                // in mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadNews(true);
            }
        });
        // loadMoreContainer is first assigned here, and loadNews touches it on every outcome, so
        // no load may start before setListeners has run.
        loadMoreContainer = (LoadMoreListLayout) findViewById(R.id.load_more_list_view_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                loadNews(false);
            }
        });
    }

    /**
     * Requests one page of news; isFirst true restarts from page 1 with an empty list. Each
     * outcome ends the pull-to-refresh animation, and each failure puts the load-more footer into
     * its error state with a retry message.
     */
    private void loadNews(final boolean isFirst) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (isFirst) {
                pageNo = 1;
                newsList.clear();
                adapter.notifyDataSetChanged();
                // The list is disabled while the first page loads so taps can't land on the
                // emptied list; handleResponse enables it again.
                listView.setEnabled(false);
            }
            // Post-increment: with pageNo at 1 the request asks for page 1 and pageNo becomes 2,
            // so the next load-more asks for page 2.
            HttpUtils.get("/discovery/news/").addParams(USER_ID_KEY, (app.getLoginId()))
                    .addParams(PAGE_NO_KEY, String.valueOf(pageNo++)).addParams("folderId", "2").build().execute(new StringCallback() {
                @Override
                public void onResponse(String o, int i) {
                    handleResponse(o, i);
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    // Undoes the increment so a retry asks for the same page: if a request for
                    // page 2 fails, pageNo goes from 3 back to 2.
                    pageNo--;
                    refreshLayout.refreshComplete();
                    loadMoreContainer.loadMoreError(0, "加载失败，请点击重试！");
                    ToastUtil.showToastResource(HealthNewsActivity.this, R.string.default_toast_net_request_failed);
                }

                public void handleResponse(String body, int i) {
                    refreshLayout.refreshComplete();
                    listView.setEnabled(true);
                    refreshLayout.refreshComplete();
                    // Gson returns null for an empty body, which the branch below handles.
                    // Malformed JSON is treated the same way.
                    BaseEntity<List<RecommendEntity>> entity = HttpUtils.parse(body, new TypeToken<BaseEntity<List<RecommendEntity>>>() {
                            }.getType());
                    DebugLog.logLongError("zcy", "健康咨询" + body);
                    if (entity == null) {
                        ToastUtil.showToastResource(HealthNewsActivity.this, R.string.default_toast_server_back_error);
                    } else {
                        // Success is judged by the code field equalling "200"; any other code
                        // shows the server's description text.
                        if ("200".equals(entity.getCode())) {
                            // A null or empty detail list appends nothing and finishes the footer
                            // with false rather than true as the second argument, the same call
                            // used when the code is not "200".
                            if (entity.getDetail() != null && entity.getDetail().size() > 0) {
                                newsList.addAll(entity.getDetail());
                                adapter.notifyDataSetChanged();
                                loadMoreContainer.loadMoreFinish(false, true);
                            } else {
                                loadMoreContainer.loadMoreFinish(false, false);
                            }
                        } else {
                            loadMoreContainer.loadMoreFinish(false, false);
                            ToastUtil.showToast(HealthNewsActivity.this, entity.getDescription());
                        }
                    }
                }
            });
        } else {
            // No network: no request is sent and pageNo is left unchanged, so the next attempt
            // asks for the same page.
            refreshLayout.refreshComplete();
            loadMoreContainer.loadMoreError(0, "加载失败，请点击重试！");
            ToastUtil.showToastResource(this, R.string.ky_toast_net_failed_again);
        }
    }

    @Override
    protected void loadData() {
        // Starts the first load through the refresh header instead of calling loadNews directly,
        // so the header animates and onRefreshBegin runs loadNews(true); the call is posted to run
        // 100 ms later.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {

    }
}
