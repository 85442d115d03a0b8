/*
 * Shows one health plan's detail page in a WebView and lets the user mark the plan done or share
 * it. loadData fetches the plan by the planId extra read in setupViews. On a "200" code, showPlan
 * stores the plan, sets the confirm button's state, prepares the share image and action, and loads
 * the plan's detail URL. The confirm button calls finishPlan, which posts the plan's detailId and,
 * on success, sets an application-wide refresh flag and disables the button. PlanWebViewClient
 * keeps http and https links inside the WebView, sends other schemes to the system, drives the
 * progress bar, and closes the activity after a load error.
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
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.HealthPlanEntity;
import com.quanelin.android.health.entity.SimpleBaseEntity;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class HealthPlanDetail4JPushActivity extends BaseActivity {

    /**
     * Set true in onPageStarted and false in shouldOverrideUrlLoading; onPageFinished hides the
     * progress bar only while it is still true.
     */
    private boolean loading;
    private WebView webView;
    private ProgressBar progressBar;
    private ActionBar actionBar;
    private Button confirmButton;
    private String planId;
    private int flag;
    /**
     * Plan returned by /plan/detail; it is null until showPlan runs, and both finishPlan and the
     * share action read it.
     */
    private HealthPlanEntity plan;
    private UMImage shareWeb;
    private String detailUrl;
    private String planTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_plan_detail;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Without extras, planId stays null and no title is set, but loadData still sends its
        // request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            planId = bundle.getString("planId");
            actionBar.setTitle("健康计划详情");
        }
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
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_webview);
        confirmButton = (Button) findViewById(R.id.btn_health_plan_detail_confirm);
        confirmButton.setOnClickListener(this);
        // The plus slot is shown here, but its share action is attached only in showPlan, after
        // the plan has loaded.
        actionBar.setViewPlusVisibility(true);
        webView = (WebView) findViewById(R.id.wv_web_view);
        webView.setWebViewClient(new PlanWebViewClient());
        webView.setInitialScale(100);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // Downloads are passed as an ACTION_VIEW intent to whichever app can open the URL; if none
        // exists, nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        // Consuming the long press stops the WebView from running its own long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;// webview的长按事件被覆盖
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The app's version name is appended to the existing user agent rather than replacing it.
        webView.getSettings().setUserAgentString(
                webView.getSettings().getUserAgentString() + " kaiyuncare/" + AppUtils.getVersionName(this));
        // A wide viewport together with overview mode makes pages honour their declared viewport
        // and zooms wider pages out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        HttpUtils.get("/plan/detail").addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("planId", planId).build().execute(new StringCallback() {
            @Override
            public void onResponse(String o, int i) {
                handleResponse(o, i);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.showToastResource(HealthPlanDetail4JPushActivity.this,
                        R.string.default_toast_net_request_failed);
            }

            public void handleResponse(String body, int i) {
                BaseEntity<HealthPlanEntity> entity = HttpUtils.parse(body, new TypeToken<BaseEntity<HealthPlanEntity>>() {
                        }.getType());

                if (entity == null) {
                    ToastUtil.showToastResource(HealthPlanDetail4JPushActivity.this,
                            R.string.default_toast_server_back_error);
                } else {
                    // Only code "200" shows the plan; any other code toasts the server's
                    // description and leaves the page blank.
                    if ("200".equals(entity.getCode())) {
                        showPlan(entity.getDetail());
                    } else {
                        ToastUtil.showToast(HealthPlanDetail4JPushActivity.this, entity.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Must run before finishPlan or the share action, since both read plan; detailUrl is both the
     * shared link and the page loaded below.
     */
    private void showPlan(HealthPlanEntity plan) {
        this.plan = plan;
        detailUrl = this.plan.getDetail();
        // When isFinished equals "1", the button stays enabled and prompts the user to finish; any
        // other value, including null, disables it and shows the completed text.
        if ("1".equals(this.plan.getIsFinished())) {
            confirmButton.setText("我完成啦");
        } else {
            confirmButton.setText("已完成");
            confirmButton.setEnabled(false);
        }
        DebugLog.logLongError("zcy", "已经添加的计划" + this.plan.getShareImage());
        // Falls back to the launcher icon when the plan has no share image, so the share board
        // always receives an image.
        if (!StringValidator.isEmptyOrNull(this.plan.getShareImage())) {
            shareWeb = new UMImage(this, this.plan.getShareImage());
        } else {
            shareWeb = new UMImage(this, R.mipmap.ic_launcher);
        }
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                // Shares the plan's title and summary with detailUrl as the link; "0" and "4" are
                // passed to UmengShareUtil unchanged.
                UmengShareUtil.shareWithBoard(HealthPlanDetail4JPushActivity.this,
                        HealthPlanDetail4JPushActivity.this.plan.getTitle(),
                        HealthPlanDetail4JPushActivity.this.plan.getSummary(),
                        detailUrl, shareWeb, "0", "4");
            }

            @Override
            public int getIconRes() {
                return R.drawable.share_iv_seletor;
            }
        });
        webView.loadUrl(detailUrl);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; initViews registered this activity as its click
        // listener.
        switch (v.getId()) {
            case R.id.btn_health_plan_detail_confirm:
                finishPlan();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from an app opened by the share board.
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so a share started through the Umeng SDK
        // receives the outcome from the external app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads plan.getDetailId(), so it relies on showPlan having stored plan. Success here is
     * judged by the description equalling "success", not by the "200" code used in loadData.
     */
    private void finishPlan() {
        HttpUtils.post("/plan/finish").addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("detailId", plan.getDetailId()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String o, int i) {
                handleResponse(o, i);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.showToastResource(HealthPlanDetail4JPushActivity.this,
                        R.string.default_toast_net_request_failed);
            }

            public void handleResponse(String body, int i) {
                BaseEntity<SimpleBaseEntity> entity = HttpUtils.parse(body, new TypeToken<BaseEntity<SimpleBaseEntity>>() {
                        }.getType());
                if (entity == null) {
                    ToastUtil.showToastResource(HealthPlanDetail4JPushActivity.this,
                            R.string.default_toast_server_back_error);
                } else {
                    if ("success".equals(entity.getDescription())) {
                        // Sets the application's refresh-health-plan flag before updating this
                        // screen's button.
                        KYunHealthApplication.getInstance().setRefreshHealthPlan(true);

                        SimpleBaseEntity detail = entity.getDetail();
                        // A points dialog appears only when the returned point value is anything
                        // other than "0".
                        if(!detail.getPoint().equals("0")){
                            DialogUtils.showPointAlert(detail.getPoint(),HealthPlanDetail4JPushActivity.this);
                        }
                        confirmButton.setText("已完成");
                        confirmButton.setEnabled(false);
                    } else {
                        ToastUtil.showToast(HealthPlanDetail4JPushActivity.this, entity.getDescription());
                    }
                }
            }
        });
    }

    private class PlanWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https URLs load in this WebView; any other scheme, such as tel:, goes out
            // as an ACTION_VIEW intent, and any exception from opening it is ignored.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                view.loadUrl(url);
            } else {
                try {// 可能会出现不能打开的的异常，try catch
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            loading = false;
            // Returning true stops the WebView from also loading the URL itself, since it was
            // already handled above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A link handled by shouldOverrideUrlLoading clears loading, but the loadUrl it makes
            // starts a new page, which sets the flag again before this check runs.
            if (loading) {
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
            // Any reported load error shows its description in a dialog whose OK button closes the
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(HealthPlanDetail4JPushActivity.this);
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage(description);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        }
    }
}
