/*
 * Lists recipes for the category id stored on the application object, requested with sortType 0,
 * in a pull-to-refresh frame with a load-more footer. onCreateView finds the views, creates the
 * adapter and wires the handlers in setListeners, then calls autoRefresh, whose refresh reaches
 * loadData(true). loadData sends the current pageNo and advances it; the response callbacks append
 * the page to both recipes and the adapter, or step pageNo back on a failed or unreadable reply.
 * Each list position maps to the same index in recipes, which the click handler uses to build the
 * extras for the web activity.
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

public class RecipeTypeListSynthesizeFragment extends Fragment {

    private ListView listView;
    private PtrFrameLayout refreshLayout;
    private LoadMoreListLayout loadMoreContainer;
    private RecipeTypeListAdapter adapter;
    private KYunHealthApplication app;
    /**
     * Page sent with the next request: 1 after a refresh, advanced as each request is built, moved
     * back by one when the reply is empty, unparseable or fails.
     */
    private int pageNo = 1;
    /**
     * Mirrors the adapter's rows; the click handler indexes it with the adapter position, so both
     * must be cleared and filled together.
     */
    List<ResipeTypeListDataItemEntity> recipes;
    /**
     * Becomes true in onCreate; until then setUserVisibleHint reports nothing to analytics.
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
        // A true hint marks the page as started for analytics and a false hint as ended, once
        // onCreate has run.
        if (hasCreated) {
            if (hidden) {
                com.umeng.analytics.MobclickAgent.onPageStart("RecipeTypeListSynthesizeFragment");
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("RecipeTypeListSynthesizeFragment");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reciptypelistfragmentlayout, container, false);
        // Source of the category id and login id used as request parameters.
        app = KYunHealthApplication.getInstance();
        // Must exist before autoRefresh, since the refresh leads to loadData, which clears it.
        recipes =new ArrayList<>();
        initViews(view);
        setListeners();
        // Called after setListeners so the adapter and refresh handler are in place when the
        // refresh begins.
        autoRefresh();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_search_reciptylist);
        final RefreshHeaderView header = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        // Registering the header as a UI handler as well as the header view lets it follow the
        // pull and refresh states.
        refreshLayout.addPtrUIHandler(header);
        loadMoreContainer = (LoadMoreListLayout) view.findViewById(R.id.load_more_list_view_container);
        listView = (ListView) view.findViewById(R.id.lv_data);
    }

    /**
     * Loads one page into both recipes and the adapter. A pull-down refresh (true) first resets
     * pageNo to 1 and clears both, so the first reply becomes the whole list; a load-more (false)
     * keeps the rows and asks for the current pageNo, e.g. after a refresh loads page 1, pageNo is
     * 2 and the next load-more asks for page 2.
     */
    private void loadData(final boolean isPullDownRefresh) {
        if (isPullDownRefresh) {
            pageNo = 1;
            adapter.clear();
            recipes.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        // The list is enabled again and the indicator ended right away, not after the reply
        // arrives.
        listView.setEnabled(true);
        refreshLayout.refreshComplete();

        // Offline, no request is made and pageNo is untouched; only the footer error and toast are
        // shown.
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {

            DebugLog.logLongError("dbg", "getid" + app.getShareCategoryId());
            // The page number is sent, then incremented; onError steps it back so the failed
            // page is requested again on the next load-more.
            HttpUtils.get("/discovery/recipe").addParams("categoryId", app.getShareCategoryId()).addParams("sortType", "0").addParams("pageNo", String.valueOf(pageNo++)).addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    // An empty or null body steps pageNo back and puts the footer into its error
                    // state so the page can be retried.
                    if (!StringValidator.isEmptyOrNull(response)) {
                        Gson gs = new Gson();
                        BaseEntity<List<ResipeTypeListDataItemEntity>> ms;
                        try {
                            ms = gs.fromJson(response, new TypeToken<BaseEntity<List<ResipeTypeListDataItemEntity>>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            // Malformed JSON is treated like an empty body: pageNo is decremented
                            // and the footer shows the retry message.
                            pageNo--;
                            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            return;
                        }
                        // The page is used only when the description equals "success"; detail
                        // holds the rows.
                        if ("success".equals(ms.getDescription())) {
                            if (ms.getDetail()!=null&&ms.getDetail().size() > 0) {
                                // Adding the same rows to recipes and the adapter in one step
                                // keeps the two aligned for onItemClick.
                                recipes.addAll(ms.getDetail());
                                adapter.addAll(ms.getDetail());
                                DebugLog.logDebugWithTag("dbg", "综合排序size" + ms.getDetail().size());
                                // A non-empty page passes true as loadMoreFinish's second argument
                                // and an empty one false; in both cases pageNo stays advanced.
                                loadMoreContainer.loadMoreFinish(false, true);
                                adapter.notifyDataSetChanged();

                            } else {
                                loadMoreContainer.loadMoreFinish(false, false);
                            }
                        } else {
                            // A non-success reply ends loading like an empty page and shows the
                            // retry toast without stepping pageNo back.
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
                    // Moves pageNo back past the failed request so the next load-more requests
                    // that page again, then re-enables the list and ends the indicator.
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


    private void setListeners() {
        // Created here, before autoRefresh runs, because loadData clears and fills it.
        adapter = new RecipeTypeListAdapter(getActivity());
        listView.setAdapter(adapter);
        // The refresh indicator stays up for at least 1000 ms.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(true);
            }


            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks listView itself, so a pull-down only refreshes when the list can be
                // pulled.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Extras are set only when the row's url is non-empty; otherwise the web activity
                // is started without them.
                if (!StringValidator.isEmptyOrNull(recipes.get(position).getUrl())) {
                    //这个是网页链接
                    intent.putExtra("url", recipes.get(position).getUrl());
                    intent.putExtra("isCollect", recipes.get(position).getIsCollected());
                    intent.putExtra("collectUrl", "/discovery/recipe/collect/");
                    intent.putExtra("cancelcollectUrl", "/discovery/recipe/collect/cancel/");
                    intent.putExtra("itemId", recipes.get(position).getId());
                    intent.putExtra("title", recipes.get(position).getName());
                    intent.putExtra("shareUrl",recipes.get(position).getShareUrl());
                    DebugLog.logLongError("dbg", "综合最佳的shareurl" + recipes.get(position).getShareUrl());
                    intent.putExtra("flag", "1");
                    intent.putExtra("sharetitle", "养生食谱");
                    intent.putExtra("shareImgUrl", recipes.get(position).getIcon());
                    intent.putExtra("sharePoint", "20");
                }

                intent.setClass(getContext(), WebTestItem_activity.class);
                startActivity(intent);
            }
        });
        loadMoreContainer.useDefaultFooter();
        // Each load-more calls loadData(false), which keeps the current rows and requests the next
        // page.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadData(false);
            }
        });
    }


    private void autoRefresh() {
        // Triggers a refresh from code, which calls onRefreshBegin and so loadData(true).
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }
}
