package com.quanelin.android.health.view;

import android.content.Intent;
import android.view.View;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.umeng.socialize.media.UMImage;

/**
 * 体质测试网页：extras url、title；分享用 shareUrl、image、shareContent
 */
public class KYHealthWebViewForArchiveActivity extends WebViewActivity {

    private String shareUrl;
    private String image;
    private String shareContent;
    private String flag;

    @Override
    protected void setupViews() {
        // The parent sets up actionBar, title and url, and they are used below.
        super.setupViews();
        Intent intent = getIntent();
        shareUrl = intent.getStringExtra("shareUrl");
        image = intent.getStringExtra("image");
        shareContent = intent.getStringExtra("shareContent");
        flag = intent.getStringExtra("flag");
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                // An empty image extra shares with no picture.
                UMImage shareImage = StringValidator.isEmptyOrNull(image) ? null
                        : new UMImage(KYHealthWebViewForArchiveActivity.this, image);
                // An empty shareUrl falls back to the page url. "0" and flag are passed through as
                // given.
                UmengShareUtil.shareWithBoard(KYHealthWebViewForArchiveActivity.this, title, shareContent,
                        StringValidator.isEmptyOrNull(shareUrl) ? url : shareUrl, shareImage, "0", flag);
            }

            @Override
            public int getIconRes() {
                return R.drawable.tab_btn_share_btn_selector;
            }
        });
    }
}
