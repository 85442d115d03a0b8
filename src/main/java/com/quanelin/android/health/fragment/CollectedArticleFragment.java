/*
 * Lists the user's collected articles, fetched page by page from the collect endpoint into a list
 * shared with RecommendAdapter. Pull to refresh, which onResume triggers through autoRefresh,
 * calls loadPage(true) to restart from page 1, and the load-more footer calls loadPage(false) for
 * the next page. Tapping an item opens WebTestItem_activity with the article's details as extras.
 * Deleting asks for confirmation and then calls the cancel endpoint, and a successful reply
 * removes the row through the adapter. The host activity must be MyCollectActivity, because
 * onCreateView casts to it.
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
import com.quanelin.android.health.adapter.RecommendAdapter;
import com.quanelin.android.health.adapter.callback.StringAction;
import com.quanelin.android.health.activity.MyCollectActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.RecommendEntity;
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
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * RecommendAdapter calls onItemDelete through this interface after setupList registers the
 * fragment as its listener.
 */
public class CollectedArticleFragment extends Fragment implements RecommendAdapter.OnItemDeleteListener{
    private PtrFrameLayout refreshLayout;
    private LoadMoreListLayout loadMoreContainer;
    private ListView listView;
    private KYunHealthApplication app;

    /**
     * The same list instance is given to the adapter, so loadPage changes it in place and then
     * calls notifyDataSetChanged.
     */
    List<RecommendEntity> articles;

