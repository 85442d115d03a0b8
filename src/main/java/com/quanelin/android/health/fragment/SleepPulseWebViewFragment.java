/*
 * Shows the signed-in user's sleep heart-rate chart as a web page in a WebView, and can share a
 * screenshot of it. initWebView enables JavaScript, installs PulseWebViewClient and loads the
 * chart page, whose address is built from the health.server system property, or a fixed default,
 * plus the login id. PulseWebViewClient keeps http and https links in the WebView, hands other
 * schemes to the system and toggles a loading hint. A load error opens a dialog whose OK button
 * finishes the host activity. The lifecycle overrides report page start and end to analytics,
 * depending on the hidden state and on whether the view has been created.
 */
package com.quanelin.android.health.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class SleepPulseWebViewFragment extends Fragment {
    private WebView webView;
    private TextView hintView;

    /**
     * Starts true and is cleared in onCreateView, so onHiddenChanged reports analytics only once
     * the view exists.
     */
    private boolean viewCreated = true;

    @Override
    @JavascriptInterface
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kyun_activity_area_web_view, container, false);
        DebugLog.logDebugWithTag("SleepPulseWebViewFragment", "onCreateView");
        viewCreated = false;
        initWebView(view);
        return view;
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        webView = (WebView) view.findViewById(R.id.kyun_health_webview);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
        // JavaScript enabled
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置Web视图
        webView.setWebViewClient(new PulseWebViewClient());
        webView.setDrawingCacheEnabled(true);


        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                webView.removeOnLayoutChangeListener(this);
                int width = webView.getWidth();
                int height = webView.getHeight();
            }
        });

        // The user id is appended as a query parameter; the server base can be overridden with the
        // health.server system property.
        String url = System.getProperty("health.server", "https://www.vendor-site.example") + "/charts/sleepHeartRate.html?userId=" + KYunHealthApplication.getInstance().getLoginId();
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any load in progress and drops the page history when the view goes away; the
        // WebView reference stays in the field.
        webView.stopLoading();
        webView.clearHistory();
    }

    /**
     * Captures the WebView; a null capture shares nothing. Otherwise the image is saved as
     * share_img_temp.jpg in ScreenShotUtils.saveDir, overwriting any earlier one, and decoded back
     * from that file for the share board.
     */
    public void shareCurrentChart() {
        Bitmap bitmap = ScreenShotUtils.captureWebView(webView);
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
        DebugLog.logDebugWithTag("SleepPulseWebViewFragment", "onHiddenChanged " + hidden);
        // Hidden changes are reported only after onCreateView has cleared viewCreated; showing
        // starts the page and hiding ends it.
        if (!viewCreated) {
            if (!isHidden()) {
                MobclickAgent.onPageStart("SleepPulseWebViewFragment");
            } else {
                MobclickAgent.onPageEnd("SleepPulseWebViewFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logDebugWithTag("SleepPulseWebViewFragment", "onResume isHidden:" + isHidden());
        // Only a visible fragment reports on resume and pause; while it is hidden, onHiddenChanged
        // does the reporting instead.
        if (!isHidden()) {
            MobclickAgent.onPageStart("SleepPulseWebViewFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logDebugWithTag("SleepPulseWebViewFragment", "onPause");
        if (!isHidden()) {
            MobclickAgent.onPageEnd("SleepPulseWebViewFragment");
        }
    }

    class PulseWebViewClient extends WebViewClient {

        /**
         * Every branch returns true, so the WebView never loads a URL by itself. http and https
         * links are loaded again into this view explicitly. Anything else, including an empty url,
         * goes to the system as an ACTION_VIEW intent. If starting that activity throws, the
         * exception is caught and the tap does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http开头的链接让本WebView处理，其他交给系统处理
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The hint is shown while a page loads and is hidden when the page finishes or a load
            // error arrives.
            hintView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hintView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hintView.setVisibility(View.GONE);

            // The dialog's only button finishes the host activity, so a chart load error closes
            // the whole screen instead of leaving an empty view.
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            AlertDialog create = adb.create();
            create.setTitle("ERROR");
            create.setMessage(description);
            create.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            create.show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }


}
