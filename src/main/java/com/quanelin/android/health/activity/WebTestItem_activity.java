/*
 * Shows a web page inside a WebView, with a title bar that offers sharing and, for some callers, a
 * collect toggle backed by HTTP calls. setupViews copies the page URL, title, item id, collect
 * endpoints, share settings and a mode flag from the launching Intent into fields. initViews
 * configures the WebView and loads that URL, and the WebView callbacks keep title, url and, in
 * mode "2", shareContent in step with the page. In mode "3" a server check fetches whether the
 * item is collected, and showCollectState turns the answer into a second action-bar button. That
 * button's taps call collect or cancelCollect, each of which on success calls showCollectState
 * again with the opposite state. Lifecycle overrides pause, resume and destroy the WebView, and
 * back presses go through the page history first.
 */
package com.quanelin.android.health.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.IsCollectEntity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.view.ActionBar;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Request;

public class WebTestItem_activity extends BaseActivity {

    private WebView webView;
    /**
     * These fields start as empty strings, but setupViews overwrites them with getStringExtra,
     * which returns null for a missing key, so any of them may be null afterwards.
     */
    private String url = "";
    private String title = "";
    private String itemId = "";
    private ActionBar actionBar;
    /**
     * Collect state as the server returns it: "1" means not collected (normal icon, a tap
     * collects), "0" means collected (pressed icon, a tap cancels). collect and cancelCollect flip
     * it on success.
     */
    private String collectFlag = "";
    /**
     * These are endpoint prefixes: the item id is appended with no separator, so a prefix ending
     * in "/" and itemId "42" give a path ending in "/42".
     */
    private String collectUrl = "";
    private String cancelCollectUrl = "";
    /**
     * Caller mode: "1" skips the collect check, "2" makes each page title the share text, "3"
     * checks the news collect state, and other values just show the page.
     */
    private String flag = "";
    private KYunHealthApplication app;
    private ProgressBar progressBar;
    private String shareUrl = "";
    private String sharePoint = "";
    // 分享内容
    private String shareContent = "";
    // 分享图片Url
    private String shareImgUrl = "";
    // 分享标题
    private String shareTitle = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        itemId = intent.getStringExtra("itemId");
        collectUrl = intent.getStringExtra("collectUrl");
        cancelCollectUrl = intent.getStringExtra("cancelcollectUrl");
        flag = intent.getStringExtra("flag");
        shareUrl = intent.getStringExtra("shareUrl");
        sharePoint = intent.getStringExtra("sharePoint");
        shareContent = intent.getStringExtra("shareContent");
        // 分享图片Url
        shareImgUrl = intent.getStringExtra("shareImgUrl");
        // 分享标题
        shareTitle = intent.getStringExtra("sharetitle");
        // The app name is the fallback title, and it is only sent as the share title when
        // shareContent is empty; see the share action below.
        if (StringValidator.isEmptyOrNull(shareTitle)) {
            shareTitle = getString(R.string.app_name);
        }
        DebugLog.logDebugWithTag("zcy", "sharePoint" + sharePoint + title);
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(title);
        //后退监听
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                finish();
            }
        });
        //分享事件监听
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.tab_btn_share_btn_selector;
            }

            @Override
            public void onAction(View v) {
                // The WebView is saved as a screenshot before the image is built; when no
                // shareImgUrl is given, the image comes from a cache file in
                // ScreenShotUtils.saveDir instead of a URL.
                ScreenShotUtils.saveViewCache(findViewById(R.id.wv_web_view));
                DebugLog.logDebugWithTag("zcy", "title111" + title);
                UMImage shareImage = null;
                if(!StringValidator.isEmptyOrNull(shareImgUrl)){
                    shareImage = new UMImage(WebTestItem_activity.this, shareImgUrl);
                }else{
                    shareImage = new UMImage(WebTestItem_activity.this, new File(ScreenShotUtils.saveDir + "share_img_temp.cache"));
                }
                // Two choices are made, text and link. With no shareContent, the board gets
                // shareTitle as title and the page title as text; with shareContent, it gets the
                // page title as title and shareContent as text. The link is shareUrl when set,
                // else url, which onReceivedTitle keeps at the page currently shown.
                if (StringValidator.isEmptyOrNull(shareContent)) {//shareContent为空时
                    if (!StringValidator.isEmptyOrNull(shareUrl)) {
                        UmengShareUtil.shareWithBoard(WebTestItem_activity.this, shareTitle, title, shareUrl, shareImage, sharePoint, flag);
                    } else {
                        UmengShareUtil.shareWithBoard(WebTestItem_activity.this, shareTitle, title, url, shareImage, sharePoint, flag);
                    }
                } else {//shareContent不为空时
                    if (!StringValidator.isEmptyOrNull(shareUrl)) {
                        UmengShareUtil.shareWithBoard(WebTestItem_activity.this, title, shareContent, shareUrl, shareImage, sharePoint, flag);
                    } else {
                        UmengShareUtil.shareWithBoard(WebTestItem_activity.this, title, shareContent, url, shareImage, sharePoint, flag);
                    }
                }
            }
        });
        // Mode "1" returns early, and only mode "3" starts a collect check here, so in other modes
        // nothing in this class installs the collect button.
        if ("1".equals(flag)) {
            return;
        } else if ("3".equals(flag)) {//新闻列表的收藏
            checkNewsCollected();
        }
    }

    //收藏事件监听
    private void showCollectState(String state) {
        // A null or empty state leaves the button untouched. The tap listener captures the state
        // passed here, so after a toggle this method must run again with the new value, which
        // collect and cancelCollect do; otherwise the next tap would repeat the old request.
        if (!StringValidator.isEmptyOrNull(state)) {
            DebugLog.logDebugWithTag("zcy", "collect" + state);
            actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
                @Override
                public int getIconRes() {
                    return R.drawable.tab_btn_collect_btn_selector;
                }

                @Override
                public void onAction(View v) {
                    // A state other than "1" or "0" makes the tap do nothing and keeps the
                    // previous background.
                    if ("1".equals(state)) {
                        collect();
                    } else if ("0".equals(state)) {
                        cancelCollect();
                    }
                }
            });
            // 设置背景
            if ("1".equals(state)) {
                actionBar.setViewPlusTwoActionBackground(R.drawable.tab_btn_collect_normal);
            } else if ("0".equals(state)) {
                actionBar.setViewPlusTwoActionBackground(R.drawable.tab_btn_collect_pressed);
            }
        }
    }

    //检查资讯是否被收藏
    private void checkNewsCollected() {

        // This GET sends the logged-in user id and itemId as articleId. Only a reply whose
        // description equals "success" updates collectFlag and shows the button. Any other
        // description is shown to the user as a toast, and an empty body gets the generic
        // network-failure toast.
        HttpUtils.get("/discovery/news/isCollected")
                .addParams("userId", app.getLoginId()).addParams("articleId", itemId)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();

                ToastUtil.showToastResource(WebTestItem_activity.this, R.string.ky_toast_net_failed_again);
            }

            @Override
            public void onResponse(String result, int id) {
                if (!StringValidator.isEmptyOrNull(result)) {
                    Gson gson = new Gson();
                    BaseEntity<IsCollectEntity> isCollectBean;
                    try {
                        isCollectBean = gson.fromJson(result,
                                new TypeToken<BaseEntity<IsCollectEntity>>() {
                                }.getType());
                    } catch (JsonParseException e) {
                        // Malformed JSON goes to onError with a null Call, so it gives the same
                        // toast as a network failure; the return stops the unassigned bean from
                        // being used.
                        onError(null, e, id);
                        return;
                    }
                    if ("success".equals(isCollectBean.getDescription())) {
                        collectFlag = isCollectBean.getDetail().getIsCollected();
                        showCollectState(collectFlag);

                    } else {
                        ToastUtil.showToast(WebTestItem_activity.this, isCollectBean.getDescription());
                    }
                } else {
                    ToastUtil.showToastResource(WebTestItem_activity.this, R.string.ky_toast_net_failed_again);
                }
            }
        });

    }

    //检查食谱是否被收藏
    private void checkRecipeCollected() {

        // Same flow as checkNewsCollected against the recipe endpoint, with itemId sent as
        // recipeId. The collect button is disabled in onBefore and re-enabled in onAfter and
        // onError, so it cannot be tapped while the request is in flight.
        HttpUtils.get("/discovery/recipe/isCollected")
                .addParams("userId", app.getLoginId()).addParams("recipeId", itemId)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                actionBar.setViewPlusTwoClickEvent(true);
                ToastUtil.showToastResource(WebTestItem_activity.this, R.string.ky_toast_net_failed_again);
            }

            @Override
            public void onBefore(Request request, int id) {
                actionBar.setViewPlusTwoClickEvent(false);
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                actionBar.setViewPlusTwoClickEvent(true);
                super.onAfter(id);
            }

            @Override
            public void onResponse(String result, int id) {
                if (!StringValidator.isEmptyOrNull(result)) {
                    Gson gson = new Gson();
                    BaseEntity<IsCollectEntity> isCollectBean;
                    try {
                        isCollectBean = gson.fromJson(result,
                                new TypeToken<BaseEntity<IsCollectEntity>>() {
                                }.getType());
                    } catch (JsonParseException e) {
                        onError(null, e, id);
                        return;
                    }
                    if ("success".equals(isCollectBean.getDescription())) {
                        collectFlag = isCollectBean.getDetail().getIsCollected();
                        showCollectState(collectFlag);
                    } else {
                        ToastUtil.showToast(WebTestItem_activity.this, isCollectBean.getDescription());
                    }
                } else {
                    ToastUtil.showToastResource(WebTestItem_activity.this, R.string.ky_toast_net_failed_again);
                }
            }
        });

    }

    //手动取消收藏
    private void cancelCollect() {
        // Without a network connection no request is sent, nothing is shown and the button keeps
        // its current state.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // This POSTs with userId to cancelCollectUrl + itemId. The button is disabled in
            // onBefore and re-enabled in onAfter and onError, blocking repeat taps during the
            // call.
            HttpUtils.post(cancelCollectUrl + itemId)
                    .addParams("userId", app.getLoginId()).build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(String result, int id) {
                            if (!StringValidator.isEmptyOrNull(result)) {
                                Gson gson = new Gson();
                                BaseEntity<Object> collectBean;
                                try {
                                    collectBean = gson.fromJson(result,
                                            new TypeToken<BaseEntity<Object>>() {
                                            }.getType());
                                } catch (JsonParseException e) {
                                    // A parse failure is reported through onError, which also
                                    // re-enables the button.
                                    onError(null, e, id);
                                    return;
                                }
                                // Success flips the state to "1" (not collected) and re-registers
                                // the listener, so the next tap collects again.
                                if ("success".equals(collectBean.getDescription())) {
                                    collectFlag = "1";
                                    showCollectState(collectFlag);
                                    actionBar.setViewPlusTwoActionBackground(R.drawable.tab_btn_collect_normal);

                                } else {
                                    ToastUtil.showToast(WebTestItem_activity.this, collectBean.getDescription());
                                    DebugLog.logDebugWithTag("web_collect1", collectBean.getDescription());
                                }
                            } else {
                                ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            actionBar.setViewPlusTwoClickEvent(true);
                            e.printStackTrace();

                            ToastUtil.showToastResource(WebTestItem_activity.this, R.string.ky_toast_net_failed_again);
                        }

                        @Override
                        public void onAfter(int id) {
                            actionBar.setViewPlusTwoClickEvent(true);
                            super.onAfter(id);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            actionBar.setViewPlusTwoClickEvent(false);
                            super.onBefore(request, id);
                        }
                    });
        }

    }

    //手动添加收藏
    private void collect() {
        // This mirrors cancelCollect: it posts to collectUrl + itemId and on success sets state
        // "0" and shows a confirmation toast. It defines no onBefore or onAfter, so the button
        // stays clickable while the request runs.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // 未收藏，点击收藏
            HttpUtils.post(collectUrl + itemId)
                    .addParams("userId", app.getLoginId()).build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(String result, int id) {
                            if (!StringValidator.isEmptyOrNull(result)) {
                                Gson gson = new Gson();
                                BaseEntity<Object> collectBean;
                                try {
                                    collectBean = gson.fromJson(result,
                                            new TypeToken<BaseEntity<Object>>() {
                                            }.getType());
                                } catch (JsonParseException e) {
                                    onError(null, e, id);
                                    return;
                                }
                                // Success flips the state to "0", so the re-registered listener
                                // cancels on the next tap.
                                if ("success".equals(collectBean.getDescription())) {
                                    collectFlag = "0";
                                    showCollectState(collectFlag);
                                    ToastUtil.showToastResource(WebTestItem_activity.this, R.string.ky_str_health_plan_diet_collect_done);
                                    actionBar
                                            .setViewPlusTwoActionBackground(R.drawable.tab_btn_collect_pressed);
                                } else {
                                    ToastUtil.showToast(WebTestItem_activity.this, collectBean.getDescription());
                                    DebugLog.logDebugWithTag("web_collect2", collectBean.getDescription());
                                }
                            } else {
                                ToastUtil.showToastResource(WebTestItem_activity.this, R.string.ky_toast_net_failed_again);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();

                            ToastUtil.showToastResource(WebTestItem_activity.this, R.string.ky_toast_net_failed_again);
                        }
                    });
        }

    }

    /**
     * Keeps http and https navigation inside this WebView and hands every other scheme, and an
     * empty URL, to the system as a browsable ACTION_VIEW intent.
     */
    class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url) || (!url.startsWith("http:") && !url.startsWith("https:"))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With component and selector cleared, the intent is resolved only by action,
                    // category and data, never by an explicit target.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // If no app can take the link, the exception is swallowed and the current page
                    // stays as it was.
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true in both branches tells the WebView this method handled the URL, so
            // the WebView does not load it a second time.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every reported load error shows its description in a dialog whose only button closes
            // the whole activity through finish.
            AlertDialog.Builder b = new AlertDialog.Builder(WebTestItem_activity.this);
            AlertDialog dia = b.create();
            dia.setTitle("ERROR");
            dia.setMessage(description);
            dia.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dia.show();
        }
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_webview);// 网页加载进度
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.wv_web_view);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setInitialScale(100);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100 to match setMax. The bar is made visible on each
                // update and hidden once the load reports 100.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                super.onReceivedTitle(view, titleStr);

                DebugLog.logDebugWithTag("zcy", "titleStr" + title);
                // A title passed in the Intent wins; only when it was empty does the page title
                // fill the action bar and the title field used for sharing.
                if (StringValidator.isEmptyOrNull(title)) {
                    title = titleStr;
                    actionBar.setTitle(titleStr);
                }
                // In mode "2", each page title received replaces shareContent, so the share text
                // follows the page being shown.
                if ("2".equals(flag)) {
                    shareContent = titleStr;
                }

                // url follows navigation, so the share action links the current page rather than
                // the first one loaded.
                url = view.getUrl();
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not done in the app; the file URL is handed to whichever app takes
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consuming long clicks stops the WebView's default long-press handling, such as
                // text selection.
                return true;
            }
        });
        WebSettings webSetting = webView.getSettings();
        // setMixedContentMode exists from API 21; from that level on, http subresources on https
        // pages are blocked.
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//5.0以上
        }
        webSetting.setJavaScriptEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);

        // 1024 * 512 = 524288 bytes, or 512 KB, of application cache.
        webSetting.setAppCacheMaxSize(1024 * 512);
        webSetting.setAppCacheEnabled(true);

        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSetting.setDefaultTextEncodingName("gb2312");

        // Servers see the stock user agent followed by an app marker and the version name from
        // AppUtils.
        webView.getSettings().setUserAgentString(
                webView.getSettings().getUserAgentString() + " kaiyuncare/" + AppUtils.getVersionName(this));

        // Wide viewport plus overview mode lays pages out at their declared width and zooms out to
        // fit the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        // This loads the url field, which holds the Intent value only if setupViews has already
        // run.
        webView.loadUrl(url); // 加载url
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause is called by reflection; any reflection failure is printed and ignored,
        // so the activity still pauses.
        try {
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 关闭进度对话框
        UmengShareUtil.dismissProgressDialog();
        try {
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Teardown order: stop loading and clear history, detach from the LinearLayout parent,
        // drop child views, then destroy before the activity finishes. The WebView must not be
        // used after destroy.
        webView.stopLoading();
        webView.clearHistory();
        ((LinearLayout) findViewById(R.id.kyun_health_webview_layout)).removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This local flag shadows the mode field and is always true, so the back key is consumed
        // whenever the WebView can go back a page; only with no history left does the activity
        // handle back.
        boolean flag = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return flag;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class, every activity result is also passed to the share SDK's
        // onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
