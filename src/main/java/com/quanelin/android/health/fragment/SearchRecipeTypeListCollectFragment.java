/*
 * Searches recipes by keyword, sortType 1, and shows the pages in a pull-to-refresh list with a
 * load-more footer. The keyword starts as the one stored on the application object and is replaced
 * whenever the hosting activity's keyword listener fires, which restarts the search at page 1.
 * Refreshes, load-mores and keyword changes all go through loadData, which sends pageNo and
 * advances it; the response appends rows to both recipes and the adapter so click positions index
 * recipes. loadGeneration is bumped on every reset, and each callback compares it with the value
 * captured when its request was sent, so replies from an earlier search or refresh are dropped.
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
import com.quanelin.android.health.adapter.callback.StringConsumer;
import com.quanelin.android.health.activity.RegimenGoodActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.ResipeTypeListDataItemEntity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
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

public class SearchRecipeTypeListCollectFragment extends Fragment {

    private ListView listView;
    private PtrFrameLayout refreshLayout;
    private LoadMoreListLayout loadMoreContainer;
    private RecipeTypeListAdapter adapter;
    private KYunHealthApplication app;
    /**
     * Next page to request: reset to 1 by a refresh or keyword change, advanced as each request is
     * built, stepped back by one when a current request fails or returns an unusable body.
     */
    private int pageNo = 1;
    /**
     * Counts resets; a callback whose captured value differs from this belongs to a superseded
     * search and changes nothing.
     */
    private int loadGeneration = 0;
    /**
     * Same rows, same order as the adapter; onItemClick uses the adapter position as an index
     * here.
     */
    List<ResipeTypeListDataItemEntity> recipes;
    /**
     * Keyword reused by refreshes and load-mores; replaced from the application object in
     * onCreateView and by the keyword listener.
     */
    private String keyword="";//关键词
    /**
     * Set in onCreate; analytics calls from setUserVisibleHint are skipped until then.
     */
    private boolean hasCreated = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasCreated=true;
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        // A true hint reports the page start to analytics, a false one the page end, only after
        // onCreate.
        if (hasCreated) {
            if (hidden){
                com.umeng.analytics.MobclickAgent.onPageStart("SearchRecipeTypeListCollectFragment");
            } else{
                com.umeng.analytics.MobclickAgent.onPageEnd("SearchRecipeTypeListCollectFragment");
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipecollectfragmentlayout, container, false);
        //这里使用时结合想要搜索的关键词
        app = KYunHealthApplication.getInstance();
        recipes =new ArrayList<>();
        // Read before autoRefresh so the first refresh searches this keyword.
        keyword=app.getShareKeyword();
        prepareData();
        initViews(view);
        setListeners();
        // Runs after the views and listeners are ready, since the refresh it starts reaches
        // loadData.
        autoRefresh();

        return view;
    }

    private void initViews(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_search_collect_list);
        final RefreshHeaderView header = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        // The header is also added as a UI handler so it tracks the pull and refresh states.
        refreshLayout.addPtrUIHandler(header);
        loadMoreContainer = (LoadMoreListLayout) view.findViewById(R.id.load_more_list_view_container);
        listView = (ListView) view.findViewById(R.id.lv_data_collect);
        // Created here, attached to the list in setListeners; the keyword listener below also uses
        // it.
        adapter = new RecipeTypeListAdapter(getActivity());
        ((RegimenGoodActivity)getActivity()).setKeywordListener(new StringConsumer() {
            @Override
            public void accept(String spinnerKeyword) {
                pageNo=1;
                // Bumping the generation makes any reply still in flight for the old keyword be
                // ignored. E.g. page 2 of the old search is pending with generation 0; this sets
                // 1, so that reply neither appends old rows nor decrements the pageNo just reset
                // to 1.
                loadGeneration++;
                adapter.clear();
                recipes.clear();

                keyword=spinnerKeyword;//赋值方便后面的加载更多
                // Passes false because pageNo and both lists were already reset above; the
                // pull-down branch in loadData is not needed.
                loadData(false,spinnerKeyword);
            }
        });
    }



    private void setListeners() {
        listView.setAdapter(adapter);
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(true,keyword);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check is made on listView, so a pull only refreshes when the list can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();


                // Only a row with a non-empty url gets the extras; other rows still open the web
                // activity, without extras.
                if (!StringValidator.isEmptyOrNull(recipes.get(position).getUrl())) {
                    //这个是网页链接
                    intent.putExtra("url", recipes.get(position).getUrl());
                    intent.putExtra("isCollect",recipes.get(position).getIsCollected());
                    intent.putExtra("collectUrl", "/discovery/recipe/collect/");
                    intent.putExtra("cancelcollectUrl", "/discovery/recipe/collect/cancel/");
                    intent.putExtra("itemId", recipes.get(position).getId());
                    intent.putExtra("title", recipes.get(position).getName());
                    intent.putExtra("shareUrl", recipes.get(position).getShareUrl());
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
        // Load-more uses the stored keyword so later pages match the current search.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadData(false,keyword);
            }
        });
    }

    /**
     * Requests one page of search results for keyword and appends it to both lists. A pull-down
     * refresh (true) first resets pageNo to 1, bumps loadGeneration and empties both lists; the
     * captured generation lets the callbacks tell whether they still belong to the latest reset.
     */
    private void loadData(final boolean isPullDownRefresh,String keyword) {
        if (isPullDownRefresh) {
            pageNo = 1;
            loadGeneration++;
            adapter.clear();
            recipes.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        // The list is enabled and the refresh indicator ended before the request is sent.
        listView.setEnabled(true);
        refreshLayout.refreshComplete();

        // With no network no request is made, so pageNo and loadGeneration stay as they are.
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {

            // pageNo is sent then incremented; a failed request steps it back so the retry
            // requests the same page.
            final int generation = loadGeneration;
            HttpUtils.get("/discovery/recipe/search").addParams("keywords", keyword).addParams("sortType", "1").addParams("pageNo", String.valueOf(pageNo++)).addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    // A reply from before the last reset is dropped before it can touch pageNo or
                    // the lists.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // An empty or null body is treated as a failure: pageNo is stepped back and
                    // the footer shows the retry message.
                    if (!StringValidator.isEmptyOrNull(response)) {
                        Gson gs = new Gson();
                        BaseEntity<List<ResipeTypeListDataItemEntity>> ms;
                        try {
                            ms = gs.fromJson(response, new TypeToken<BaseEntity<List<ResipeTypeListDataItemEntity>>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            // Unparseable JSON likewise steps pageNo back so the footer retry
                            // requests the same page.
                            pageNo--;
                            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            return;
                        }
                        // Only a description equal to "success" yields rows, which are read from
                        // detail.
                        if ("success".equals(ms.getDescription())) {
                            if (ms.getDetail()!=null&&ms.getDetail().size() > 0) {
                                // The same rows go to the adapter and to recipes, keeping their
                                // positions aligned.
                                adapter.addAll(ms.getDetail());
                                recipes.addAll(ms.getDetail());
                                // A non-empty page passes true as loadMoreFinish's second
                                // argument, an empty one false; pageNo stays advanced either way.
                                loadMoreContainer.loadMoreFinish(false, true);
                                adapter.notifyDataSetChanged();

                            } else {
                                loadMoreContainer.loadMoreFinish(false, false);
                            }
                        } else {
                            loadMoreContainer.loadMoreFinish(false, false);
                            // A non-success reply ends loading like an empty page and toasts the
                            // description text from the reply.
                            ToastUtil.showToast(getActivity(), ms.getDescription());
                        }

                    } else {
                        pageNo--;
                        loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    // The stack trace is printed for every failure, but only a current request
                    // steps pageNo back and updates the views.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // Undoes the increment from when the request was built, so a retry asks for
                    // the same page.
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
        // Starts a refresh from code; the frame calls onRefreshBegin, which runs loadData(true,
        // keyword).
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }


}
