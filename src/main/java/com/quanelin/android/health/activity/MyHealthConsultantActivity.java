package com.quanelin.android.health.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.DoctorAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.DoctorInfoEntity;
import com.quanelin.android.health.entity.DoctorsEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的健康顾问：私人医生列表（聊天、医生详情）
 */
public class MyHealthConsultantActivity extends BaseActivity {

    private ActionBar actionBar;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Shared with the adapter and refreshed in place. Do not reassign it.
     */
    private List<DoctorInfoEntity> doctors = new ArrayList<DoctorInfoEntity>();
    private DoctorAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_health_consultant;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.my_health_consultant_title);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_my_health_consultant);
        emptyView = (TextView) findViewById(R.id.tv_my_health_consultant_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DoctorAdapter(this, doctors);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_my_health_consultant_guidence).setOnClickListener(this);
    }

    /**
     * Only redraws the rows already loaded; the list itself is not fetched again here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 聊天回来后刷新未读数
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        // This endpoint answers with ServerBaseEntity. Success is status "success", not code
        // "200", and the user goes in as appUserId.
        HttpUtils.post(ApiConfig.PATH_PRIVATE_DOCTOR_LIST)
                .addParams("appUserId", KYunHealthApplication.getInstance().getLoginId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(MyHealthConsultantActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ServerBaseEntity<DoctorsEntity> entity = HttpUtils.parse(response,
                                new TypeToken<ServerBaseEntity<DoctorsEntity>>() {
                                }.getType());
                        if (entity != null && "success".equals(entity.getStatus())) {
                            // Cleared before the null checks, so a success with no data or no
                            // doctor list shows the empty view.
                            doctors.clear();
                            if (entity.getData() != null && entity.getData().getDoctorList() != null) {
                                doctors.addAll(entity.getData().getDoctorList());
                            }
                            adapter.notifyDataSetChanged();
                            // RecyclerView has no empty view of its own, so visibility is set by
                            // hand. It changes only after a successful response; on error it keeps
                            // its last state.
                            emptyView.setVisibility(doctors.isEmpty() ? View.VISIBLE : View.GONE);
                        } else if (entity != null) {
                            // A failure carries its message in errorMsg. An unparseable response
                            // shows nothing.
                            ToastUtil.showToast(MyHealthConsultantActivity.this, entity.getErrorMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_my_health_consultant_guidence) {
            // 个性化指导
            startActivity(new Intent(this, ContainerActivity.class).putExtra("tag", "guidence"));
        }
    }
}
