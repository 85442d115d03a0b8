package com.quanelin.android.health.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

/**
 * 心率数据统计：心率曲线网页
 */
public class GraphHeartRateActivity extends BaseActivity {

    private ActionBar actionBar;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_graph_heart_rate;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.graph_heart_rate_title);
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
        webView = (WebView) findViewById(R.id.wv_graph_heart_rate);
        // The chart page draws itself with JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, the page's links open inside this WebView instead of going to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        // The login ID is appended as it is, so the URL constant has to end where the ID belongs.
        webView.loadUrl(ApiConfig.URL_CHART_HEART_RATE + KYunHealthApplication.getInstance().getLoginId());
    }

    @Override
    public void onClick(View view) {

    }
}
