/*
 * Shows a pull-to-refresh list of health plans fetched from the server for the logged-in user, and
 * lets the user join a plan, leave one, or open its details. Plans load shortly after every resume
 * and again on each pull. The adapter reports join and quit actions by plan id, and each action
 * posts to the server. On success it sets an application-wide refresh flag and reloads the list.
 * Leaving a plan first needs confirmation in a dialog. The list view, refresh layout and adapter
 * fields are null until initViews runs, and every later callback uses them.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.HealthPlanAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.callback.JsonEntityCallback;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.HealthPlanEntity;
import com.quanelin.android.health.entity.SimpleBaseEntity;
import com.quanelin.android.health.widget.RefreshHeaderView;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;

public class AddHealthPlanActivity extends BaseActivity {

    private ListView planListView;
    private PtrFrameLayout refreshLayout;
    private HealthPlanAdapter planAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_health_plan;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("管理健康计划");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                // The back action simply closes this screen.
                AddHealthPlanActivity.this.finish();
            }
        });
    }

    @Override
    protected void initViews() {
        planListView = (ListView) findViewById(R.id.listview_health_plan);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        // Keeps the refresh header visible for at least 1000 ms, even when the request returns
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        RefreshHeaderView headerView = new RefreshHeaderView(this);
        refreshLayout.setHeaderView(headerView);
        // The header is also registered as a UI handler so it receives pull and refresh state
        // changes and can draw them.
        refreshLayout.addPtrUIHandler(headerView);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the list cannot scroll further up. A downward drag
                // at the top then refreshes instead of scrolling.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, planListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHealthPlans();
            }
        });

        planAdapter = new HealthPlanAdapter(this,1);
        // Join and quit taps from a row arrive here with that plan's id. Quit goes through a
        // confirmation dialog, while join posts immediately.
        planAdapter.setListener(new HealthPlanAdapter.PlanActionListener() {
            @Override
            public void onQuit(String planId) {
                confirmCancelPlan(planId);
            }

            @Override
            public void onJoin(String planId) {
                addPlan(planId);
            }
        });
        planListView.setAdapter(planAdapter);
        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddHealthPlanActivity.this, HealthPlanDetailActivity.class);
                Bundle bundle = new Bundle();
                // Passes the plan at the tapped position as a Serializable under "healthPlan",
                // with the int "tag" set to 0.
                bundle.putSerializable("healthPlan", planAdapter.getPlan(position));
                bundle.putInt("tag", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setListeners() {

    }

    /**
     * Nothing is loaded here. The list is fetched from onResume instead, so it also refreshes when
     * the user returns from another screen such as the detail screen.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 100 ms delay posts the load to the refresh layout's message queue rather than
        // running it inside onResume.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHealthPlans();
            }
        },100);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Requests the plan list for the logged-in user's id. Both pull-to-refresh and onResume end up
     * here, and so do successful join and cancel requests.
     */
    private void loadHealthPlans() {
        HttpUtils.get("/plan/list")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .build()
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // Ending the refresh first closes the header even when parsing fails or the server
                // returns an error code.
                refreshLayout.refreshComplete();
                Type entityType = new TypeToken<BaseEntity<List<HealthPlanEntity>>>() {
                }.getType();

                // A null result from parse is treated as an unreadable server response.
                BaseEntity<List<HealthPlanEntity>> entity = HttpUtils.parse(response, entityType);
                if (entity == null) {
                    ToastUtil.showToastResource(AddHealthPlanActivity.this, R.string.default_toast_server_back_error);
                    return;
                }
                String code = entity.getCode();
                if ("200".equals(code)) {
                    // An empty or missing list leaves the adapter unchanged, so the plans shown
                    // before stay on screen.
                    if (entity.getDetail() != null && entity.getDetail().size() > 0) {
                        List<HealthPlanEntity> planList = entity.getDetail();
                        planAdapter.setPlans(planList);
                    }
                } else {
                    // Any code other than "200" shows the server's own description text.
                    ToastUtil.showToast(AddHealthPlanActivity.this, entity.getDescription());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(AddHealthPlanActivity.this, R.string.default_toast_net_request_failed);
                refreshLayout.refreshComplete();
            }
        });
    }

    /**
     * 添加计划
     */
    private void addPlan(String planId) {
        // On success the application flag is set so other screens know their plan lists are stale.
        // This list then reloads to show the plan's new state.
        HttpUtils.post("/plan/add")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("planId", planId)
                .build()
                .execute(new JsonEntityCallback<SimpleBaseEntity>(AddHealthPlanActivity.this,
                        new Gson()) {
            @Override
            protected void onSuccess(BaseEntity entity) {
                KYunHealthApplication.getInstance().setRefreshHealthPlan(true);
                loadHealthPlans();
                ToastUtil.showToast(AddHealthPlanActivity.this,"添加成功");
            }
        });
    }

    /**
     * 取消计划
     */
    private void confirmCancelPlan(final String planId) {
        // Only the confirm button sends the cancel request. It uses the planId captured through
        // the final parameter, and the cancel button just closes the dialog.
        DebugLog.logDebugWithTag("cancelMyHealthPlan", planId);
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setMessage("确认取消该计划");
        dialog.setConfirmText("确定");
        dialog.setCancelText("取消");
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog confirmDialog) {
                // The dialog is dismissed before the request is sent, so it closes at once
                // whatever the response.
                dialog.dismiss();
                HttpUtils.post("/plan/cancel")
                        .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                        .addParams("planId", planId)
                        .build()
                        .execute(new JsonEntityCallback(AddHealthPlanActivity.this,
                                new Gson()) {
                    @Override
                    protected void onSuccess(BaseEntity entity) {
                        KYunHealthApplication.getInstance().setRefreshHealthPlan(true);
                        loadHealthPlans();
                    }
                });
            }
        });
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog confirmDialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
