package com.quanelin.android.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.AddHealthPlanActivity;
import com.quanelin.android.health.activity.HealthPlanDetailActivity;
import com.quanelin.android.health.activity.HelpImgActivity;
import com.quanelin.android.health.activity.MyMessageActivity;
import com.quanelin.android.health.adapter.HealthPlanAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.HealthPlanEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.BadgeView;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import okhttp3.Call;

/**
 * 健康管理
 */
public class HealthPlanFragment extends Fragment {

    private static final String TAG = HealthPlanFragment.class.getSimpleName();
    private PtrFrameLayout refreshLayout;
    private ListView listView;
    private HealthPlanAdapter adapter;
    private View emptyView;

    private BadgeView badgeView;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private UnreadCountReceiver unreadReceiver;

    /**
     * Cleared on the first view creation, so d() skips analytics only for hidden changes before
     * any view exists.
     */
    private boolean firstCreate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_plan, container, false);
        firstCreate = false;//重建
        DebugLog.logDebugWithTag("HealthPlanFragment", "onCreateView");
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(getActivity());
        unreadReceiver = new UnreadCountReceiver();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // actionbar 右上角添加提醒功能
        badgeView = new BadgeView(getActivity(), (TextView) view.findViewById(R.id.actionbar_plus));
        badgeView.setTextSize(9);
        badgeView.setBadgeMargin(0, 0);

        ActionBar actionBar = (ActionBar) view.findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.ky_str_health_plan);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.tab_btn_remaind_btn_selector;
            }

            @Override
            public void onAction(View view) {
                Intent intent = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(intent);
            }
        });

        // 添加计划按钮
        FloatingActionButton fav_add_plan = (FloatingActionButton) view.findViewById(R.id.fab_health_plan_to_add);
        fav_add_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddHealthPlanActivity.class);
                startActivity(intent);
            }
        });

        // 空view
        emptyView = view.findViewById(R.id.rlayout_health_plan_empty_view);

        listView = (ListView) view.findViewById(R.id.listview_health_plan);
        // 设置刷新layout
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        // Keeps the refresh header shown for at least 1000 ms, so a fast response does not just
        // flicker it.
        refreshLayout.setLoadingMinTime(1000);
        RefreshHeaderView headerView = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.addPtrUIHandler(headerView);

        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list cannot scroll further up.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }


            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadPlans();
            }
        });


        adapter = new HealthPlanAdapter(getActivity(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HealthPlanDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("healthPlan", adapter.getPlan(position));
                // tag 1 is passed to the detail screen together with the chosen plan.
                bundle.putInt("tag", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // First load on view creation; later loads come from a pull or from a refresh triggered in
        // V().
        loadPlans();
    }

    private void loadPlans() {
        HttpUtils.get("/plan").addParams("userId", KYunHealthApplication.getInstance().getLoginId()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                parseResponse(response, id);
            }
            @Override
            public void onError(Call call, Exception e,  int id) {
                ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                refreshLayout.refreshComplete();
            }
            public void parseResponse(String response, int id) {
                // Ends the refresh animation before parsing, so it stops even if the response is
                // rejected.
                refreshLayout.refreshComplete();
                BaseEntity entity = HttpUtils.parse(response, new TypeToken<BaseEntity<List<HealthPlanEntity>>>() {
                }.getType());
                if (entity == null) {
                    ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
                } else {
                    if ("200".equals(entity.getCode())) {
                        // Clears the pending-refresh flag so V() does not reload again until
                        // something sets it.
                        KYunHealthApplication.getInstance().setRefreshHealthPlan(false);
                        // A null or empty detail list shows the empty view and leaves the
                        // adapter's old plans untouched.
                        if (entity.getDetail() != null && ((List) entity.getDetail()).size() > 0) {
                            emptyView.setVisibility(View.INVISIBLE);
                            adapter.setPlans((List<HealthPlanEntity>) entity.getDetail());
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyView);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), entity.getDescription());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.logDebugWithTag(TAG, "onResume  isHidden:" + isHidden());
        // Analytics, refresh and badge work run only while the fragment is not hidden; hidden
        // switches are handled in d().
        if (!isHidden()) {
            com.umeng.analytics.MobclickAgent.onPageStart("HealthPlanFragment");
            if (KYunHealthApplication.getInstance().isRefreshHealthPlan()) {
                // e() starts a refresh, whose pull handler calls loadPlans().
                refreshLayout.autoRefresh();
            }
            refreshBadge();
        }
        // The receiver is registered here and unregistered in W(), so badge updates arrive only
        // between those two calls.
        broadcastManager.registerReceiver(unreadReceiver, new IntentFilter("com.quanelin.android.health.unreadCount"));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isHidden()) {
            com.umeng.analytics.MobclickAgent.onPageEnd("HealthPlanFragment");
        }
        broadcastManager.unregisterReceiver(unreadReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logDebugWithTag(TAG, "onHiddenChanged:" + hidden);
        if (!firstCreate) {
            if (!hidden) {
                // 不隐藏
                com.umeng.analytics.MobclickAgent.onPageStart("HealthPlanFragment");
                refreshBadge();
            } else {
                com.umeng.analytics.MobclickAgent.onPageEnd("HealthPlanFragment");
            }
        }

        // Each time the fragment is shown, the guide screen opens for layout 4 until the app's
        // flag for it is set.
        if (!hidden) {//healthplan引导图
            if (!KYunHealthApplication.getInstance().isHelpImgFour()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HelpImgActivity.class);
                intent.putExtra("thisLayout", "4");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    private void refreshBadge() {
        int count = KYunHealthApplication.getInstance().getNewNotiMessageCount();
        // A count of zero hides the badge instead of showing "0".
        if (count != 0) {
            badgeView.setText(String.valueOf(count));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }

    class UnreadCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again so that any other broadcast reaching this receiver is
            // ignored.
            if ("com.quanelin.android.health.unreadCount".equals(intent.getAction())) {
                refreshBadge();
            }
        }
    }
}
