/*
 * Shows a paged list of recipes for the category id held by the application object, requested with
 * sortType 1, inside a pull-to-refresh frame with a load-more footer. onCreateView builds the
 * views, wires the refresh, click and load-more handlers, then starts an automatic refresh. A
 * refresh runs loadData(true), which resets to page 1 and empties the rows, while each load-more
 * runs loadData(false) for the next page. The recipes list and the adapter are filled in step from
 * the same response, so a clicked row position indexes recipes directly. pageNo is shared between
 * refreshes, load-mores and the callbacks that step it back on failure.
 */
package com.quanelin.android.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.RecipeTypeListAdapter;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.ResipeTypeListDataItemEntity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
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

public class RecipeTypeListCollectFragment extends Fragment {

    private ListView listView;
    private PtrFrameLayout refreshLayout;
    private LoadMoreListLayout loadMoreContainer;
    private RecipeTypeListAdapter adapter;
    private KYunHealthApplication app;
    /**
     * Next page to request: starts at 1, is reset to 1 by a pull-down refresh, is incremented as
     * each request is built, and is decremented when the body is empty or unparseable or the
     * request fails.
     */
    private int pageNo = 1;
    /**
     * Holds the rows in the same order as the adapter; onItemClick reads recipes.get(position), so
     * every add and clear done to the adapter must also be done here.
     */
    List<ResipeTypeListDataItemEntity> recipes;
    /**
     * Set in onCreate so that visibility hints arriving before the fragment is created are not
     * reported to analytics.
     */
    private boolean hasCreated = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        // A true hint reports the page as started and a false hint as ended, but only once
        // onCreate has run.
        if (hasCreated) {
            if (hidden) {
                com.umeng.analytics.MobclickAgent.onPageStart("RecipeTypeListCollectFragment");
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("RecipeTypeListCollectFragment");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipecollectfragmentlayout, container, false);
        // The application object supplies the category id and login id sent with every request.
        app = KYunHealthApplication.getInstance();
        // Created before autoRefresh, because the refresh reaches loadData, which clears this
        // list.
        recipes =new ArrayList<>();
        prepareData();
        initViews(view);
        setListeners();
        // Must run last: the refresh it starts calls loadData, which needs the adapter, list and
        // footer set up by the two calls above.
        autoRefresh();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_search_collect_list);
        // The header is both shown by the frame and registered as a UI handler, so it is told
        // about the pull and refresh states it displays.
        final RefreshHeaderView header = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        loadMoreContainer = (LoadMoreListLayout) view.findViewById(R.id.load_more_list_view_container);
        listView = (ListView) view.findViewById(R.id.lv_data_collect);
        // Created here but only attached to the list in setListeners, so initViews must run before
        // setListeners.
        adapter = new RecipeTypeListAdapter(getActivity());
    }


    private void setListeners() {
        listView.setAdapter(adapter);
        // Keeps the refresh indicator visible for at least 1000 ms even when loadData ends it at
        // once.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes listView rather than content, so a pull starts a refresh only when the
                // list itself can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Extras are added only for a row with a non-empty url; for any other row the web
                // activity is started with no extras.
                if (!StringValidator.isEmptyOrNull(recipes.get(position).getUrl())) {
                    intent.putExtra("url", recipes.get(position).getUrl());
                    intent.putExtra("isCollect", recipes.get(position).getIsCollected());
                    intent.putExtra("collectUrl", "/discovery/recipe/collect/");
                    intent.putExtra("cancelcollectUrl", "/discovery/recipe/collect/cancel/");
                    intent.putExtra("itemId", recipes.get(position).getId());
                    intent.putExtra("title", recipes.get(position).getName());
                    intent.putExtra("shareUrl",recipes.get(position).getShareUrl());
                    DebugLog.logLongError("dbg", "shareurl" +recipes.get(position).getShareUrl());
                    intent.putExtra("flag", "1");
                    intent.putExtra("sharetitle", "养生食谱");
                    intent.putExtra("shareImgUrl", recipes.get(position).getIcon());
                    intent.putExtra("sharePoint", "20");
                }

                intent.setClass(getContext(), WebTestItem_activity.class);
                startActivity(intent);
            }
        });
        // The default footer is installed before the handler, and each load-more request goes to
        // loadData(false).
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadData(false);
            }
        });
    }

    /**
     * Requests one page and appends it to recipes and the adapter. With isPullDownRefresh true it
     * first sets pageNo to 1 and empties both lists, so the response replaces the old rows; with
     * false it asks for pageNo as it stands, e.g. 3 after pages 1 and 2 have loaded.
     */
    private void loadData(final boolean isPullDownRefresh) {
        if (isPullDownRefresh) {
            pageNo = 1;
            recipes.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        // The list is re-enabled and the refresh indicator ended before the request is sent, so
        // neither waits for the response.
        listView.setEnabled(true);
        refreshLayout.refreshComplete();

        // With no network no request is built, so pageNo is left unchanged and the footer offers a
        // retry.
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {

            // pageNo is sent and then incremented, so the first refresh asks for page 1 and the
            // next load-more for page 2. A failed request steps it back, so the retry asks for
            // the same page.
            HttpUtils.get("/discovery/recipe").addParams("categoryId", app.getShareCategoryId()).addParams("sortType", "1").addParams("pageNo", String.valueOf(pageNo++)).addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    // An empty or null body is handled like a failed request: the increment is
                    // undone and the footer shows the retry message.
                    if (!StringValidator.isEmptyOrNull(response)) {
                        Gson gs = new Gson();
                        DebugLog.logDebugWithTag("dbg", "收藏最多" + response.toString());
                        BaseEntity<List<ResipeTypeListDataItemEntity>> ms;
                        try {
                            ms = gs.fromJson(response, new TypeToken<BaseEntity<List<ResipeTypeListDataItemEntity>>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            // A body that is not the expected JSON also undoes the increment, so
                            // tapping the footer asks for the same page again.
                            pageNo--;
                            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            return;
                        }
                        // Only a description equal to "success" is accepted; the rows are carried
                        // in detail.
                        if ("success".equals(ms.getDescription())) {
                            if (ms.getDetail() != null && ms.getDetail().size() > 0) {

                                // Both lists get the same rows in the same order, keeping adapter
                                // positions valid as indexes into recipes.
                                recipes.addAll(ms.getDetail());
                                adapter.addAll(ms.getDetail());
                                DebugLog.logDebugWithTag("dbg", "collectsize" + ms.getDetail().size());
                                // A non-empty page passes true as the second argument to
                                // loadMoreFinish and an empty page passes false; neither case
                                // steps pageNo back, so the next load-more asks for the following
                                // page.
                                loadMoreContainer.loadMoreFinish(false, true);
                                adapter.notifyDataSetChanged();

                            } else {
                                loadMoreContainer.loadMoreFinish(false, false);
                            }
                        } else {
                            // A non-success description ends loading the same way as an empty page
                            // and shows the retry toast, but pageNo stays advanced.
                            loadMoreContainer.loadMoreFinish(false, false);
                            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                        }

                    } else {
                        pageNo--;
                        loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    // Undoes the increment made when the request was built, so a retry requests
                    // the failed page, then re-enables the list and ends the refresh indicator.
                    pageNo--;
                    listView.setEnabled(true);
                    loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                    refreshLayout.refreshComplete();
                    ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                }
            });
        } else {
            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }


    private void prepareData() {

    }


    private void autoRefresh() {
        // Starts a refresh from code; the frame then calls onRefreshBegin, which runs
        // loadData(true).
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }


}
