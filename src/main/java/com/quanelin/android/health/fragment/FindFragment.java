package com.quanelin.android.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.MyMessageActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.activity.WebViewCookBookActivity;
import com.quanelin.android.health.adapter.NewsTypePagerAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.FindPageEntity;
import com.quanelin.android.health.entity.NewsTypeEntity;
import com.quanelin.android.health.entity.TopicEntity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.BadgeView;
import com.quanelin.android.health.view.scroll.UCView;
import com.quanelin.android.health.viewpager.BannerViewPager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Discovery tab: banner of topics, news-type tabs, three shortcut tiles, and a UCView whose
 * hide/show toggles the header mode reported to the host activity.
 */
public class FindFragment extends Fragment implements View.OnClickListener, UCView.OnFinishedListener {
    private static final String TAG = FindFragment.class.getSimpleName();

    private KYunHealthApplication app;
    private NewsTypePagerAdapter newsTypeAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<String> imageUrls = new ArrayList<>();
    private List<ImageView> dotViews = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private BannerViewPager bannerPager;
    private LinearLayout dotsLayout;
    private TextView topTitle;

    private ArrayList<TopicEntity> topics;
    private ActionBar actionBar;
    /**
     * Starts true but onCreateView sets it false before anything else; onHiddenChanged only
     * reports pages while it is false, so hide events before the view exists are ignored.
     */
    private boolean viewReady = true;
    private BadgeView unreadBadge;
    private UnreadCountReceiver unreadReceiver;
    private LocalBroadcastManager broadcastManager;

