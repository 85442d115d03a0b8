/*
 * Lists recipes matching a search keyword, fetched page by page from /discovery/recipe/search,
 * with pull-to-refresh, load-more and tap-through to a web detail screen. onCreateView reads the
 * first keyword from the application, builds the views and list, then starts an automatic refresh
 * that calls loadRecipes with a reset. The host RegimenGoodActivity pushes new keywords through a
 * StringSink, which resets paging and loads the first page. recipeList and the adapter are filled
 * in step, so one list position indexes both. Every load path shares pageNo, which picks the next
 * page to ask for, and requestGeneration, which lets late replies from an older search be dropped.
 */
package com.quanelin.android.health.fragment;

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
import com.quanelin.android.health.adapter.callback.StringSink;
import com.quanelin.android.health.activity.RegimenGoodActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.ResipeTypeListDataItemEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.loadmore.LoadMoreContainer;
import com.quanelin.android.health.view.loadmore.LoadMoreListLayout;
import com.quanelin.android.health.view.loadmore.LoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class RecipeSearchListFragment extends Fragment {
    private RecipeTypeListAdapter adapter;
    private KYunHealthApplication app;

    private PtrFrameLayout refreshLayout;

    private ListView listView;

    /**
     * Cast from getActivity in onCreateView, so this fragment needs a RegimenGoodActivity host;
     * any other host throws ClassCastException there.
     */
    private RegimenGoodActivity activity;
    /**
     * Holds the same rows as the adapter, in the same order; item clicks read from here by
     * position.
     */
    List<ResipeTypeListDataItemEntity> recipeList;

    /**
     * Next page to request, starting at 1. loadRecipes sends the current value and then increments
     * it, and each failed load decrements it so the next attempt asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Bumped on each reset. Each request captures the value when it is sent, and its callbacks
     * return early if the value has changed since. For example, a page-3 request sent at
     * generation 2 that answers after a new search moved the counter to 3 is ignored, so it
     * neither appends old rows nor changes pageNo.
     */
    private int requestGeneration = 0;
    private LoadMoreListLayout loadMoreContainer;
    private String keyword = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here so that setUserVisibleHint, which can be called before the activity exists,
        // reports analytics only after this point.
        activityCreated = true;

    }

    private boolean activityCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes report page start or end only after onActivityCreated has run.
        if (activityCreated) {
            if (isVisibleToUser) {
                MobclickAgent.onPageStart("SearchRecipeTypeListSynthesizeFragment");
            } else {
                MobclickAgent.onPageEnd("SearchRecipeTypeListSynthesizeFragment");
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reciptypelistfragmentlayout, container, false);
        app = KYunHealthApplication.getInstance();
        recipeList = new ArrayList<>();
        activity = (RegimenGoodActivity) getActivity();
         // The first keyword comes from the application's shared keyword; later searches replace
         // it through the search listener.
         keyword = app.getShareKeyword();
        initViews(view);
        initList();
        autoRefresh();
        return view;
    }

    //初始化界面
    private void initViews(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_search_reciptylist);
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        loadMoreContainer = (LoadMoreListLayout) view.findViewById(R.id.load_more_list_view_container);
        listView = (ListView) view.findViewById(R.id.lv_data);

        // A new search resets the page and generation and empties both the adapter and recipeList
        // before loading page 1 of the new keyword, so rows from the previous keyword cannot mix
        // in.
        activity.setSearchListener(new StringSink() {
            @Override
            public void accept(String s) {
                pageNo = 1;
                requestGeneration++;
                adapter.clear();
                recipeList.clear();
                keyword = s;
                loadRecipes(false,s);
            }
        });


    }

    /**
     * 获取网络数据
     */
    private void loadRecipes(boolean def,String str) {
        // def marks a pull-to-refresh reset: page 1, a new generation and an emptied list, the
        // same as for a new search. Without def, the call loads the next page for load-more.
        if (def) {
            pageNo = 1;
            requestGeneration++;
            recipeList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        listView.setEnabled(true);
        // The refresh header is closed here, before the request is sent; setLoadingMinTime in
        // initList keeps it visible for at least 1000 ms.
        refreshLayout.refreshComplete();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            //从网上获取数据，显示到列表
            DebugLog.logDebugWithTag("zcy", "getid" + app.getShareCategoryId());

            // Captured as final for the callbacks, which compare it with the field to spot a
            // search that has been replaced.
            final int generation = requestGeneration;
            // pageNo++ sends the current page and advances the counter in one step; the first
            // load, for example, sends 1 and leaves pageNo at 2.
            HttpUtils.post("/discovery/recipe/search")
                    .addParams("keywords", str)
                    .addParams("sortType", "0")
                    .addParams("pageNo", String.valueOf(pageNo++))
                    .addParams("userId", app.getLoginId())
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    if (generation != requestGeneration) {
                        return;
                    }
                    // Undoes the increment made when sending, so tapping the error footer retries
                    // the same page.
                    pageNo--;
                    listView.setEnabled(true);
                    loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                    refreshLayout.refreshComplete();
                    ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                }

                public void handleResponse(String response, int id) {
                    // An empty or null body fails the load, so the footer offers a retry of the
                    // same page.
                    if (!StringValidator.isEmptyOrNull(response)) {
                        Gson gson = new Gson();
                        final BaseEntity<List<ResipeTypeListDataItemEntity>> resultEntity;
                        try {
                            resultEntity = gson.fromJson(response, new TypeToken<BaseEntity<List<ResipeTypeListDataItemEntity>>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            // A body that does not parse into the expected shape fails like a
                            // network error: the page counter is rolled back and the footer offers
                            // a retry.
                            pageNo--;
                            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            return;
                        }

                        // Only a description exactly equal to "success" counts as success. A
                        // non-empty detail list is appended to both the adapter and recipeList,
                        // and the footer is told more may follow; an empty or null list tells the
                        // footer the end is reached. Any other description is shown as a toast and
                        // also ends loading.
                        if ("success".equals(resultEntity.getDescription())) {
                            if (resultEntity.getDetail() != null && resultEntity.getDetail().size() > 0) {
                                adapter.addAll(resultEntity.getDetail());
                                recipeList.addAll(resultEntity.getDetail());
                                loadMoreContainer.loadMoreFinish(false,true);
                                adapter.notifyDataSetChanged();
                            } else {
                                loadMoreContainer.loadMoreFinish(false,false);
                            }

                        } else {
                            loadMoreContainer.loadMoreFinish(false,false);
                            ToastUtil.showToast(getActivity(), resultEntity.getDescription());

                        }

                    } else {
                        pageNo--;
                        loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                    }
                }
            });
        } else {
            // With no network no request is made, so pageNo is left unchanged and the retry loads
            // the same page.
            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * 初始化 list view
     */
    private void initList() {
        adapter = new RecipeTypeListAdapter(getActivity());
        listView.setAdapter(adapter);
        refreshLayout.setLoadingMinTime(1000);
        // A pull is allowed only when the list is scrolled to its top; a started refresh reloads
        // from page 1 with the current keyword.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadRecipes(true,keyword);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The detail screen opens on every tap, but its extras are filled only when the
                // recipe has a non-empty url.
                Intent intent = new Intent();
                // recipeList.get(position) depends on recipeList and the adapter holding the same
                // rows in the same order.
                if(!StringValidator.isEmptyOrNull(recipeList.get(position).getUrl())) {
                    intent.putExtra("url", recipeList.get(position).getUrl());
                    intent.putExtra("isCollect", recipeList.get(position).getIsCollected());
                    intent.putExtra("collectUrl", "/discovery/recipe/collect/");
                    intent.putExtra("cancelcollectUrl", "/discovery/recipe/collect/cancel/");
                    intent.putExtra("itemId", recipeList.get(position).getId());
                    intent.putExtra("title", recipeList.get(position).getName());
                    intent.putExtra("shareUrl", recipeList.get(position).getShareUrl());
                    intent.putExtra("sharetitle", "养生食谱");
                    intent.putExtra("flag", "1");
                    intent.putExtra("shareImgUrl", recipeList.get(position).getIcon());
                    intent.putExtra("sharePoint","20");
                }

                intent.setClass(getContext(), WebTestItem_activity.class);
                startActivity(intent);
            }
        });
        loadMoreContainer.useDefaultFooter();
        // Reaching the end of the list loads the next page for the stored keyword.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadRecipes(false,keyword);
            }
        });
    }

    /**
     * 自动刷新
     */
    private void autoRefresh() {
        // Runs the PtrHandler's onRefreshBegin, so the first page is fetched through
        // loadRecipes(true, keyword).
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }


}
