package com.quanelin.android.health.view;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.umeng.socialize.media.UMImage;

/**
 * 体质测试网页：extras url、title；分享用 shareUrl、image、shareContent
 */
public class KYHealthWebViewForArchiveActivity extends BaseActivity {

    private ActionBar actionBar;
    private WebView webView;
    private String url;
    private String title;
    private String shareUrl;
    private String image;
    private String shareContent;
    private String flag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_health_web_view_for_archive;
    }

    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        shareUrl = intent.getStringExtra("shareUrl");
        image = intent.getStringExtra("image");
        shareContent = intent.getStringExtra("shareContent");
        flag = intent.getStringExtra("flag");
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
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                UMImage shareImage = StringValidator.isEmptyOrNull(image) ? null
                        : new UMImage(KYHealthWebViewForArchiveActivity.this, image);
                UmengShareUtil.shareWithBoard(KYHealthWebViewForArchiveActivity.this, title, shareContent,
                        StringValidator.isEmptyOrNull(shareUrl) ? url : shareUrl, shareImage, "0", flag);
            }

            @Override
            public int getIconRes() {
                return R.drawable.tab_btn_share_btn_selector;
            }
        });
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.wv_archive);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        if (!StringValidator.isEmptyOrNull(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
