/*
 * Shows the logged-in user's collected recipes as a paged list with pull-to-refresh and load-more,
 * fetched from the /recipe/collect endpoint. onCreateView must find the views, then build the
 * adapter over the recipes list, before any load can run. onResume starts the first load through
 * the pull-to-refresh header, and loads again whenever the application flags that recipe state
 * changed. A refresh clears the list and resets pageNo to 1, while load-more appends the next
 * page. Tapping a row opens the recipe's web page, and the adapter's delete callback asks for
 * confirmation before posting a cancel request and removing the row.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.MyCollectActivity;
import com.quanelin.android.health.activity.WebViewCookBookActivity;
import com.quanelin.android.health.adapter.RecipeTypeAdapter;
import com.quanelin.android.health.adapter.callback.StringHandler;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.HealthRecipeItemEntity;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.loadmore.LoadMoreContainer;
import com.quanelin.android.health.view.loadmore.LoadMoreListLayout;
import com.quanelin.android.health.view.loadmore.LoadMoreListener;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我收藏的食谱列表
 */
public class CollectRecipeFragment extends Fragment implements RecipeTypeAdapter.OnRecipeDeleteListener {
    private PtrFrameLayout refreshLayout;
    private LoadMoreListLayout loadMoreContainer;
    private ListView listView;
    private RecipeTypeAdapter adapter;
    /**
     * Rows handed to the adapter; each load appends here and then calls notifyDataSetChanged so
     * the list redraws.
     */
    List<HealthRecipeItemEntity> recipes;
    /**
     * Next page to request, starting at 1. The request sends the current value and advances it,
     * and each failure path steps it back so a retry asks for the same page: loading page 3 moves
     * it to 4, and a parse error puts it back to 3.
     */
    private int pageNo = 1;
    private KYunHealthApplication app;
    /**
     * Set in onCreate so analytics page events are sent only once the fragment exists, since
     * setUserVisibleHint may be called before onCreate.
     */
    private boolean created = false;
    private MyCollectActivity activity;
    /**
     * Set true each time the view is created, so the next onResume loads the first page once.
     */
    private boolean needRefresh;
    private LinearLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    /**
     * Reports page start and end to analytics as the fragment becomes visible or hidden, using the
     * same page name in both calls so the two events pair up.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (created) {
            if (visible) {
                com.umeng.analytics.MobclickAgent.onPageStart("MyCollectRecipeFragment");
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("MyCollectRecipeFragment");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reciptypelistfragmentlayout,
                container, false);

        app = KYunHealthApplication.getInstance();
        bindViews(view);
        recipes = new ArrayList<>();
        // The host must be MyCollectActivity, otherwise this cast throws ClassCastException;
        // initViews relies on it being set before it runs.
        activity = (MyCollectActivity) getActivity();
        initViews(view);
        setupViews();
        needRefresh = true;
        return view;
    }

    private void initViews(View view) {
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_search_reciptylist);
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        loadMoreContainer = (LoadMoreListLayout) view.findViewById(R.id.load_more_list_view_container);
        listView = (ListView) view.findViewById(R.id.lv_data);
        // The string from the host activity is ignored; the callback only redraws the current
        // rows, and it relies on adapter, which setupViews assigns right after initViews.
        activity.setArticleListener(new StringHandler() {
            @Override
            public void accept(String s) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches one page: isRefresh true starts again from page 1 with an empty list, false fetches
     * the next page. Success with rows keeps load-more open, an empty page or a non-success reply
     * closes it, and a network or parse failure shows a retry message in the footer.
     */
    private void loadRecipes(final boolean isRefresh) {
        if (isRefresh) {
            pageNo = 1;
            recipes.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        listView.setEnabled(true);
        refreshLayout.refreshComplete();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DebugLog.logDebugWithTag("dev", "getid" + app.getShareCategoryId());
            // pageNo++ sends the current page and advances it before any response arrives.
            HttpUtils.get("/recipe/collect")
                    .addParams("pageNo", String.valueOf(pageNo++))
                    .addParams("userId", app.getLoginId())
                    .build().execute(new StringCallback() {

                @Override
                public void onResponse(String response, int id) {
                    // A null or empty body fails the load, so the footer offers a retry of the
                    // same page.
                    if (!StringValidator.isEmptyOrNull(response)) {
                        Gson gson = new Gson();
                        TypeToken<BaseEntity<List<HealthRecipeItemEntity>>> token = new TypeToken<BaseEntity<List<HealthRecipeItemEntity>>>() {
                        };
                        BaseEntity<List<HealthRecipeItemEntity>> baseEntity;
                        // Malformed JSON undoes the page advance and shows the retry footer
                        // instead of appending anything.
                        try {
                            baseEntity = gson.fromJson(response, token.getType());
                        } catch (JsonParseException e) {
                            pageNo--;
                            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            return;
                        }
                        // Only a description of exactly "success" counts; any other description is
                        // shown to the user as a toast.
                        if ("success".equals(baseEntity.getDescription())) {
                            // A non-empty page shows the list and hides the empty view. An empty
                            // page on refresh means nothing is collected, so the empty view
                            // replaces the list, while an empty later page leaves the rows already
                            // shown.
                            if (baseEntity.getDetail() != null && baseEntity.getDetail().size() > 0) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                recipes.addAll(baseEntity.getDetail());
                                DebugLog.logLongError("dev", "综合排序size" + baseEntity.getDetail().size());
                                loadMoreContainer.loadMoreFinish(false, true);
                                adapter.notifyDataSetChanged();
                            } else {
                                loadMoreContainer.loadMoreFinish(false, false);
                                if (isRefresh) {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            loadMoreContainer.loadMoreFinish(false, false);
                            ToastUtil.showToast(getActivity(), baseEntity.getDescription());
                        }
                    } else {
                        pageNo--;
                        loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    pageNo--;
                    listView.setEnabled(true);
                    loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                    refreshLayout.refreshComplete();
                    ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                }
            });
        } else {
            // With no network no request is sent and pageNo is not advanced, so nothing needs
            // undoing.
            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * Wires the adapter, pull-to-refresh and load-more; every load goes through loadRecipes, with
     * refresh passing true and load-more passing false.
     */
    private void setupViews() {
        adapter = new RecipeTypeAdapter(getActivity(), recipes);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // Keeps the refresh animation showing for at least 1000 ms.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadRecipes(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent();
                // A row without a url still opens the web page activity, but with no extras;
                // otherwise the extras carry the url, a collected flag, the recipe id and its name
                // as title.
                if (!StringValidator.isEmptyOrNull(recipes.get(position).getUrl())) {
                    intent.putExtra("url", recipes.get(position).getUrl());
                    intent.putExtra("isCollect", "1");
                    intent.putExtra("itemId", recipes.get(position).getId());
                    intent.putExtra("title", recipes.get(position).getName());
                }
                intent.setClass(CollectRecipeFragment.this.getContext(),
                        WebViewCookBookActivity.class);
                startActivity(intent);

            }
        });
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadRecipes(false);
            }
        });
    }

    private void autoRefresh() {
        refreshLayout.autoRefresh();
    }

    private void bindViews(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The application's recipe-state flag is cleared once consumed, so a change made elsewhere
        // triggers one reload on the next resume; autoRefresh reaches loadRecipes(true) through
        // onRefreshBegin.
        if (needRefresh || app.isRecipeStateChanged()) {
            needRefresh = false;
            app.setRecipeStateChanged(false);
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Called by the adapter with a row position; asks for confirmation, then posts the cancel
     * request for the recipe at that position and removes the row if the server accepts it.
     */
    @Override
    public void onItemDelete(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitleText("");
        dialog.setMessage(getActivity().getString(R.string.toast_delete));
        dialog.setCancelText(getActivity().getString(R.string.cancel));
        dialog.setConfirmText(getActivity().getString(R.string.ok));
        // Listeners are attached after show(); both buttons end by dismissing the dialog.
        dialog.show();
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(ConfirmDialog clicked) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clicked) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    HttpUtils.post("/recipe/collect/cancel/" + recipes.get(position).getId())
                            .addParams("userId", app.getLoginId())
                            .build().execute(new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            handleDeleteResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                        }

                        public void handleDeleteResponse(String response, int id) {
                            TypeToken<BaseEntity<Object>> token = new TypeToken<BaseEntity<Object>>() {
                            };
                            // A null result from HttpUtils.parse is treated as an unreadable
                            // server reply.
                            BaseEntity<Object> baseEntity = HttpUtils.parse(response, token.getType());
                            if (baseEntity == null) {
                                ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
                            } else if ("200".equals(baseEntity.getCode())) {
                                ToastUtil.showToast(getActivity(), "删除成功!");
                                // The count is read before removeRecipe, so a count of 1 means the
                                // list is about to become empty and the empty view replaces it.
                                if (adapter.getCount() == 1) {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                adapter.removeRecipe(position);
                            } else {
                                DebugLog.logDebugWithTag("dev", " 失败" + baseEntity.getDescription()+recipes.get(position).getId()+recipes.get(position).getName());
                                ToastUtil.showToast(getActivity(), "删除失败!");
                            }
                        }
                    });
                } else {
                    ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                }
                // Dismissed as soon as the request is sent, or after the no-network toast, without
                // waiting for the reply.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }
}
