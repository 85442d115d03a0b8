package com.quanelin.android.health.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ChartPagerAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

/**
 * 数据统计：extras graph（ChartPagerAdapter 的图表类型）、title；日、周、月三页曲线
 */
public class GraphActivity extends BaseActivity {

    private ActionBar actionBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int graph;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_graph;
    }

    @Override
    protected void setupViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The default applies only when extras exist but lack "graph". With no extras at all,
            // graph keeps its field value 0 and title stays null.
            graph = bundle.getInt("graph", ChartPagerAdapter.BLOOD_PRESSURE_TYPE);
            title = bundle.getString("title");
        }
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // A missing title shows an empty bar instead of "null".
        actionBar.setTitle(title == null ? "" : title);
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
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_graph);
        viewPager = (ViewPager) findViewById(R.id.view_pager_graph);
        // The adapter's constructor reads graph, so setupViews has to run before this.
        viewPager.setAdapter(new GraphPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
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

    /**
     * 页标题：日、周、月
     */
    private class GraphPagerAdapter extends ChartPagerAdapter {
        GraphPagerAdapter() {
            super(getSupportFragmentManager(), graph);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position indexes R.array.graph_tabs, so the array needs an entry for every page the
            // adapter makes.
            return getResources().getStringArray(R.array.graph_tabs)[position];
        }
    }
}
