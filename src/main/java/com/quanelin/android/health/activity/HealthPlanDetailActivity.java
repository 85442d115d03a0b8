/*
 * Shows one health plan as a web page and lets the user act on it through a single confirm button,
 * with the behaviour chosen by the integer extra "tag" read into mode. initViews depends on plan,
 * mode and actionBar being set by setupViews, and uses them to pick the page URL, the button label
 * and the share action before it configures and loads the WebView. In mode 0 the page is the plan
 * description and the button posts /plan/add. In mode 1 the page is the plan detail, a share
 * action is added, and the button posts /plan/finish. On success, both requests disable the button
 * and mark the plan list for refresh in the application object.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.callback.JsonEntityCallback;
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

public class HealthPlanDetailActivity extends BaseActivity {

    private WebView webView;
    private ActionBar actionBar;
    private ProgressBar progressBar;
    /**
     * True from onPageStarted until shouldOverrideUrlLoading clears it; onPageFinished hides the
     * progress bar only while it is still true.
     */
    private boolean loading;

    /**
     * URL loaded into the WebView and also passed to the share call; it comes from the description
     * in mode 0 and from the detail in mode 1, and stays null for any other mode.
     */
    private String planContent;
    private String planTitle;

    private HealthPlanEntity plan;
    /**
     * Read from the "tag" extra with a default of 0; values other than 0 and 1 leave the title,
     * button label and page URL unset.
     */
    private int mode;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_plan_detail;
    }

    @Override
    protected void setupViews() {
        Bundle myBundle = getIntent().getExtras();
        if (myBundle != null) {
            // The extras must carry a HealthPlanEntity under "healthPlan", because its title is
            // read right away and every later step dereferences plan.
            plan = (HealthPlanEntity) myBundle.getSerializable("healthPlan");
            mode = myBundle.getInt("tag", 0);
            planTitle = plan.getTitle();
            actionBar = (ActionBar) findViewById(R.id.actionbar);
            // Mode 0 shows a fixed heading; mode 1 shows the plan's own title.
            if (mode == 0) {
                actionBar.setTitle("健康计划详情");
            } else if (1 == mode) {
                actionBar.setTitle(planTitle);
            }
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


        if (mode == 0) {
            planContent = plan.getDescription();
            // An isAdded value of "1" leaves the button active for adding; any other value, null
            // included, shows it as already added and disables it.
            if ("1".equals(plan.getIsAdded())) {
                confirmButton.setText("添加到我的计划");
            } else {
                confirmButton.setText("已添加");
                confirmButton.setEnabled(false);
            }
        } else if (mode == 1) {
            planContent = plan.getDetail();
            // Same rule for isFinished: only "1" keeps the finish action available.
            if ("1".equals(plan.getIsFinished())) {
                confirmButton.setText("我完成啦");
            } else {
                confirmButton.setText("已完成");
                confirmButton.setEnabled(false);
            }

            // Only mode 1 shows the extra action-bar button, which is wired to sharing below.
            actionBar.setViewPlusVisibility(true);
            DebugLog.logLongError("dev", "已经添加的计划"+ plan.getShareImage());
            final UMImage shareImage;
            // The share picture is the plan's share image URL when present and the launcher icon
            // otherwise; it is built once here and reused on every share tap.
            if (!StringValidator.isEmptyOrNull(plan.getShareImage())) {
                shareImage = new UMImage(this, plan.getShareImage());
            } else {
                shareImage = new UMImage(this, R.mipmap.ic_launcher);
            }

            actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
                @Override
                public void onAction(View view) {
                    // Passes the plan title, summary and the same URL the WebView loads to the
                    // share board.
                    UmengShareUtil.shareWithBoard(HealthPlanDetailActivity.this, plan.getTitle(), plan.getSummary(), planContent, shareImage, "0", "4");
                }

                @Override
                public int getIconRes() {
                    return R.drawable.share_iv_seletor;
                }
            });

        }
        webView = (WebView) findViewById(R.id.wv_web_view);
        webView.setWebViewClient(new PlanWebViewClient());
        // Starts rendering at 100 percent scale before the viewport settings further down take
        // effect.
        webView.setInitialScale(100);
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Drives the progress bar directly from the WebView's 0 to 100 load progress.
                progressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });

        // Downloads go to whatever app handles ACTION_VIEW for the URL; if none exists, the
        // exception is swallowed and nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        // Returning true consumes the long press, so the WebView's default long-press handling
        // such as text selection does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends a space plus "vendorapp/" and the version name to the default user agent; for
        // example, version 2.1 yields "... vendorapp/2.1".
        webView.getSettings().setUserAgentString(
                webView.getSettings().getUserAgentString()
                        + " " + "vendorapp" + "/" + AppUtils.getVersionName(this));
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小  
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小  

        // The plan field chosen above is loaded directly as a URL.
        webView.loadUrl(planContent);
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
            case R.id.btn_health_plan_detail_confirm:
                // The same button means add in mode 0 and finish in mode 1; in any other mode a
                // tap does nothing.
                if (mode == 0) {
                    addPlan();
                } else if (mode == 1) {
                    finishPlan();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog the share utility has open whenever the activity comes to the
        // front.
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the Umeng share API, which needs it to complete share and login
        // flows started from this screen.
        UMShareAPI.get(HealthPlanDetailActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    private void finishPlan() {
        // Posts the logged-in user id and the plan's detailId, and parses the reply by hand in
        // parseFinishResult instead of through JsonEntityCallback.
        HttpUtils.post("/plan/finish")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("detailId", plan.getDetailId())
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String o, int i) {
                parseFinishResult(o, i);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtil.showToastResource(HealthPlanDetailActivity.this, R.string.default_toast_net_request_failed);
            }

            public void parseFinishResult(String o, int i) {
                // Gson returns null for an empty body, which is the case handled next; malformed
                // JSON is mapped to null too.
                BaseEntity<SimpleBaseEntity> baseEntity = HttpUtils.parse(o, new TypeToken<BaseEntity<SimpleBaseEntity>>() {
                }.getType());
                if (baseEntity == null) {
                    ToastUtil.showToastResource(HealthPlanDetailActivity.this, R.string.default_toast_server_back_error);
                } else {
                    // Only a description of exactly "success" counts; any other description is
                    // shown to the user as the toast text.
                    if ("success".equals(baseEntity.getDescription())) {
                        KYunHealthApplication.getInstance().setRefreshHealthPlan(true);
                        SimpleBaseEntity simpleBaseEntity = baseEntity.getDetail();
                        // Any point value other than "0" is shown in a point alert; for example,
                        // "5" shows the alert and "0" skips it.
                        if (!simpleBaseEntity.getPoint().equals("0")) {
                            DialogUtils.showPointAlert(simpleBaseEntity.getPoint(), HealthPlanDetailActivity.this);
                        }

                        // Locks the button so the plan cannot be finished a second time from this
                        // screen.
                        confirmButton.setText("已完成");
                        confirmButton.setEnabled(false);
                    } else {
                        ToastUtil.showToast(HealthPlanDetailActivity.this, baseEntity.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Keeps http and https navigation inside this WebView, hands other schemes to external apps,
     * and drives the progress bar and the error dialog.
     */
    class PlanWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links starting with http: or https: reload in this view; any other scheme, for
            // example tel: or mailto:, is offered to other apps.
            if (! TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))){
                view.loadUrl(url);
            }else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                }
            }

            // With the flag cleared, a finish callback that arrives before the next onPageStarted
            // leaves the progress bar as it is; onPageStarted for the reloaded URL sets the flag
            // to true again.
            loading = false;
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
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
            // Any error reported here shows its description in a dialog whose only button closes
            // the whole activity.
            AlertDialog errorDialog = new AlertDialog.Builder(HealthPlanDetailActivity.this).create();
            errorDialog.setTitle("ERROR");
            errorDialog.setMessage(description);
            errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            finish();
                        }
                    });
            errorDialog.show();
        }
    }

    private void addPlan() {
        // Posts the user id and plan id; only the success path is handled here, and other outcomes
        // are left to JsonEntityCallback.
        HttpUtils.post("/plan/add")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("planId", plan.getId())
                .build()
                .execute(new JsonEntityCallback<SimpleBaseEntity>(this, new Gson()) {
                    @Override
                    protected void onSuccess(BaseEntity<SimpleBaseEntity> entity) {
                        KYunHealthApplication.getInstance().setRefreshHealthPlan(true);
                        confirmButton.setText("已添加");
                        confirmButton.setEnabled(false);
                    }
                });
    }
}
