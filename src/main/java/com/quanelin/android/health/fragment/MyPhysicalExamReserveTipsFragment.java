/*
 * Shows the web page given as a URL argument in a WebView with JavaScript, DOM storage, no caching
 * and a user agent tagged with the app version, plus a progress bar that follows loading.
 * ButterKnife binds the views in onCreateView, and onDestroyView destroys the WebView and then
 * unbinds them. Links with http or https load in the same view, and other schemes go to the system
 * through ACTION_VIEW. The WebView is paused and resumed along with the fragment through
 * reflective calls.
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

import com.quanelin.android.health.R;
import com.quanelin.android.health.base.LazyFragment;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.UmengShareUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fragment that shows the tips page for one URL in a WebView. The page is loaded only once it is
 * both created and visible, and not again for the same view once a page has finished loading.
 */
public class MyPhysicalExamReserveTipsFragment extends LazyFragment {

    /**
     * Read from the arguments in onCreate; null if none were set.
     */
    private String url;
    private final static String urlKey = "URL";
    /**
     * Returned by ButterKnife.bind and released in onDestroyView; unbinding twice throws.
     */
    Unbinder unbinder;
    @BindView(R.id.wv_physical_reserve)
    WebView wvPhysicalReserve;
    @BindView(R.id.pb_physical_reserve)
    ProgressBar pbPhysicalReserve;

    /**
     * Set by onPageFinished and cleared when the view is destroyed, so later visibility changes do
     * not reload the page in the same view.
     */
    private boolean pageFinished;
    /**
     * True from onPageStarted until a link is intercepted; onPageFinished hides the progress bar
     * only while it is set.
     */
    private boolean pageLoading;
    /**
     * True only between the end of onCreateView and onDestroyView, so lazyLoad never touches a
     * missing WebView.
     */
    private boolean viewCreated;


    public static MyPhysicalExamReserveTipsFragment newInstance(String url) {
        MyPhysicalExamReserveTipsFragment fragment = new MyPhysicalExamReserveTipsFragment();
        Bundle args = new Bundle();
        args.putString(urlKey, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(urlKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_physical_exam_reserve, container, false);
        // Binding must come before initWebView, which uses both bound views.
        unbinder = ButterKnife.bind(this, view);
        initWebView();
        viewCreated = true;
        lazyLoad();
        return view;
    }


    @SuppressWarnings("JavascriptInterface")
    private void initWebView() {
        wvPhysicalReserve.setWebViewClient(new TipsWebViewClient());
        // Starts at 100 percent scale; with the wide viewport and overview mode set below, pages
        // are fitted to the screen width.
        wvPhysicalReserve.setInitialScale(100);
        WebSettings webSettings = wvPhysicalReserve.getSettings();
        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The next line appends the app's version name to the default user agent string.
        webSettings.setDomStorageEnabled(true);
        //web config Setting
        wvPhysicalReserve.getSettings().setUserAgentString(wvPhysicalReserve.getSettings().getUserAgentString() + " kaiyuncare/" + AppUtils.getVersionName(getContext()));
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        wvPhysicalReserve.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar follows the WebView's load progress from 0 to 100.
                pbPhysicalReserve.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and its field cleared before unbinding, and the flags are reset
        // so a new view loads the page again.
        if (null != wvPhysicalReserve) {
            wvPhysicalReserve.removeAllViews();
            wvPhysicalReserve.destroy();
            wvPhysicalReserve = null;
        }
        viewCreated = false;
        pageFinished = false;
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void lazyLoad() {
        if (!viewCreated || !visible) {
            return;
        }
        if (pageFinished) {
            return;
        }
        wvPhysicalReserve.loadUrl(url);
    }

    private class TipsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    //ignore
                }
            }
            // Cleared so the following onPageFinished hides the bar only if a new onPageStarted
            // has set it again.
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
            pageFinished = true;
            if (pageLoading) {
                pbPhysicalReserve.setVisibility(View.GONE);
            }
        }

        @Override
        @RequiresApi(api = 23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures raise a dialog, and only while the fragment is attached,
            // since the dialog needs the activity.
            if (!request.isForMainFrame() || getActivity() == null) {
                return;
            }
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("ERROR");
            dialog.setMessage(error.getDescription().toString());
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Calls WebView.onPause through reflection; any lookup or invocation failure is
            // printed and ignored.
            Method mMethod = wvPhysicalReserve.getClass().getMethod("onPause");//通过反射获得该方法
            mMethod.invoke(wvPhysicalReserve, (Object[]) null);//通过反射的方式来调用该方法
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
        // Also closes any progress dialog the share utility left open.
        super.onResume();
        //友盟分享
        UmengShareUtil.dismissProgressDialog();

        // Resumes the WebView the same reflective way onPause paused it.
        try {
            Method method = wvPhysicalReserve.getClass().getMethod("onResume");
            method.invoke(wvPhysicalReserve, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
