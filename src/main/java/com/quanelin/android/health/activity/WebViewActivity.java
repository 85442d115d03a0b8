package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.view.ActionBar;

/**
 * 通用网页页面：extras url，标题 useSelfTitle（为空时取 title，再为空时取网页标题）
 */
public class WebViewActivity extends BaseActivity {

    protected ActionBar actionBar;
    private WebView webView;
    private ProgressBar progressBar;
    protected String url = "";
    protected String title = "";
    private boolean useSelfTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        // Either extra may be missing, leaving url or title null despite the "" defaults.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("useSelfTitle");
        // useSelfTitle is true only when that extra is non-empty. Otherwise the "title" extra is
        // used.
        useSelfTitle = !StringValidator.isEmptyOrNull(title);
        if (!useSelfTitle) {
            title = intent.getStringExtra("title");
        }
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // A null title is shown as an empty string.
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
        webView = (WebView) findViewById(R.id.wv_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is visible while loading and hidden once progress reaches 100.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // 没有指定标题时显示网页标题
                if (!useSelfTitle && StringValidator.isEmptyOrNull(title)) {
                    actionBar.setTitle(pageTitle);
                }
            }
        });
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        // With no url the page stays blank.
        if (!StringValidator.isEmptyOrNull(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through web history first. The activity closes only when there is no page to
        // return to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

    }
}
