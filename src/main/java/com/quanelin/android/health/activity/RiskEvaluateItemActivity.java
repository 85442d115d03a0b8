package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.RiskChildAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.HealthRiskList;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 风险评估：疾病风险评估列表，点击进入评估页面
 */
public class RiskEvaluateItemActivity extends BaseActivity {

    private ListView listView;
    /**
     * The adapter holds this same list instance. Change it in place (clear/addAll), never reassign
     * it, or the adapter keeps showing the old list.
     */
    private List<HealthRiskList> risks = new ArrayList<HealthRiskList>();
    private RiskChildAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_risk_evaluate_item;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.risk_evaluate_title);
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
        listView = (ListView) findViewById(R.id.lv_risk_evaluate);
        // The empty view shows whenever risks is empty, including before the first load and after
        // a failed load.
        listView.setEmptyView(findViewById(R.id.tv_risk_evaluate_empty));
        adapter = new RiskChildAdapter(this, risks);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RiskEvaluateItemActivity.this, WebTestItem_activity.class);
                // position indexes risks directly, which works because the list has no header
                // view.
                intent.putExtra("url", risks.get(position).getDescUrl());
                intent.putExtra("title", risks.get(position).getName());
                // Fixed string extras "4" and "21" are passed to WebTestItem_activity as they
                // stand.
                intent.putExtra("flag", "4");
                intent.putExtra("sharePoint", "21");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // The path ends with the login id taken from the application instance.
        HttpUtils.get("/home/riskEvaluate/" + KYunHealthApplication.getInstance().getLoginId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(RiskEvaluateItemActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity<List<HealthRiskList>> entity = HttpUtils.parse(response,
                                new TypeToken<BaseEntity<List<HealthRiskList>>>() {
                                }.getType());
                        // Items are replaced only on code "200" with a non-null detail. Otherwise
                        // the previous items stay on screen.
                        if (entity != null && "200".equals(entity.getCode()) && entity.getDetail() != null) {
                            risks.clear();
                            risks.addAll(entity.getDetail());
                            adapter.notifyDataSetChanged();
                        } else if (entity != null) {
                            ToastUtil.showToast(RiskEvaluateItemActivity.this, entity.getDescription());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {

    }
}
