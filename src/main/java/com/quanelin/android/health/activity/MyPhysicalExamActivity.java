package com.quanelin.android.health.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.PhysicalExamPagerAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

/**
 * 我的体检：体检预约、注意事项、检查报告三页
 */
public class MyPhysicalExamActivity extends BaseActivity {

    private ActionBar actionBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_physical_exam;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.my_physical_exam_title);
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
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_physical_exam);
        viewPager = (ViewPager) findViewById(R.id.view_pager_physical_exam);
        // There is one tab title per entry in the string array, and the tabs show these titles.
        viewPager.setAdapter(new PhysicalExamPagerAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.physical_exam_tabs)));
        // This must run after setAdapter. The tabs are built from the adapter's pages and titles
        // and then follow swipes on the pager.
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
}
