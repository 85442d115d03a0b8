/*
 * Shows a web page for physical-exam booking inside a WebView, with a progress bar. newInstance
 * stores a base URL in the arguments, and onCreate appends the login id to it. onCreateView sets
 * up the WebView, and lazyLoad loads the page once the view exists and is visible. A WebViewClient
 * keeps http and https links inside the WebView, sends other schemes to an ACTION_VIEW intent, and
 * shows a dialog for main-frame load errors. The pause and resume callbacks are passed on to the
 * WebView, and onDestroyView destroys it.
 */
package com.quanelin.android.health.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.LazyFragment;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.UmengShareUtil;

import java.lang.reflect.InvocationTargetException;

public class MyPhysicalExamReserveFragment extends LazyFragment {
    private static final String URL_KEY = "URL";

    @BindView(R.id.wv_physical_reserve)
    WebView wvPhysicalReserve;

    @BindView(R.id.pb_physical_reserve)
    ProgressBar pbPhysicalReserve;

    private String url;

    Unbinder unbinder;

    private  boolean pageLoading;
    private  boolean pageFinished;

    private  boolean viewCreated;//View已经创建

    public static MyPhysicalExamReserveFragment newInstance(String url) {
        MyPhysicalExamReserveFragment fragment = new MyPhysicalExamReserveFragment();
        Bundle args = new Bundle();
        // Only the base URL is stored; the login id is appended later, in onCreate.
        args.putString(URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // For example, a base of "/reserve/" and login id 42 give "/reserve/42". Without
            // arguments, url stays null.
            url = getArguments().getString(URL_KEY) + KYunHealthApplication.getInstance().getLoginId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_physical_exam_reserve, container, false);
        unbinder = ButterKnife.bind(this, view);
        initWebView();
        viewCreated = true;
        lazyLoad();
        return view;
    }

    private void initWebView() {
        wvPhysicalReserve.setWebViewClient(new ReserveWebViewClient());
        // Starts at 100 percent scale, and the wide viewport and overview mode below fit the page
        // to the screen width.
        wvPhysicalReserve.setInitialScale(100);
        WebSettings webSettings = wvPhysicalReserve.getSettings();

        // setMixedContentMode is only available from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        // Appends an app marker and version to the default user agent, for example "
        // samplehealth/1.2" when the version name is 1.2.
        wvPhysicalReserve.getSettings().setUserAgentString(wvPhysicalReserve.getSettings().getUserAgentString() + " samplehealth/" + AppUtils.getVersionName(getContext()));
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        wvPhysicalReserve.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // The progress value runs from 0 to 100 and is shown directly in the progress bar.
                pbPhysicalReserve.setProgress(i);
                super.onProgressChanged(webView, i);
            }


            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed here, before unbinding, and its field is nulled so nothing uses
        // it after destroy.
        if (wvPhysicalReserve != null) {
           wvPhysicalReserve.removeAllViews();
           wvPhysicalReserve.destroy();
           wvPhysicalReserve = null;
        }
        viewCreated = false;
        // Reset so that a view created later loads the page again.
        pageFinished = false;
        unbinder.unbind();
        super.onDestroyView();
    }

    private class ReserveWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The catch swallows the failure when no app handles a non-http URL.
            String url = request.getUrl().toString();
            // http and https links load in this same WebView; every other scheme, or an empty URL,
            // goes to the ACTION_VIEW intent.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                view.loadUrl(url);
            } else {
                try {
                    Intent mailClient = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(mailClient);
                } catch (Exception e) {
                }
            }
            // Returning true tells the WebView this method handled the URL. Clearing pageLoading
            // means the bar is hidden only by an onPageFinished that follows a new onPageStarted.
            pageLoading = false;
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoading = true;
            pbPhysicalReserve.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // pageFinished is set even when the progress bar stays visible; this flag is what
            // lazyLoad checks.
            pageFinished  = true;
            if (pageLoading) {
                pbPhysicalReserve.setVisibility(View.GONE);
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors for sub-resources are ignored, and no dialog is built once the fragment is
            // detached from its activity.
            if (!request.isForMainFrame() || getActivity() == null) {
                return;
            }
            // This WebResourceRequest and WebResourceError form of the callback exists only from
            // API 23, as the annotation notes.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("ERROR");
            dialog.setMessage(error.getDescription().toString());
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    protected void lazyLoad() {
        // Once a page has finished in this view, becoming visible again does not reload it.
        if(viewCreated&&visible&&!pageFinished)
            wvPhysicalReserve.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Calls WebView.onPause by reflection, and onResume below does the same. Failures are
            // printed and do not stop the lifecycle.
            wvPhysicalReserve.getClass()
                    .getMethod("onPause").invoke(wvPhysicalReserve, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Any progress dialog still shown by the share utility is dismissed when the fragment
        // comes back.
        UmengShareUtil.dismissProgressDialog();
        try {
            wvPhysicalReserve.getClass()
                .getMethod("onResume").invoke(wvPhysicalReserve, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
