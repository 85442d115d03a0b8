/*
 * Shows one chart type as three swipeable pages, each with its own tab, and can share a screenshot
 * of the page in view. onCreateView inflates the layout and calls initTabs. initTabs builds the
 * tab entries, gives the ViewPager a ChartPagerAdapter for chartType, and links tab and pager
 * selection both ways. shareCurrentChart uses the pager's current item to find the matching
 * WebView, captures it, writes it to a temp file and opens the share board. The lifecycle
 * overrides report page start and end to analytics under one page name, depending on the hidden
 * state and on whether the view has been created.
 */
package com.quanelin.android.health.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ChartPagerAdapter;
import com.quanelin.android.health.entity.TabEntity;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;

public class DataGraphFragment extends Fragment {

    private ViewPager viewPager;
    private CommonTabLayout tabLayout;

    private View rootView;

    /**
     * One tab entry is built for each title, so the three entries here set the tab count and the
     * indexes 0 to 2 that shareCurrentChart checks.
     */
    private String[] tabTitles = new String[]{"日平均", "周平均", "月平均"};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    /**
     * Starts true and is cleared in onCreateView, so onHiddenChanged reports analytics only once
     * the view exists.
     */
    private boolean viewCreated = true;

    /**
     * Passed to the pager adapter, and used as the row index into
     * ChartWebFragment.CHART_TYPE_GROUPS when picking the WebView to capture.
     */
    private int chartType = 8;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_graph, container, false);
        viewCreated = false;
        initTabs(rootView);

        return rootView;
    }

    private void initTabs(View rootView) {
        // Cleared first because the fragment instance can outlive its view; a second onCreateView
        // would otherwise append duplicate tab entries.
        tabEntities.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }
        tabLayout = (CommonTabLayout) rootView.findViewById(R.id.tab_layout);

        ChartPagerAdapter pagerAdapter = new ChartPagerAdapter(getChildFragmentManager(), chartType);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager_graph);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabData(tabEntities);
        // Tab taps move the pager and page swipes move the tab, so both selectors stay on the same
        // index; reselecting a tab does nothing.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Looks up the WebView for the visible page by id: with chartType 8 and page 1, for example,
     * the id is CHART_TYPE_GROUPS[8][1]. A current item outside 0 to 2 leaves bitmap null, and
     * then nothing is shared. The image is saved as share_img_temp.jpg in ScreenShotUtils.saveDir
     * and decoded back from that file for the share, so each share overwrites the previous temp
     * image.
     */
    public void shareCurrentChart() {
        Bitmap bitmap = null;
        if (viewPager.getCurrentItem() == 0) {
            WebView webView = (WebView) rootView.findViewById(ChartWebFragment.CHART_TYPE_GROUPS[chartType][0]);
            bitmap = ScreenShotUtils.captureWebView(webView);
        } else if (viewPager.getCurrentItem() == 1) {
            WebView webView = (WebView) rootView.findViewById(ChartWebFragment.CHART_TYPE_GROUPS[chartType][1]);
            bitmap = ScreenShotUtils.captureWebView(webView);
        } else if (viewPager.getCurrentItem() == 2) {
            WebView webView = (WebView) rootView.findViewById(ChartWebFragment.CHART_TYPE_GROUPS[chartType][2]);
            bitmap = ScreenShotUtils.captureWebView(webView);
        }

        if (bitmap != null) {
            String urlStr = ScreenShotUtils.saveDir + "share_img_temp.jpg";
            File targetFile = new File(urlStr);
            ScreenShotUtils.saveBitmap(bitmap, targetFile);
            UMImage shareImage = new UMImage(getActivity(), BitmapFactory.decodeFile(ScreenShotUtils.saveDir + "share_img_temp.jpg"));
            UmengShareUtil.shareMediaWithBoard(getActivity(), shareImage, "16");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before onCreateView runs, hidden changes are not reported; after it, showing the
        // fragment starts the page and hiding it ends the page.
        if (!viewCreated) {
            if (!isHidden()) {
                MobclickAgent.onPageStart("SleepDataGraphFragment");
            } else {
                MobclickAgent.onPageEnd("SleepDataGraphFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause report only while the fragment is not hidden, so a hidden fragment that
        // resumes with its host is not counted; onHiddenChanged covers showing and hiding in
        // between.
        if (!isHidden()) {
            MobclickAgent.onPageStart("SleepDataGraphFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            MobclickAgent.onPageEnd("SleepDataGraphFragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }

}
