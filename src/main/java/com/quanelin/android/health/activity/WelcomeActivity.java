/*
 * Shows a four-page guide in a ViewPager and leads to the login screen. initViews inflates the
 * four page layouts, passes them to ViewPagerAdapter in order, and binds the start button inside
 * the fourth page to onClick. onClick calls setWelcomed(false) on the application and opens
 * LoginActivity.
 */
package com.quanelin.android.health.activity;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ViewPagerAdapter;
import com.quanelin.android.health.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

//引导页
public class WelcomeActivity extends BaseActivity  {

    private ViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;

    /**
     * Pages in display order. The list is filled once in initViews and then handed to the adapter.
     */
    private List<View> pageViews = new ArrayList<View>();

    private Button startButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.activity_welcome_view1, null);
        View view2 = inflater.inflate(R.layout.activity_welcome_view2, null);
        View view3 = inflater.inflate(R.layout.activity_welcome_view3, null);
        View view4 = inflater.inflate(R.layout.activity_welcome_view4, null);
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        pageViews.add(view4);
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // The start button is part of the fourth page's layout, so it is looked up on view4 rather
        // than on the activity.
        startButton = (Button) view4.findViewById(R.id.btn_start_use);
        startButton.setOnClickListener(this);

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_use://开始使用
                KYunHealthApplication.getInstance().setWelcomed(false);
                openActivity(LoginActivity.class);
                break;
        }
    }

}
