/*
 * Shows a web page named by the launching intent in a WebView, with a progress bar, web-history
 * back navigation and link sharing. setupViews reads the "url", "title", "module" and "shareUrl"
 * extras, wires the action bar and the WebView clients, and loads the url last. PageWebViewClient
 * keeps http and https navigation inside the view and sends any other scheme to outside apps; it
 * shares the loading flag with the page callbacks, and that flag decides when the progress bar
 * hides. The share icon and bt_right take a snapshot of the web view and then share shareUrl, or
 * url when shareUrl is empty. bt_left opens a screen chosen by module, and onActivityResult passes
 * results on to UMShareAPI.
 */
package com.quanelin.android.health.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.umeng.socialize.UMShareAPI;

public class ActivityWebviewActivity extends BaseActivity {

    private Button btnLeft;
    private Button btnRight;
    private ProgressBar progressBar;
    private ActionBar actionBar;
    private WebView webView;
    /**
     * Set to true in onPageStarted and to false in shouldOverrideUrlLoading. onPageFinished hides
     * the progress bar only while it is true.
     */
    private boolean loading = false;
    private String module="";
    private String shareUrl="";
    private String title="";
    private String url="";
    /**
     * Filled by onReceivedTitle. Until the page reports a title it stays "", so a share made
     * before that sends an empty page title.
     */
    private String pageTitle="";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_activity_webview;
    }

    @Override
    protected void setupViews() {
        actionBar= (ActionBar) findViewById(R.id.actionBar);
        Intent intent=getIntent();
        url=intent.getStringExtra("url");
        title=intent.getStringExtra("title");
        module=intent.getStringExtra("module");
        shareUrl=intent.getStringExtra("shareUrl");
        int tag=intent.getIntExtra("TAG",-1);
        TextView txt_plusImageview = (TextView) findViewById(R.id.actionbar_plus);
        actionBar.setTitle(title);
        // The back icon goes through the overridden finish(), so loading is stopped and history is
        // cleared before the activity closes.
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
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }
            @Override
            public void onAction(View view) {
                // The web view's cache is saved before the share board opens. shareUrl wins when
                // it is non-empty; for example, with shareUrl "" and url set, the loaded url is
                // shared. The same logic is repeated for bt_right in onClick.
                ScreenShotUtils.saveViewCache(ActivityWebviewActivity.this.findViewById(R.id.wv_web_view));
                DebugLog.logDebugWithTag("WebviewLog","shareUrl"+shareUrl);
                if(!StringValidator.isEmptyOrNull(shareUrl)){
                    UmengShareUtil.shareLinkWithBoard(ActivityWebviewActivity.this,title,pageTitle,shareUrl,"0");
                }else {
                    UmengShareUtil.shareLinkWithBoard(ActivityWebviewActivity.this,title,pageTitle,url,"0");
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_webview);
        webView = (WebView) findViewById(R.id.wv_web_view);
        webView.setWebViewClient(new PageWebViewClient());
        // The initial scale is given in percent, so 100 means the page starts unzoomed. The wide
        // viewport and overview settings below also shape the page layout.
        webView.setInitialScale(100);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {
            //获取web加载的进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress as 0 to 100, which fits the bar directly.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Keeps the latest document title so the share actions can pass it as the page
                // title.
                pageTitle=title;
                super.onReceivedTitle(view, title);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are never saved by the WebView. The URL is opened in whatever
                // browsable app resolves it. An unresolvable URL is ignored.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        //禁止长按item
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no default
                // text-selection or context menu.
                return true;
            }
        });
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends " vitalapp/<versionName>" to the default User-Agent, so pages can detect the app
        // and its version.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+" vitalapp/"+ AppUtils.getVersionName(ActivityWebviewActivity.this));
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Loads only after the clients and settings are in place, so the first load already
        // reports progress, titles and errors to them.
        webView.loadUrl(url);
    }

    @Override
    protected void initViews() {
        // setListeners attaches click handlers to these two buttons, so they must be looked up
        // before it runs.
        btnLeft= (Button) findViewById(R.id.bt_left);
        btnRight= (Button) findViewById(R.id.bt_right);

    }

    @Override
    protected void setListeners() {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_right:
                ScreenShotUtils.saveViewCache(ActivityWebviewActivity.this.findViewById(R.id.wv_web_view));
                DebugLog.logDebugWithTag("WebviewLog","shareUrl"+shareUrl);
                if(!StringValidator.isEmptyOrNull(shareUrl)){
                UmengShareUtil.shareLinkWithBoard(ActivityWebviewActivity.this,title,pageTitle,shareUrl,"0");
                }else {
                    UmengShareUtil.shareLinkWithBoard(ActivityWebviewActivity.this,title,pageTitle,url,"0");
                }
                break;
            case R.id.bt_left:
                DebugLog.logDebugWithTag("WebviewLog","module"+module);
                // An empty or null module does nothing. An unrecognised module reaches the inner
                // break, which leaves the switch before startActivity.
                if (!StringValidator.isEmptyOrNull(module)){
                    Intent intent=new Intent();
                    Bundle bundle = new Bundle();
                    //返回本次天项目首页
                    if ("everyday".equals(module)){
                        // "position" 2 is passed to MainActivity for "everyday", and 1 for "plan".
                        bundle.putInt("position", 2);
                        intent.setClass(ActivityWebviewActivity.this,MainActivity.class);
                        intent.putExtras(bundle);
                    } else if ("survey".equals(module)){
                        //返回CHQ界面
                        intent.setClass(ActivityWebviewActivity.this,CHQActivity.class);
                    } else if ("point".equals(module)){
                        //会员积分我的积分
                        intent.setClass(ActivityWebviewActivity.this,MyPointActivity.class);
                    } else if ("vip".equals(module)){
                        //精英健康顾问
                        intent.setClass(ActivityWebviewActivity.this,BeOpenedHealthConsultantActivity.class);
                    } else if ("group".equals(module)){
                        //我的队伍
                        intent.setClass(ActivityWebviewActivity.this,MyGroupActivity.class);
                    } else if ("plan".equals(module)){
                        //跳转到计划首页
                        bundle.putInt("position", 1);
                        intent.setClass(ActivityWebviewActivity.this,MainActivity.class);
                        intent.putExtras(bundle);
                    } else {
                        break;
                    }
                    // CLEAR_TOP means that when the target is already in the back stack, the
                    // activities above it, this one included, are removed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The back icon and the error dialog's OK both end here, so the page stops loading and its
        // history is dropped on every close path.
        webView.stopLoading();
        webView.clearHistory();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first. Only when there is no earlier page does the activity
        // handle the key, which normally closes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the share progress dialog when the user returns from a share target.
        UmengShareUtil.dismissProgressDialog();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** attention to this below ,must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An http or https link is reloaded in this same view. An empty url or any other
            // scheme goes to an ACTION_VIEW intent, and any exception from building or starting
            // that intent is ignored.
            if ((!TextUtils.isEmpty(url)) && (url.startsWith("http:") || url.startsWith("https:"))) {
                view.loadUrl(url);
            }else{
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            loading = false;
            // Returning true stops the WebView from loading the original request itself, since the
            // branches above have already handled it.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar only when the loading flag is set; otherwise the bar keeps its current
            // visibility.
            if(loading) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every error reported here opens a dialog titled "ERROR" that shows the WebView's
            // description.
            AlertDialog alertDialog = new AlertDialog.Builder(ActivityWebviewActivity.this).
                    create();
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage(description);
            // -2 is DialogInterface.BUTTON_NEGATIVE. Tapping it closes the whole screen through
            // finish().
            alertDialog.setButton(-2, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alertDialog.show();
        }

    }

}
