/*
 * Shows a daily recommended article in a WebView, loading the URL passed as the "articleUrl"
 * intent extra. The action bar gets a back action that closes the screen, plus two extra icons
 * taken from selector drawables.
 */
package com.quanelin.android.health.activity;

import android.view.View;
import android.webkit.WebView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.view.ActionBar;

public class DayilyRecommentActivity extends BaseActivity{

    private ActionBar actionBar;
    private WebView webView;
    /**
     * Starts empty, but loadData overwrites it with the extra, which is null when the extra is
     * absent.
     */
    private String articleUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dayily_recomment;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.kyun_health_daily_recomment);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction(){

            @Override
            public int getIconRes() {
                return R.drawable.tab_btn_share_btn_selector;
            }

            @Override
            public void onAction(View view) {

            }
        });
        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction(){

            @Override
            public int getIconRes() {
                return R.drawable.tab_btn_collect_btn_selector;
            }

            @Override
            public void onAction(View view) {

            }
        });

    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webView);

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        // Relies on initViews having already found webView. Whatever the extra holds is passed
        // straight to loadUrl.
        articleUrl = getIntent().getStringExtra("articleUrl");
        webView.loadUrl(articleUrl);

    }

    @Override
    public void onClick(View view) {

    }
}