    private OnHeaderModeListener headerListener;
    private UCView ucView;
    private String knowledgeUrl = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = KYunHealthApplication.getInstance();
        View rootView = inflater.inflate(R.layout.fragment_find1, container, false);
        // Cleared here, so hide/show changes count as page visits from now on.
        viewReady = false;
        initActionBar(rootView);
        bindViews(rootView);
        // The order matters: views must be bound before initContent, because it sets the adapter
        // on viewPager and the loaders write into bannerPager, topTitle and dotsLayout.
        onCreateDone();
        initContent();
        return rootView;
    }

    private void initContent() {
        // Replaced here before any request starts; the banner click handler reads this list, so it
        // must not be null when the first click arrives.
        topics = new ArrayList<>();
        newsTypeAdapter = new NewsTypePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(newsTypeAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // 加载数据
        loadFindPage();
        loadNewsTypes();
    }

    private void bindViews(View view) {
        unreadBadge = new BadgeView(getActivity(), (TextView) view.findViewById(R.id.actionbar_plus));
        unreadBadge.setTextSize(9.0F);
        unreadBadge.setBadgeMargin(0, 0);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_find);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_content_find);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.top_news_viewpager);

        dotsLayout = (LinearLayout) view.findViewById(R.id.dots_ll);
        topTitle = (TextView) view.findViewById(R.id.top_title);

        bannerPager = new BannerViewPager(getActivity());
        linearLayout.addView(bannerPager);
        bannerPager.set_RollViewPager_OnclickLisener(new BannerViewPager.OnPageClickListener() {
            @Override
            public void onClick(int position) {
                // Empty until loadFindPage succeeds; an early click does nothing. The position is
                // used as an index into topics, so the banner must hold the same number of pages
                // as topics, which loadFindPage keeps true by building imageUrls from topics.
                if (topics.size() > 0) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    DebugLog.logLongError("dbg", "发现轮播图" + position + topics.get(position).getArticleUrl());
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "");
                    bundle.putString("url", topics.get(position).getArticleUrl());
                    bundle.putString("shareurl", topics.get(position).getShareUrl());
                    bundle.putString("shareImgUrl", topics.get(position).getImageUrl());
                    bundle.putString("TAG", "0");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        RelativeLayout rl_test_one = (RelativeLayout) view.findViewById(R.id.rl_test_one);
        rl_test_one.setOnClickListener(this);
        RelativeLayout rl_test_two = (RelativeLayout) view.findViewById(R.id.rl_test_two);
        rl_test_two.setOnClickListener(this);
        RelativeLayout rl_test_three = (RelativeLayout) view.findViewById(R.id.rl_test_three);
        rl_test_three.setOnClickListener(this);

        ucView = (UCView) view.findViewById(R.id.ucView_find);
        ucView.setFinishedListener(this);

        // Only created here; it is registered in onResume and unregistered in onPause, so it
        // receives the unread broadcast only while the fragment is resumed.
        unreadReceiver = new UnreadCountReceiver();
    }

    private void onCreateDone() {
    }


    private void initActionBar(View rootView) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        actionBar = (ActionBar) rootView.findViewById(R.id.actionBar);
        // The back button is hidden at first and only shown after the UCView hides; pressing it
        // hides the button again and brings the UCView back, which then fires onShowFinished.
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                actionBar.settDisplayBackAsUpEnabled(false);
                ucView.animateToShow();
            }
        });
        actionBar.settDisplayBackAsUpEnabled(false);
        actionBar.setTitle(R.string.app_name);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.tab_btn_remaind_btn_selector;
            }

            @Override
            public void onAction(View view) {
                startActivity(new Intent(getActivity(), MyMessageActivity.class));
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!viewReady) {
            if (!hidden) {
                MobclickAgent.onPageStart("FindFragment");
                refreshUnreadBadge();
            } else {
                MobclickAgent.onPageEnd("FindFragment");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still gets resumed. Pages are counted only while it is visible, which
        // matches the isHidden check in onPause.
        if (!isHidden()) {
            MobclickAgent.onPageStart("FindFragment");
            refreshUnreadBadge();
        }

        broadcastManager.registerReceiver(unreadReceiver, new IntentFilter("com.quanelin.android.health.unreadCount"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            MobclickAgent.onPageEnd("FindFragment");
        }

        broadcastManager.unregisterReceiver(unreadReceiver);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_test_one:
                // knowledgeUrl stays empty until loadFindPage succeeds; until then this tile does
                // nothing.
                if (!TextUtils.isEmpty(knowledgeUrl)) {
                    intent.putExtra("url", knowledgeUrl);
                    intent.putExtra("isCollect", "");
                    intent.putExtra("title", "健康知识");
                    intent.putExtra("collectUrl", "");
                    intent.putExtra("cancelcollectUrl", "");
                    intent.putExtra("itemId", "");
                    intent.putExtra("shareContent", "");
                    intent.putExtra("flag", "2");
                    intent.putExtra("sharePoint", "20");
                    intent.setClass(getActivity(), WebTestItem_activity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_test_two:
                intent.putExtra("url", System.getProperty("health.server", "https://www.recipes.example") + "/sys/recipe/index?userId=" + app.getLoginId());
                intent.putExtra("isCollect", "0");
                intent.putExtra("title", "健康菜谱");
                intent.putExtra("sharePoint", "0");
                intent.setClass(getActivity(), WebViewCookBookActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_test_three:
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
                break;
        }
    }

    private void loadFindPage() {
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            HttpUtils.get("/discovery").addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onResponse(String response, int id) {
                    DebugLog.logDebugWithTag(TAG, "发现:" + response);
                    if (!StringValidator.isEmptyOrNull(response)) {
                        Gson gson = new Gson();
                        BaseEntity<FindPageEntity> entity;
                        try {
                            entity = gson.fromJson(response, new TypeToken<BaseEntity<FindPageEntity>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                            return;
                        }
                        // Anything other than code "200" or a null topic list leaves the old
                        // banner in place and shows the server description. getDetail() itself is
                        // not null-checked.
                        if ("200".equals(entity.getCode()) && entity.getDetail().getTopic() != null) {
                            topics.clear();
                            topics.addAll(entity.getDetail().getTopic());
                            imageUrls.clear();
                            titles.clear();
                            // imageUrls and titles are rebuilt in topic order, so banner page i,
                            // title i and topics.get(i) all refer to the same topic.
                            for (int i = 0; i < topics.size(); i++) {
                                imageUrls.add(topics.get(i).getImageUrl());
                                titles.add(topics.get(i).getTitle());
                            }
                            bannerPager.setImageUrls(imageUrls);
                            bannerPager.bindTitles(topTitle, titles);
                            // The dots must be rebuilt before setIndicators, because it receives
                            // the dotViews list that refreshDots has just refilled.
                            refreshDots();
                            bannerPager.setIndicators(dotViews);

                            knowledgeUrl = entity.getDetail().getKnowledge();

                            // Auto scroll only starts once data has loaded, so an empty banner
                            // never scrolls.
                            bannerPager.startAutoScroll();
                        } else {
                            ToastUtil.showToast(getActivity(), entity.getDescription());
                        }
                    } else {
                        ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    private void loadNewsTypes() {
        if (NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            HttpUtils.get("/discovery/news/type").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                }

                @Override
                public void onResponse(String response, int id) {
                    DebugLog.logInfoWithTag(TAG, "onResponse: " + response);
                    if (!StringValidator.isEmptyOrNull(response)) {
                        Gson gson = new Gson();
                        BaseEntity<List<NewsTypeEntity>> entity;
                        try {
                            entity = gson.fromJson(response, new TypeToken<BaseEntity<List<NewsTypeEntity>>>() {
                            }
                                    .getType());
                        } catch (JsonParseException e) {
                            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                            return;
                        }
                        // A null detail on success leaves the current tabs as they are.
                        if ("200".equals(entity.getCode())) {
                            if (entity.getDetail() != null) {
                                newsTypeAdapter.setNewsTypes(entity.getDetail());
                            }

                        } else {
                            ToastUtil.showToast(getActivity(), entity.getDescription());
                        }
                    } else {
                        DebugLog.logLongError("dbg", "null");
                        ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
                    }
                }
            });
        } else {
            DebugLog.logLongError("dbg", "网络未开启");
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * 刷新指示器
     */
    private void refreshDots() {
        // The dots are fully rebuilt so their count equals topics.size(). The first dot starts
        // selected, matching banner page 0. The 15px left margin is raw pixels, not dp.
        dotsLayout.removeAllViews();
        dotViews.clear();
        for (int i = 0; i < topics.size(); i++) {
            ImageView view = new ImageView(getActivity());
            if (i == 0) {
                view.setBackgroundResource(R.drawable.home_icon_oval_pressed);
            } else {
                view.setBackgroundResource(R.drawable.home_icon_oval_normal);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 15;
            dotsLayout.addView(view, params);
            dotViews.add(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnHeaderModeListener; onHideFinished and onShowFinished call it
        // without a null check.
        if (context instanceof OnHeaderModeListener) {
            headerListener = (OnHeaderModeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        headerListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KYunHealthApplication.getAccountManager().watch(this);
    }

    private void refreshUnreadBadge() {
        // A count of 0 hides the badge; any other value is shown as-is.
        int unreadCount = KYunHealthApplication.getInstance().getNewNotiMessageCount();
        if (unreadCount != 0) {
            unreadBadge.setText(String.valueOf(unreadCount));
            unreadBadge.show();
        } else {
            unreadBadge.hide();
        }
    }

    @Override
    public void onHideFinished() {
        actionBar.settDisplayBackAsUpEnabled(true);
        actionBar.setTitle("健康资讯");
        actionBar.setViewPlusVisibility(false);

        headerListener.onHeaderModeChanged(true);
    }

    @Override
    public void onShowFinished() {
        actionBar.settDisplayBackAsUpEnabled(false);
        actionBar.setTitle(R.string.ky_str_found);
        actionBar.setViewPlusVisibility(true);

        headerListener.onHeaderModeChanged(false);
    }

    /**
     * Safe to call before the view exists; it returns false when ucView is still null.
     */
    public boolean isUcViewOpen() {
        return ucView != null && ucView.getTouchOrSlip();
    }

    /**
     * Resets the action bar right away instead of waiting for onShowFinished; onShowFinished then
     * fires again once the animation ends.
     */
    public void resetHeader() {
        actionBar.settDisplayBackAsUpEnabled(false);
        actionBar.setTitle(R.string.ky_str_found);
        actionBar.setViewPlusVisibility(true);

        ucView.animateToShow();
    }

    public interface OnHeaderModeListener {
        /**
         * 头部模式改变的回调方法
         * @param headerMode true--开启 false--关闭
         */
        void onHeaderModeChanged(boolean headerMode);
    }

    class UnreadCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the same receiver could be registered for more
            // filters.
            if ("com.quanelin.android.health.unreadCount".equals(intent.getAction())) {
                refreshUnreadBadge();
            }
        }
    }
}
