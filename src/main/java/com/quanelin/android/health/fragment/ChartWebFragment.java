/*
 * Shows one health chart rendered as a web page. newInstance packs a URL and a chart type into the
 * fragment arguments, and setArguments copies them into the url and chartType fields. When the
 * view is created, the WebView runs JavaScript and loads that URL. An inner WebViewClient keeps
 * http and https navigation inside the WebView, shows the hint view while a page loads, and shows
 * an error dialog on failure. After onCreate, visibility changes are reported to MobclickAgent as
 * page start or end events for the chart types that have an event name, and CHART_TYPE_GROUPS
 * arranges the type constants in rows of three.
 */
package com.quanelin.android.health.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment for displaying area web view.
 */
public class ChartWebFragment extends Fragment {
    /**
     * Chart type ids are passed to newInstance as the id argument, reused as the WebView's view
     * id, and matched in trackChartView; each named kind runs day, week, month on consecutive
     * values, for example 17, 18, 19.
     */
    public static final int CHART_TYPE_EXERCISE_DAY = 1;//运动曲线天
    public static final int CHART_TYPE_EXERCISE_WEEK = 2;//运动曲线周
    public static final int CHART_TYPE_EXERCISE_MONTH = 3;//运动曲线月
    public static final int CHART_TYPE_LIPID_DAY = 4;//血脂曲线天
    public static final int CHART_TYPE_LIPID_WEEK = 5;//血脂曲线周
    public static final int CHART_TYPE_LIPID_MONTH = 6;//血脂曲线月
    public static final int CHART_TYPE_PRESSURE_DAY = 7;//血压曲线——日
    public static final int CHART_TYPE_PRESSURE_WEEK = 8;//血压曲线——月
    public static final int CHART_TYPE_PRESSURE_MONTH = 9;//血压曲线——月
    public static final int CHART_TYPE_SUGAR_DAY = 17;//血糖曲线（日）
    public static final int CHART_TYPE_SUGAR_WEEK = 18;//血糖曲线（周）
    public static final int CHART_TYPE_SUGAR_MONTH = 19;//血糖曲线（月）
    public static final int CHART_TYPE_SLEEP_DAY = 20;//睡眠曲线（日）
    public static final int CHART_TYPE_SLEEP_WEEK = 21;//睡眠曲线（周）
    public static final int CHART_TYPE_SLEEP_MONTH = 22;//睡眠曲线（月）
    public static final int CHART_TYPE_WEIGHT_DAY = 23;//体重bmi曲线（日）
    public static final int CHART_TYPE_WEIGHT_WEEK = 24;//体重bmi曲线（周）
    public static final int CHART_TYPE_WEIGHT_MONTH = 25;//体重bmi曲线（月）
    public static final int CHART_TYPE_MET_DAY = 33;//基础代谢bmr曲线（日）
    public static final int CHART_TYPE_MET_WEEK = 34;//基础代谢bmr曲线（周）
    public static final int CHART_TYPE_MET_MONTH = 35;//基础代谢bmr曲线（月）
    public static final int CHART_TYPE_FAT_DAY = 36;//体脂率、肌肉率曲线（日）
    public static final int CHART_TYPE_FAT_WEEK = 37;//体脂率、肌肉率曲线（周）
    public static final int CHART_TYPE_FAT_MONTH = 38;//体脂率、肌肉率曲线（月）
    public static final int CHART_TYPE_VFAT_DAY = 39;//内脏脂肪、皮下脂肪曲线（日）
    public static final int CHART_TYPE_VFAT_WEEK = 40;//内脏脂肪、皮下脂肪曲线（周）
    public static final int CHART_TYPE_VFAT_MONTH = 41;//内脏脂肪、皮下脂肪曲线（月）
    public static final int CHART_TYPE_WATER_DAY = 49;//水含量曲线（日）
    public static final int CHART_TYPE_WATER_WEEK = 50;//水含量曲线（周）
    public static final int CHART_TYPE_WATER_MONTH = 51;//水含量曲线（月）
    /**
     * trackChartView has no case for these numbered constants, so no visibility event is reported
     * for them; in this class they appear only in CHART_TYPE_GROUPS.
     */
    public static final int CHART_TYPE_52 = 52;
    public static final int CHART_TYPE_53 = 53;
    public static final int CHART_TYPE_54 = 54;
    public static final int CHART_TYPE_OXYGEN_DAY = 55;//血氧曲线（日）
    public static final int CHART_TYPE_OXYGEN_WEEK = 56;//血氧曲线（周）
    public static final int CHART_TYPE_OXYGEN_MONTH = 57;//血氧曲线（月）
    public static final int CHART_TYPE_64 = 64;
    public static final int CHART_TYPE_65 = 65;
    public static final int CHART_TYPE_66 = 66;
    public static final int CHART_TYPE_67 = 67;
    public static final int CHART_TYPE_68 = 68;
    public static final int CHART_TYPE_69 = 69;
    public static final int CHART_TYPE_70 = 70;
    public static final int CHART_TYPE_71 = 71;
    public static final int CHART_TYPE_72 = 72;
    public static final int CHART_TYPE_73 = 73;
    public static final int CHART_TYPE_80 = 80;
    public static final int CHART_TYPE_81 = 81;
    public static final int CHART_TYPE_82 = 82;
    public static final int CHART_TYPE_83 = 83;
    public static final int CHART_TYPE_84 = 84;
    public static final int CHART_TYPE_85 = 85;
    public static final int CHART_TYPE_86 = 86;
    public static final int CHART_TYPE_87 = 87;
    public static final int CHART_TYPE_88 = 88;
    public static final int CHART_TYPE_89 = 89;
    public static final int CHART_TYPE_96 = 96;
    public static final int CHART_TYPE_97 = 97;
    public static final int CHART_TYPE_98 = 98;
    public static final int CHART_TYPE_99 = 99;
    public static final int CHART_TYPE_100 = 100;
    public static final int CHART_TYPE_101 = 101;
    public static final int CHART_TYPE_102 = 102;
    public static final int CHART_TYPE_103 = 103;
    public static final int CHART_TYPE_104 = 104;
    public static final int CHART_TYPE_105 = 105;
    public static final int CHART_TYPE_112 = 112;
    public static final int CHART_TYPE_113 = 113;
    public static final int CHART_TYPE_114 = 114;
    public static final int CHART_TYPE_115 = 115;
    public static final int CHART_TYPE_116 = 116;
    public static final int CHART_TYPE_117 = 117;
    public static final int CHART_TYPE_118 = 118;
    public static final int CHART_TYPE_119 = 119;
    public static final int CHART_TYPE_120 = 120;
    public static final int CHART_TYPE_121 = 121;
    public static final int CHART_TYPE_128 = 128;
    public static final int CHART_TYPE_129 = 129;

