package com.quanelin.android.health.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.fragment.DataGraphFragment;
import com.quanelin.android.health.fragment.SleepPulseWebViewFragment;
import com.quanelin.android.health.view.ActionBar;

/**
 * 睡眠数据统计：睡眠曲线（DataGraphFragment）与睡眠心率（SleepPulseWebViewFragment）两页切换
 */
public class GraphSleepActivity extends BaseActivity {

    private ActionBar actionBar;
    private RadioGroup radioGroup;
    private Fragment sleepFragment;
    private Fragment pulseFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_graph_sleep;
    }

    @Override
    protected void setupViews() {
        String title = getIntent().getStringExtra("title");
        actionBar = (ActionBar) findViewById(R.id.actionbar);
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
        radioGroup = (RadioGroup) findViewById(R.id.rg_graph_sleep);
        // After the activity is recreated, the manager restores the tagged fragments; they are
        // reused here so the container doesn't get a second pair.
        sleepFragment = getSupportFragmentManager().findFragmentByTag("sleep");
        pulseFragment = getSupportFragmentManager().findFragmentByTag("pulse");
        if (sleepFragment == null || pulseFragment == null) {
            sleepFragment = new DataGraphFragment();
            pulseFragment = new SleepPulseWebViewFragment();
            // Both fragments share one container, and the pulse page is hidden, so the sleep page
            // shows first.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_graph_sleep, sleepFragment, "sleep")
                    .add(R.id.fl_graph_sleep, pulseFragment, "pulse")
                    .hide(pulseFragment)
                    .commit();
        }
    }

    @Override
    protected void setListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked ID other than rb_graph_sleep shows the pulse page.
                boolean sleep = checkedId == R.id.rb_graph_sleep;
                // Show and hide happen in one transaction, so both pages are never visible
                // together.
                getSupportFragmentManager().beginTransaction()
                        .show(sleep ? sleepFragment : pulseFragment)
                        .hide(sleep ? pulseFragment : sleepFragment)
                        .commit();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {

    }
}
