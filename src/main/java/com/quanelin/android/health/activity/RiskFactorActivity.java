package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.RiskChildAdapter;
import com.quanelin.android.health.adapter.TrendListAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.HealthCondition;
import com.quanelin.android.health.entity.HealthRiskList;
import com.quanelin.android.health.entity.TrendList;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 风险因素：首页传来的 HealthCondition（extra serializable）中的健康风险、疾病、疾病风险（点击看说明）和趋势
 */
public class RiskFactorActivity extends BaseActivity {

    private ActionBar actionBar;
    private HealthCondition condition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_risk_factor;
    }

    @Override
    protected void setupViews() {
        // A missing extra falls back to an empty HealthCondition so initViews can call its
        // getters. Its lists may then be null, which showList and the trend adapter handle.
        condition = (HealthCondition) getIntent().getSerializableExtra("serializable");
        if (condition == null) {
            condition = new HealthCondition();
        }
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.risk_factor_title);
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
        showList(R.id.lv_risk_factor_health, condition.getHealthRiskList());
        showList(R.id.lv_risk_factor_disease, condition.getDiseaseList());
        showList(R.id.lv_risk_factor_disease_risk, condition.getDiseaseRiskList());
        ((ListView) findViewById(R.id.lv_risk_factor_trend)).setAdapter(new TrendListAdapter(this,
                condition.getTrendList() == null ? new ArrayList<TrendList>() : condition.getTrendList()));
    }

    private void showList(int listId, List<HealthRiskList> items) {
        // A null list is replaced by an empty one. This final list is what the click listener
        // indexes.
        final List<HealthRiskList> list = items == null ? new ArrayList<HealthRiskList>() : items;
        ListView listView = (ListView) findViewById(listId);
        listView.setAdapter(new RiskChildAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HealthRiskList item = list.get(position);
                // Items without a descUrl do nothing when clicked.
                if (!StringValidator.isEmptyOrNull(item.getDescUrl())) {
                    Intent intent = new Intent(RiskFactorActivity.this, WebViewActivity.class);
                    intent.putExtra("url", item.getDescUrl());
                    // The name is passed as useSelfTitle so WebViewActivity keeps it instead of
                    // the page title.
                    intent.putExtra("useSelfTitle", item.getName());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {

    }
}