    private static final String URL_KEY = "url";
    private static final String ID_KEY = "id";

    /**
     * -1 means no arguments have been set, and initViews then leaves the WebView id alone; a
     * bundle without the id key gives 0 instead, because Bundle.getInt defaults to 0.
     */
    public int chartType = -1;

    /**
     * Both views are assigned in initViews and used by ChartWebViewClient and onDestroyView, so
     * those callbacks depend on onCreateView having run first.
     */
    private WebView webView;
    private TextView hintView;

    /**
     * The page loaded by initViews; it is filled from the arguments bundle, not read again at load
     * time.
     */
    public String url;

    /**
     * Set in onCreate so that setUserVisibleHint calls arriving before onCreate are ignored and
     * send no unmatched page end.
     */
    private boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (created) {
            trackChartView(isVisibleToUser, chartType);
        }
    }

    @Override
    @JavascriptInterface
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScreenShotUtils.enableSlowWebViewDraw();
        View view = inflater.inflate(R.layout.kyun_activity_area_web_view, container, false);

        initViews(view);

        return view;
    }

    /**
     * Fills the fragment through setArguments, so url and chartType are already set when the
     * fragment is returned, before any lifecycle callback.
     */
    public static Fragment newInstance(String url, int id) {
        ChartWebFragment fragment = new ChartWebFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putInt(ID_KEY, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        chartType = getArguments().getInt(ID_KEY);
        url = getArguments().getString(URL_KEY);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @JavascriptInterface
    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.kyun_health_webview);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
       
        // Giving the WebView the chart type as its id makes WebViews of different chart types
        // carry distinct view ids.
        if(chartType != -1) {
            webView.setId(chartType);
        }

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new ChartWebViewClient());
        webView.setDrawingCacheEnabled(true);
        // Loading starts here, so onPageStarted shows the hint view as soon as the page begins.
        webView.loadUrl(url);
    }

    /**
     * Inner class, so its callbacks reach the enclosing fragment's hintView, startActivity and
     * getActivity.
     */
    class ChartWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
            hintView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hintView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            hintView.setVisibility(View.GONE);

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage(description);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.stopLoading();
        webView.clearHistory();
    }

    /**
     * Calls MobclickAgent.onPageStart when the chart becomes visible and onPageEnd when it is hidden. Both calls take the
     * same event string, so each start has a matching end.
     */
    private void trackEvent(boolean isVisibleToUser, String event) {
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(event);
        } else {
            MobclickAgent.onPageEnd(event);
        }
    }

    /**
     * Maps a chart type to its analytics event name and passes it on to trackEvent; types without
     * a case, including -1 and the numbered constants, fall to default and report nothing.
     */
    private void trackChartView(boolean isVisibleToUser, int type) {
        switch (type) {
            case CHART_TYPE_EXERCISE_DAY://运动曲线（天）
                trackEvent(isVisibleToUser, "运动曲线（天）");
                break;
            case CHART_TYPE_EXERCISE_WEEK://运动曲线（周）
                trackEvent(isVisibleToUser, "运动曲线（周）");
                break;
            case CHART_TYPE_EXERCISE_MONTH://运动曲线（月）
                trackEvent(isVisibleToUser, "运动曲线（月）");
                break;
            case CHART_TYPE_LIPID_DAY://血脂曲线（天）
                trackEvent(isVisibleToUser, "血脂曲线（天）");
                break;
            case CHART_TYPE_LIPID_WEEK://血脂曲线（周）
                trackEvent(isVisibleToUser, "血脂曲线（周）");
                break;
            case CHART_TYPE_LIPID_MONTH://血脂曲线（月）
                trackEvent(isVisibleToUser, "血脂曲线（月）");
                break;
            case CHART_TYPE_PRESSURE_DAY://血压曲线（日）
                trackEvent(isVisibleToUser, "血压曲线（日）");
                break;
            case CHART_TYPE_PRESSURE_WEEK://血压曲线（月）
                trackEvent(isVisibleToUser, "血压曲线（月）");
                break;
            case CHART_TYPE_PRESSURE_MONTH://血压曲线（月）
                trackEvent(isVisibleToUser, "血压曲线（月）");
                break;
            case CHART_TYPE_SUGAR_DAY://血糖曲线（日）
                trackEvent(isVisibleToUser, "血糖曲线（日）");
                break;
            case CHART_TYPE_SUGAR_WEEK://血糖曲线（周）
                trackEvent(isVisibleToUser, "血糖曲线（周）");
                break;
            case CHART_TYPE_SUGAR_MONTH://血糖曲线（月）
                trackEvent(isVisibleToUser, "血糖曲线（月）");
                break;
            case CHART_TYPE_SLEEP_DAY://睡眠曲线（日）
                trackEvent(isVisibleToUser, "睡眠曲线（日）");
                break;
            case CHART_TYPE_SLEEP_WEEK://睡眠曲线（周）
                trackEvent(isVisibleToUser, "睡眠曲线（周）");
                break;
            case CHART_TYPE_SLEEP_MONTH://睡眠曲线（月）
                trackEvent(isVisibleToUser, "睡眠曲线（月）");
                break;
            case CHART_TYPE_WEIGHT_DAY://体重bmi曲线（日）
                trackEvent(isVisibleToUser, "体重bmi曲线（日）");
                break;
            case CHART_TYPE_WEIGHT_WEEK://体重bmi曲线（周）
                trackEvent(isVisibleToUser, "体重bmi曲线（周）");
                break;
            case CHART_TYPE_WEIGHT_MONTH://体重bmi曲线（月）
                trackEvent(isVisibleToUser, "体重bmi曲线（月）");
                break;
            case CHART_TYPE_MET_DAY://基础代谢bmr曲线（日）
                trackEvent(isVisibleToUser, "基础代谢bmr曲线（日）");
                break;
            case CHART_TYPE_MET_WEEK://基础代谢bmr曲线（周）
                trackEvent(isVisibleToUser, "基础代谢bmr曲线（周）");
                break;
            case CHART_TYPE_MET_MONTH://基础代谢bmr曲线（月）
                trackEvent(isVisibleToUser, "基础代谢bmr曲线（月）");
                break;
            case CHART_TYPE_FAT_DAY://体脂率、肌肉率曲线（日）
                trackEvent(isVisibleToUser, "体脂率、肌肉率曲线（日）");
                break;
            case CHART_TYPE_FAT_WEEK://体脂率、肌肉率曲线（周）
                trackEvent(isVisibleToUser, "体脂率、肌肉率曲线（周）");
                break;
            case CHART_TYPE_FAT_MONTH://体脂率、肌肉率曲线（月）
                trackEvent(isVisibleToUser, "体脂率、肌肉率曲线（月）");
                break;
            case CHART_TYPE_VFAT_DAY://内脏脂肪、皮下脂肪曲线（日）
                trackEvent(isVisibleToUser, "内脏脂肪、皮下脂肪曲线（日）");
                break;
            case CHART_TYPE_VFAT_WEEK://内脏脂肪、皮下脂肪曲线（周）
                trackEvent(isVisibleToUser, "内脏脂肪、皮下脂肪曲线（周）");
                break;
            case CHART_TYPE_VFAT_MONTH://内脏脂肪、皮下脂肪曲线（月）
                trackEvent(isVisibleToUser, "内脏脂肪、皮下脂肪曲线（月）");
                break;
            case CHART_TYPE_WATER_DAY://水含量曲线（日）
                trackEvent(isVisibleToUser, "水含量曲线（日）");
                break;
            case CHART_TYPE_WATER_WEEK://水含量曲线（周）
                trackEvent(isVisibleToUser, "水含量曲线（周）");
                break;
            case CHART_TYPE_WATER_MONTH://水含量曲线（月）
                trackEvent(isVisibleToUser, "水含量曲线（月）");
                break;
            case CHART_TYPE_OXYGEN_DAY://血氧曲线（日）
                trackEvent(isVisibleToUser, "血氧曲线（日）");
                break;
            case CHART_TYPE_OXYGEN_WEEK://血氧曲线（周）
                trackEvent(isVisibleToUser, "血氧曲线（周）");
                break;
            case CHART_TYPE_OXYGEN_MONTH://血氧曲线（月）
                trackEvent(isVisibleToUser, "血氧曲线（月）");
                break;
            default:
                break;
        }
    }

    /**
     * Twenty-six rows of three type ids; rows of named types are ordered day, week, month, as in
     * the pressure row 7, 8, 9.
     */
    public static final int[][] CHART_TYPE_GROUPS = {
            {CHART_TYPE_PRESSURE_DAY, CHART_TYPE_PRESSURE_WEEK, CHART_TYPE_PRESSURE_MONTH},
            {CHART_TYPE_WEIGHT_DAY, CHART_TYPE_WEIGHT_WEEK, CHART_TYPE_WEIGHT_MONTH},
            {CHART_TYPE_FAT_DAY, CHART_TYPE_FAT_WEEK, CHART_TYPE_FAT_MONTH},
            {CHART_TYPE_VFAT_DAY, CHART_TYPE_VFAT_WEEK, CHART_TYPE_VFAT_MONTH},
            {CHART_TYPE_WATER_DAY, CHART_TYPE_WATER_WEEK, CHART_TYPE_WATER_MONTH},
            {CHART_TYPE_MET_DAY, CHART_TYPE_MET_WEEK, CHART_TYPE_MET_MONTH},

            {CHART_TYPE_EXERCISE_DAY, CHART_TYPE_EXERCISE_WEEK, CHART_TYPE_EXERCISE_MONTH},
            {CHART_TYPE_SUGAR_DAY, CHART_TYPE_SUGAR_WEEK, CHART_TYPE_SUGAR_MONTH},
            {CHART_TYPE_SLEEP_DAY, CHART_TYPE_SLEEP_WEEK, CHART_TYPE_SLEEP_MONTH},
            {CHART_TYPE_52, CHART_TYPE_53, CHART_TYPE_54},
            {CHART_TYPE_LIPID_DAY, CHART_TYPE_LIPID_WEEK, CHART_TYPE_LIPID_MONTH},
            {CHART_TYPE_OXYGEN_DAY, CHART_TYPE_OXYGEN_WEEK, CHART_TYPE_OXYGEN_MONTH},

            {CHART_TYPE_64, CHART_TYPE_65, CHART_TYPE_66},
            {CHART_TYPE_67, CHART_TYPE_68, CHART_TYPE_69},
            {CHART_TYPE_70, CHART_TYPE_71, CHART_TYPE_72},
            {CHART_TYPE_73, CHART_TYPE_80, CHART_TYPE_81},
            {CHART_TYPE_82, CHART_TYPE_83, CHART_TYPE_84},
            {CHART_TYPE_85, CHART_TYPE_86, CHART_TYPE_87},
            {CHART_TYPE_88, CHART_TYPE_89, CHART_TYPE_96},
            {CHART_TYPE_97, CHART_TYPE_98, CHART_TYPE_99},

            {CHART_TYPE_100, CHART_TYPE_101, CHART_TYPE_102},
            {CHART_TYPE_103, CHART_TYPE_104, CHART_TYPE_105},
            {CHART_TYPE_112, CHART_TYPE_113, CHART_TYPE_114},
            {CHART_TYPE_115, CHART_TYPE_116, CHART_TYPE_117},
            {CHART_TYPE_118, CHART_TYPE_119, CHART_TYPE_120},
            {CHART_TYPE_121, CHART_TYPE_128, CHART_TYPE_129},
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registers this fragment with the account manager after calling super.onDestroy().
        KYunHealthApplication.getAccountManager().watch(this);
    }
}
