/*
 * Lists articles of one type in a paged RecyclerView with pull-to-refresh and load-more, and opens
 * a tapped article in WebTestItem_activity with its share and collect data. The type comes from
 * the fragment arguments, is sent with each request and also tags the Umeng page events. The first
 * load waits until the view exists and the base class's visible flag is set, then starts an
 * animated auto refresh. Both refresh and load-more go through loadData, which tracks the next
 * page number and either replaces or appends the adapter's items. The inner adapter, divider
 * decoration and click interface are used only by this list.
 */
package com.quanelin.android.health.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.base.LazyFragment;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.RecommendEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ConsultFragment extends LazyFragment {

    private static final String TAG = "ConsultFragment";

    /**
     * Bundle key under which newInstance stores the type.
     */
    private static final String paramKey = "param1";

    /**
     * Defaults to "1" when the key is absent, and stays null if the fragment has no arguments at
     * all.
     */
    private String type;
    private boolean statsEnabled = false;
    private boolean viewCreated;
    /**
     * Set on the first response of any kind, so lazyLoad never auto-refreshes again for this
     * instance, even when that response carried an error.
     */
    private boolean dataLoaded;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page to request: a refresh resets it to 1, and each request sends the current value and
     * then advances it.
     */
    private int pageNo = 1;
    private RecommendAdapter adapter;

    public ConsultFragment() {
    }


    public static ConsultFragment newInstance(String type) {
        ConsultFragment fragment = new ConsultFragment();
        Bundle args = new Bundle();
        args.putString(paramKey, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(paramKey, "1");
            pageNo = 1;
        }
        statsEnabled = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The page name includes the type, so each type's visits are counted separately.
        super.setUserVisibleHint(isVisibleToUser);
        if (statsEnabled) {
            if (isVisibleToUser) {
                MobclickAgent.onPageStart("ConsultFragment" + type);
            } else {
                MobclickAgent.onPageEnd("ConsultFragment" + type);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consult, container, false);
        initViews(view);
        // Set after initViews so lazyLoad below can rely on refreshLayout and adapter existing.
        viewCreated = true;
        // Covers the case where the fragment was already visible before its view was created.
        lazyLoad();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.consult_smartLayout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter holds the fragment so Glide image loads follow the fragment's lifecycle.
        adapter = new RecommendAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // add divider
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources(),
                R.color.ky_color_e5e5e5,
                R.dimen.actionbar_below_divider_height,
                LinearLayoutManager.VERTICAL));
        // set adapter
        recyclerView.setAdapter(adapter);
        // Set right after setAdapter, while the list is still empty, so every bound row gets the
        // click handler.
        adapter.setOnItemClickListener(new RecommendClickListener() {
            @Override
            public void onItemClick(RecommendEntity item) {
                Intent intent = new Intent();
                // Hands the article URL, id, title and share fields to the web activity, along
                // with fixed collect, cancel, flag and point values.
                intent.putExtra("url",item.getArticleUrl());
                intent.putExtra("collectUrl","/discovery/news/collect/");
                intent.putExtra("cancelcollectUrl","/discovery/news/collect/cancel/");
                intent.putExtra("itemId",item.getId());
                intent.putExtra("flag","3");
                intent.putExtra("title",item.getTitle());
                intent.putExtra("shareUrl",item.getShareUrl());
                intent.putExtra("shareImgUrl",item.getImageUrl());
                intent.putExtra("shareContent",item.getSummary());
                intent.putExtra("sharePoint","20");
                intent.setClass(getActivity(), WebTestItem_activity.class);
                startActivity(intent);
            }
        });
        // Both gestures share loadData; only the refresh flag differs, and it decides whether the
        // page resets and whether items are replaced or appended.
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadData(false);
            }

            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadData(true);
            }
        });
    }


    @Override
    protected void onInvisible() {
    }

    @Override
    protected void lazyLoad() {
        // visible is the flag kept by LazyFragment; both conditions must hold before any request
        // is made.
        if (!viewCreated || !visible) {
            return;
        }
        // After the first response nothing reloads automatically; otherwise autoRefresh starts the
        // refresh animation after 200 ms and fires onRefresh, which calls loadData(true).
        if (dataLoaded) {
            return;
        }
        // delay showing refresh
        refreshLayout.autoRefresh(200);
    }


    /**
     * Requests one page. For example, a refresh sends pageNo 1 and leaves 2, and a following
     * load-more sends 2 and leaves 3.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh){
            pageNo = 1;
        }
        // With no network nothing is sent, and pageNo is not advanced.
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            HttpUtils.post("/discovery/news/").addParams("userId", KYunHealthApplication.getInstance().getLoginId())// 用户ID
                    .addParams("type", type)// 类型，对应一级目录
                    .addParams("pageNo", String.valueOf(pageNo++))// 页码/1
                    .addParams("folderId", "1")// 公用传值1
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    dataLoaded = true;
                    // An empty or null body is treated as a failed request and only shows the
                    // retry toast.
                    if (!StringValidator.isEmptyOrNull(response)) {
                        BaseEntity<List<RecommendEntity>> entity;
                        try {
                            entity = new Gson().fromJson(response, new
                                    TypeToken<BaseEntity<List<RecommendEntity>>>() {
                                    }.getType());
                        } catch (JsonParseException e) {
                            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                            return;
                        }
                        // Success is signalled by the description field reading "success";
                        // otherwise that description itself is shown as the message.
                        if ("success".equals(entity.getDescription())) {
                            if (entity.getDetail() != null && entity.getDetail().size() > 0) {
                                if (isRefresh){
                                    adapter.replaceItems(entity.getDetail());
                                }else {
                                    adapter.addItems(entity.getDetail());
                                }
                            }else {
                                // An empty page marks the end of data, so the layout stops
                                // offering load-more, and a toast tells the user.
                                refreshLayout.setNoMoreData(true);
                                ToastUtil.showToast(getActivity(),"没有更多数据！");
                            }
                        }else {
                            ToastUtil.showToast(getActivity(), entity.getDescription());
                        }
                    }else {
                        ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Undoes the advance made when the request was sent, so the next load-more
                    // asks for the same page; for example, sending page 3 left 4, and the error
                    // puts it back to 3.
                    pageNo--;
                    ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // Runs after either outcome and stops whichever indicator is active, refresh
                    // or load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });

        } else {
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * Keeps its own item list, which only addItems and replaceItems fill; both redraw the whole
     * list.
     */
    private class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

        /**
         * Owned by the adapter; callers' lists are copied in with addAll, so later changes to
         * those lists do not reach the adapter.
         */
        private List<RecommendEntity> items = new ArrayList<>();
        private Fragment fragment;
        private RecommendClickListener listener;

        public RecommendAdapter(Fragment fragment) {
            this.fragment = fragment;
        }

        public void addItems(List<RecommendEntity> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void replaceItems(List<RecommendEntity> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void clearItems() {
            this.items.clear();
        }

        public void setOnItemClickListener(RecommendClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecommendAdapter.RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .find_tuijian_lv_item2, null);
            return new RecommendAdapter.RecommendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecommendAdapter.RecommendViewHolder holder, int position) {
            holder.titleView.setText(items.get(position).getTitle());
            com.bumptech.glide.Glide.with(fragment).load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.home_img_assess).into(holder.imageView);

            // The summary is set to blank when missing, so a recycled row does not keep an earlier
            // summary.
            if (!StringValidator.isEmptyOrNull(items.get(position).getSummary())) {
                holder.summaryView.setText(items.get(position).getSummary());
            } else {
                holder.summaryView.setText("");
            }
            holder.readCountView.setText(items.get(position).getPageView());
            if (listener != null) {
                // A new click listener is attached on each bind, but only if
                // setOnItemClickListener ran before the row was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time, because rows can move after binding
                        // and the bound position may be stale.
                        int position = holder.getLayoutPosition();
                        listener.onItemClick(items.get(position));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class RecommendViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView imageView;
            private TextView summaryView;
            private TextView readCountView;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_tuijian_title);
                imageView = (ImageView) itemView.findViewById(R.id.iv_tuijian);
                summaryView = (TextView) itemView.findViewById(R.id.tuijian_message);
                readCountView = (TextView) itemView.findViewById(R.id.tv_read_number);
            }
        }
    }

    /**
     * Paints a solid color strip after each row of a LinearLayoutManager list along the given
     * orientation, and reserves room for it.
     */
    class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final Drawable divider;

        private final int orientation;

        private final int dividerSize;

        public DividerItemDecoration(Resources resources,
                                     @android.support.annotation.ColorRes int colorResId,
                                     @android.support.annotation.DimenRes int dividerSizeResId,
                                     int orientation) {
            // The color resource becomes a ColorDrawable, and the dimension resource is converted
            // to whole pixels.
            divider = new ColorDrawable(resources.getColor(colorResId));
            dividerSize = resources.getDimensionPixelSize(dividerSizeResId);
            this.orientation = orientation;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                int childCount = parent.getChildCount();
                // Stops one before the last attached child, so no strip is painted after the final
                // visible item; each horizontal strip spans the padded height and starts past the
                // child's right margin.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int left = child.getRight() + params.rightMargin;
                    int right = left + dividerSize;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            } else {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The strip starts below the child's bottom margin; for example, a child
                    // ending at 120 px with a 4 px margin and a 1 px divider gets the band from
                    // 124 to 125.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + dividerSize;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Every item, including the last, reserves dividerSize on its right or bottom side,
            // which gives onDraw room to paint.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.set(0, 0, dividerSize, 0);
            } else {
                outRect.set(0, 0, 0, dividerSize);
            }
        }
    }

    /**
     * Click callback set on RecommendAdapter; it receives the entity of the tapped row.
     */
    public interface RecommendClickListener {
        void onItemClick(RecommendEntity item);
    }
}