    private RecommendAdapter adapter;
    private LinearLayout emptyView;
    private MyCollectActivity activity;
    /**
     * Next page number to request; loadPage(true) resets it to 1 and each request advances it by
     * one.
     */
    private int page = 1;
    /**
     * Guards setUserVisibleHint so page events are sent only after onCreate.
     */
    private boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    /**
     * Reports visibility as MobclickAgent page start and page end events under one fixed page
     * name, once the fragment is created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created) {
            if (isVisibleToUser) {
                MobclickAgent.onPageStart("MyCollectAticleFragment");
            } else {
                MobclickAgent.onPageEnd("MyCollectAticleFragment");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reciptypelistfragmentlayout,container, false);
        app = KYunHealthApplication.getInstance();
        articles = new ArrayList<>();
        activity = ((MyCollectActivity)getActivity());
        setupEmptyView(view);
        bindViews(view);
        setupList();
        return view ;
    }

    private void setupEmptyView(View view) {
    }

    private void bindViews(View view) {
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_search_reciptylist);
        loadMoreContainer = (LoadMoreListLayout) view.findViewById(R.id.load_more_list_view_container);
        listView = (ListView)view.findViewById(R.id.lv_data);
        // When the activity invokes this action, the adapter only redraws; the string it passes is
        // ignored, and the adapter must already exist, which holds once setupList has run.
        activity.setRecipeListener(new StringAction() {
            @Override
            public void accept(String s) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * For example, a refresh sets page to 1 and requests pageNo 1, leaving page at 2; load more
     * then requests 2, leaving 3. A network error or unparsable reply steps page back to 2, so the
     * retry asks for page 2 again.
     */
    private void loadPage(final boolean refresh) {
        if (refresh) {
            page = 1;
            articles.clear();
            adapter.notifyDataSetChanged();
            listView.setEnabled(false);
        }
        listView.setEnabled(true);
        refreshLayout.refreshComplete();
        // Without a network connection the footer offers a retry, and page is not advanced.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DebugLog.logDebugWithTag("devtag", "getid" + app.getShareCategoryId());
            // pageNo uses page++, so page moves forward as soon as the request is built. A failed
            // request steps it back so the same page is requested again.
            HttpUtils.post("/discovery/news/collect")
                    .addParams("userId", app.getLoginId())
                    .addParams("pageNo", String.valueOf(page++))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            page--;
                            listView.setEnabled(true);
                            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            refreshLayout.refreshComplete();
                            ToastUtil.showToastResource(getActivity(),R.string.ky_toast_net_failed_again);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        public void handleResponse(String response, int id) {
                            // An empty or null body leaves the list and empty view unchanged;
                            // the footer offers a retry of the same page.
                            if (!StringValidator.isEmptyOrNull(response)) {
                                Gson gson = new Gson();
                                BaseEntity<List<RecommendEntity>> messRecord;
                                try {
                                    messRecord = gson.fromJson(response,
                                            new TypeToken<BaseEntity<List<RecommendEntity>>>() {
                                            }.getType());
                                } catch (JsonParseException e) {
                                    page--;
                                    loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                                    return;
                                }
                                // The reply counts as success only when its description is exactly
                                // "success"; any other description is shown as a toast, and page
                                // is not stepped back.
                                if ("success".equals(messRecord.getDescription())){
                                        if (messRecord.getDetail() != null && messRecord.getDetail().size() > 0) {
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            emptyView.setVisibility(View.GONE);
                                            articles.addAll(messRecord.getDetail());
                                            DebugLog.logLongError("devtag", "我的收藏文章"+messRecord.getDetail().size());
                                            // The second argument is true when a page has items
                                            // and false when a page comes back empty, which tells
                                            // the footer whether more pages may follow.
                                            loadMoreContainer.loadMoreFinish(false, true);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            loadMoreContainer.loadMoreFinish(false, false);
                                            // An empty first page replaces the list with the empty
                                            // view; an empty later page keeps the items already
                                            // shown.
                                            if (refresh) {
                                                refreshLayout.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                } else {
                                    loadMoreContainer.loadMoreFinish(false, false);
                                    ToastUtil.showToast(getActivity(), messRecord.getDescription());
                                }
                            } else {
                                page--;
                                loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
                            }
                        }
                    });
        } else {
            loadMoreContainer.loadMoreError(0, "加载失败，点击加载更多");
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    private void setupList() {
        adapter = new RecommendAdapter(getActivity(), articles);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        RefreshHeaderView header = new RefreshHeaderView(getActivity());

        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // The pull-to-refresh header stays for at least 1000 ms per refresh.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadPage(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list can scroll no further up, that is,
                // when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // Extras are added only when the article has a URL; without one, the activity is still
        // started, with no extras.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                if (!(StringValidator.isEmptyOrNull(articles.get(position).getArticleUrl()))) {
                    intent.putExtra("url", articles.get(position).getArticleUrl());
                    intent.putExtra("collectUrl", "/discovery/news/collect/");
                    intent.putExtra("cancelcollectUrl", "/discovery/news/collect/cancel/");
                    intent.putExtra("itemId", articles.get(position).getId());
                    intent.putExtra("title", articles.get(position).getTitle());
                    intent.putExtra("flag", "3");
                    intent.putExtra("shareUrl", articles.get(position).getShareUrl());
                    intent.putExtra("shareImgUrl", articles.get(position).getImageUrl());
                    intent.putExtra("shareContent", articles.get(position).getSummary());
                    intent.putExtra("sharePoint", "20");
                }
                intent.setClass(getContext(), WebTestItem_activity.class);
                startActivity(intent);
            }
        });

        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadPage(false);
            }
        });

    }

    /**
     * autoRefresh triggers onRefreshBegin and so loadPage(true); the list is therefore reloaded
     * from page 1 on every resume.
     */
    @Override
    public void onResume() {
        // refreshLayout.autoRefresh() is called before super.onResume().
        refreshLayout.autoRefresh();
        super.onResume();
    }

    /**
     * position is captured when the dialog opens and read again on confirm to get the article id.
     * The dialog is dismissed right after the request is sent, without waiting for the reply.
     */
    @Override
    public void onItemDelete(final int position) {
     final ConfirmDialog  dialog = new ConfirmDialog(getActivity());
        dialog.setTitleText("");
        dialog.setMessage(getActivity().getString(R.string.toast_delete));
        dialog.setCancelText(getActivity().getString(R.string.cancel));
        dialog.setConfirmText(getActivity().getString(R.string.ok));
        dialog.show();
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog confirmDialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog confirmDialog) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        HttpUtils.get("/discovery/news/collect/cancel/" + articles.get(position).getId())
                                .addParams("userId", app.getLoginId())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        e.printStackTrace();
                                        ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        handleDeleteResponse(response, id);
                                    }

                                    public void handleDeleteResponse(String response, int id) {
                                        // A null parse result is reported as a server error; only
                                        // the code "200" counts as a successful delete.
                                        BaseEntity<Object> loginInfo = HttpUtils.parse(response, new TypeToken<BaseEntity<Object>>() {
                                        }.getType());
                                        if (loginInfo == null) {
                                            ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
                                        } else if ("200".equals(loginInfo.getCode())) {
                                            ToastUtil.showToast(getActivity(), "删除成功!");
                                            // The count is checked before removal, so a count of 1
                                            // means this delete empties the list and the empty
                                            // view takes its place.
                                            if (adapter.getCount() == 1) {
                                                refreshLayout.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.VISIBLE);
                                            }
                                            adapter.removeItem(position);
                                        } else {
                                            ToastUtil.showToast(getActivity(), "删除失败!");
                                        }
                                    }
                                });
                    } else {
                        ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                    }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registers this fragment with the account manager after calling super.onDestroy().
        KYunHealthApplication.getAccountManager().watch(this);
    }
}
