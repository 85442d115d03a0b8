package com.quanelin.android.health.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ExerciseSleepPagerAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

/**
 * 目标设置：运动目标、睡眠目标两页；extra goalSetting 为 "sleepGoal" 时打开睡眠目标
 */
public class KYGoalEnterActivity extends BaseActivity {

    /**
     * 目标页面保存时显示进度
     */
    public ActionBar actionBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_goal_enter;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.goal_enter_title);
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
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_goal);
        viewPager = (ViewPager) findViewById(R.id.view_pager_goal);
        // The adapter is set first so the tabs are built from its pages.
        viewPager.setAdapter(new ExerciseSleepPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // The literal comes first, so a missing extra is null-safe. Only the exact string
        // "sleepGoal" opens page 1. Anything else stays on page 0.
        if ("sleepGoal".equals(getIntent().getStringExtra("goalSetting"))) {
            viewPager.setCurrentItem(1);
        }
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
