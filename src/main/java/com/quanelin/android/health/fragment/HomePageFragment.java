/*
 * Drives the home tab, which shows a health score, a row of health-detection items, an optional
 * activity banner, a daily recommendation and two unread-message badges. onCreateView creates
 * placeholder entities and starts the TizhiTest and doctor-list requests, then binds views over
 * those placeholders. Each time the tab becomes visible, through onResume or onHiddenChanged,
 * loadHomeData fetches the home payload; its callback replaces the shared fields, animates the
 * score and refreshes the grid and recommendation. onClick reads those same fields to build the
 * intents it starts. Unread counts arrive three ways: a local broadcast, an EventBus string event
 * and the contacts DAO. The fetched doctor list is saved on a background AsyncTask.
 */
package com.quanelin.android.health.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.ActivityWebviewActivity;
import com.quanelin.android.health.activity.BeOpenedHealthConsultantActivity;
import com.quanelin.android.health.activity.DayilyRecommentActivity;
import com.quanelin.android.health.activity.HealthNewsActivity;
import com.quanelin.android.health.activity.HealthTestActivity;
import com.quanelin.android.health.activity.HealthTestItemActivity;
import com.quanelin.android.health.activity.HelpImgActivity;
import com.quanelin.android.health.activity.MyGroupActivity;
import com.quanelin.android.health.activity.MyHealthConsultantActivity;
import com.quanelin.android.health.activity.MyMessageActivity;
import com.quanelin.android.health.activity.RiskEvaluateItemActivity;
import com.quanelin.android.health.activity.RiskFactorActivity;
import com.quanelin.android.health.activity.ZxingSearchDoctorActivity;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.adapter.HealthDetectionAdapter;
import com.quanelin.android.health.entity.ActivityEntity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.DailyRecommendEntity;
import com.quanelin.android.health.entity.DoctorInfoEntity;
import com.quanelin.android.health.entity.DoctorsEntity;
import com.quanelin.android.health.entity.HealthCondition;
import com.quanelin.android.health.entity.HealthDetectionList;
import com.quanelin.android.health.entity.HeathTestFirstEntity;
import com.quanelin.android.health.entity.HomePageEntity;
import com.quanelin.android.health.entity.IsVipEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.entity.TizhiTest;
import com.quanelin.android.health.mimc.db.MIMCContactsDao;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.KYHealthWebViewForArchiveActivity;
import com.quanelin.android.health.view.MyGridView;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 主界面首页
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced wholesale by the detail of each successful home response; it starts as an empty
     * entity from initData.
     */
    private HomePageEntity homePage;
    private DailyRecommendEntity dailyRecommend;
    /**
     * The adapter holds this same list instance, so loadHomeData refills it in place instead of
     * assigning a new list.
     */
    private List<HealthDetectionList> healthDetections;
    private HealthCondition healthCondition;
    private ActivityEntity activity;
    private com.quanelin.android.health.view.BadgeView unreadBadge;

    private HealthDetectionAdapter detectionAdapter;
    private MyGridView detectionGrid;
    private ImageView activityImage, rankImage;

    private LocalBroadcastManager localBroadcastManager;
    private UnreadCountReceiver unreadReceiver;

    private ValueAnimator colorAnimator;
    private RelativeLayout scoreBackground, gradeLayout;
    private FrameLayout homeTestLayout;
    private TextView scoreText, beatUserText, readNumberText, recommendTitle, recommendSummary;
    private Button messageButton;
    private ImageView recommendImage;
    private View divider;
    /**
     * Copied from the home response; "0" shows the grade layout and the score animation, "1" shows
     * the test layout instead.
     */
    private String isAssessed = "";
    private KYunHealthApplication app;
    /**
     * ARGB colours that animateScoreColor steps through; a lower score grade walks further along
     * green, blue, orange, red.
     */
    private static final int COLOR_GREEN = 0xFF94CD26;
    private static final int COLOR_BLUE = 0xFF0091FF;
    private static final int COLOR_ORANGE = 0xFFFFA500;
    private static final int COLOR_RED = 0xFFFC5E3F;
    private Badge messageBadge;
    /**
     * Countdown start values; both are reset to 100 whenever the tab becomes visible, so the
     * count-down animation replays from 100 on every return.
     */
    private int scoreCounter = 100;
    private int beatCounter = 100;
    /**
     * Both handlers are created on the fragment's construction thread and repost their runnables
     * to it, so the countdown text updates run on the main thread.
     */
    private final Handler scoreHandler = new Handler();
    private Runnable scoreRunnable = null;
    private final Handler beatHandler = new Handler();
    private Runnable beatRunnable = null;
    /**
     * Raw strings from the server; beatUser carries a trailing percent sign, which
     * startBeatCountdown strips before parsing.
     */
    private String healthScore = "", beatUser = "0%";
    /**
     * Starts true and becomes false in onCreateView, so onHiddenChanged ignores visibility changes
     * before the views it updates exist.
     */
    private boolean creating = true;
    /**
     * Kept so onPause can cancel a save that is still running.
     */
    private SaveContactsTask saveContactsTask;
    /**
     * Set in onDestroy; the Glide loads check it because HTTP callbacks can arrive after the
     * fragment is destroyed.
     */
    boolean destroyed = false;
    /**
     * Replaced by a placeholder in loadTizhiData before any request, so the rl_test_three click
     * always has an object to read.
     */
    private TizhiTest tizhiTest = null;
    /**
     * Only ever appended to; SaveContactsTask reads it from its background thread.
     */
    private ArrayList<DoctorInfoEntity> doctorList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The application holds the login id used in every request path and parameter below.
        app = KYunHealthApplication.getInstance();
        // Paired with the unregister in onDestroy; registration is what delivers onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        		View rootView = inflater.inflate(R.layout.activity_home_page,
                container, false);
        DebugLog.logDebugWithTag("HomePageFragment", "onCreateView");
        // From here on onHiddenChanged may call loadHomeData, which touches the views bound below.
        creating = false;
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        unreadReceiver = new UnreadCountReceiver();
        // initData must run before initViews, because the adapter wraps the healthDetections list
        // and showRecommend reads dailyRecommend, both created in initData.
        initActionBar(rootView);
        initData();
        initViews(rootView);

        return rootView;
    }

    private void initActionBar(View rootView) {

        ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.ky_str_found);
        // The plus action opens the message list; its TextView also carries unreadBadge, attached
        // in initViews.
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                return R.drawable.tab_btn_remaind_btn_selector;
            }

            @Override
            public void onAction(View view) {

                startActivity(new Intent(getActivity(),
                        MyMessageActivity.class));
            }
        });
    }

    private void initData() {

        // Placeholders keep early clicks from getting null fields; for example rl_left serialises
        // healthCondition before any response has arrived.
        homePage = new HomePageEntity();
        dailyRecommend = new DailyRecommendEntity();
        healthDetections = new ArrayList<>();
        healthCondition = new HealthCondition();
        activity = new ActivityEntity();
        loadTizhiData();
        loadDoctorList();

    }

    private void initViews(View rootView) {

        // Badge on the action-bar plus view, driven by the application's notification count in
        // updateUnreadBadge.
        unreadBadge = new com.quanelin.android.health.view.BadgeView(getActivity(), (TextView) rootView.findViewById(R.id.actionbar_plus));
        unreadBadge.setTextSize(9);
        unreadBadge.setBadgeMargin(0, 0);
        scoreBackground = (RelativeLayout) rootView
                .findViewById(R.id.ky_health_condition_score_bg_view);
        homeTestLayout = (FrameLayout) rootView.findViewById(R.id.ll_home_test);
        rankImage = (ImageView) rootView.findViewById(R.id.ky_health_condition_rank_iv);
        rankImage.setOnClickListener(this);
        messageButton = (Button) rootView.findViewById(R.id.tv_write_message);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The survey page address comes from the health.server system property with a
                // fixed default host and the login id appended; rl_test_four builds the same
                // address.
                intent.putExtra("url", System.getProperty("health.server", "https://www.survey-host.example") + "/survey/self-test/survey.html?userId=" + app.getLoginId());
                startActivity(intent);
            }
        });
        gradeLayout = (RelativeLayout) rootView.findViewById(R.id.ll_grade);
        scoreText = (TextView) rootView.findViewById(R.id.ky_health_condition_score);
        // When the layout's initial score text parses to 0, the score background starts green,
        // matching the first colour of every animation.
        if (NumberUtils.toInt(scoreText.getText().toString()) == 0) {
            scoreBackground.setBackgroundColor(COLOR_GREEN);
        }
        beatUserText = (TextView) rootView.findViewById(R.id.ky_health_condition_beat_user_number);
        RelativeLayout rl_left = (RelativeLayout) rootView.findViewById(R.id.rl_left);
        rl_left.setOnClickListener(this);
        RelativeLayout rl_right = (RelativeLayout) rootView.findViewById(R.id.rl_right);
        rl_right.setOnClickListener(this);

        RelativeLayout relativeLayout_one = (RelativeLayout) rootView.findViewById(R.id.rl_test_one);
        RelativeLayout relativeLayout_two = (RelativeLayout) rootView.findViewById(R.id.rl_test_two);
        RelativeLayout relativeLayout_three = (RelativeLayout) rootView.findViewById(R.id.rl_test_three);
        View relativeLayout_four = rootView.findViewById(R.id.rl_test_four);
        relativeLayout_four.setOnClickListener(this);
        relativeLayout_one.setOnClickListener(this);
        relativeLayout_two.setOnClickListener(this);
        relativeLayout_three.setOnClickListener(this);
        LinearLayout linearLayout_two = (LinearLayout) rootView.findViewById(R.id.ll_two_two);
        // QBadgeView badge for the contacts' unread count, placed at the top end of its target
        // with a 10 dp offset and 4 dp padding.
        messageBadge = new QBadgeView(getActivity()).bindTarget(linearLayout_two);
        messageBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
        messageBadge.setGravityOffset(10, true);
        messageBadge.setBadgePadding(4, true);

        LinearLayout linearLayout_more = (LinearLayout) rootView.findViewById(R.id.ll_more);
        linearLayout_more.setOnClickListener(this);

        detectionGrid = (MyGridView) rootView.findViewById(R.id.scroll);
        // Built over the healthDetections instance, which is why later updates call
        // notifyDataSetChanged rather than setting a new adapter.
        detectionAdapter = new HealthDetectionAdapter(getActivity(), healthDetections);
        detectionGrid.setAdapter(detectionAdapter);
        activityImage = (ImageView) rootView.findViewById(R.id.lv_activity);
        activityImage.setOnClickListener(this);

        divider = rootView.findViewById(R.id.view5);

        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tuijian);
        relativeLayout.setOnClickListener(this);
        rootView.findViewById(R.id.tv_tuijian_header).setOnClickListener(this);
        rootView.findViewById(R.id.tv_tuijian_more).setOnClickListener(this);
        recommendImage = (ImageView) rootView.findViewById(R.id.iv_tuijian);
        recommendTitle = (TextView) rootView.findViewById(R.id.tv_tuijian_title);
        recommendSummary = (TextView) rootView.findViewById(R.id.tuijian_message);
        readNumberText = (TextView) rootView.findViewById(R.id.tv_read_number);
        // At this point dailyRecommend is still the empty placeholder, so this writes its values
        // into the views; the real content comes from showDailyRecommend once the home response
        // arrives.
        showRecommend();
    }

    private void showRecommend() {

        // The image is loaded only when a URL is present, and the placeholder drawable shows while
        // Glide fetches it.
        if (dailyRecommend != null && !"".equals(dailyRecommend)) {
        	String imageUrl = dailyRecommend.getImageUrl();
        	String title =dailyRecommend.getTitle();
        	String pageView =dailyRecommend.getPageView();
        	String summary =dailyRecommend.getSummary();
            recommendTitle.setText(title);
            recommendSummary.setText(summary);
            readNumberText.setText(pageView);
            if (!StringValidator.isEmptyOrNull(imageUrl)) {
            	 Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.home_img_assess).into(recommendImage);
            }
        }
    }

    private void loadTizhiData() {
    	
    	 // Reset before the network check, so even when offline or on a failed response the click
    	 // handler finds a non-null object whose URL is empty.
    	 tizhiTest = new TizhiTest();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String consurl = "/home/detection/" + app.getLoginId();
		// GET on the detection path for the current login id; success here is signalled by the
		// description text, not by a code.
		HttpUtils.get(consurl).build().execute(new StringCallback() {

		    @Override
		    public void onResponse(String response, int id) {

		        DebugLog.logDebug("getTizhiData" + response);
		        if (!StringValidator.isEmptyOrNull(response)) {

		            Gson gson = new Gson();
		            BaseEntity<HeathTestFirstEntity> baseEntity;
		            try {
		                baseEntity = gson.fromJson(response,new TypeToken<BaseEntity<HeathTestFirstEntity>>(){}.getType());
		            } catch (JsonParseException e) {
		                // A body that is not valid JSON ends the callback after a toast and leaves
		                // the placeholder in place.
		                ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
		                return;
		            }
		            // An empty body makes Gson return null, so this branch is reached only for
		            // non-empty responses.
		            if ("success".equals(baseEntity.getDescription())) {
		                HeathTestFirstEntity detail = baseEntity.getDetail();
		                // Replaces the placeholder only when the detail carries a TizhiTest, so a
		                // later rl_test_three click always has an object to read.
		                if (detail != null && detail.getTizhiTest() != null) {
		                    tizhiTest = detail.getTizhiTest();
		                }
		            } else {
		                ToastUtil.showToast(getActivity(), baseEntity.getDescription());
		            }
		        } else {
		            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
		        }
		    }

		    @Override
		    public void onError(Call call, Exception e, int id) {

		        e.printStackTrace();
		        ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
		    }
		});
		} else {
		    ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
		}
    }

    @Override
    public void onClick(View v) {

        // One shared intent serves the cases that need extras; the other cases start their own
        // intents.
        Intent intent = new Intent();
        Bundle bundle;
        switch (v.getId()) {
            case R.id.rl_left:
                bundle = new Bundle();
                // Passes whatever healthCondition holds at tap time: the placeholder until a home
                // response has replaced it.
                bundle.putSerializable("serializable", healthCondition);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), RiskFactorActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_right:
                //先查询有没有开通私人医生，如果没有 则跳转到私人医生列表界面 否则  跳转到私人医生界面
            	String isVipUrl = "/rest/vip/isVipNew";
                // Asks the server for the user's VIP status each time the card is tapped; nothing
                // is cached between taps.
                HttpUtils.post(isVipUrl).addParams("userId", app.getLoginId()).build().execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // onBefore and onAfter bracket the request, so the progress dialog is
                        // dismissed on success and on error alike.
                        DialogUtils.showProgress(getActivity(),true,"加载中...");
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        DialogUtils.dismissProgress();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugLog.logInfoWithTag("isVip", response);
                        System.out.println("isVip" + response);
                        // Gson returns null for an empty body, and a body that is not valid JSON
                        // is caught; both take the null branch below.
                        ServerBaseEntity<IsVipEntity> baseEntity = HttpUtils.parse(response, new TypeToken<ServerBaseEntity<IsVipEntity>>() {
                        }.getType());
                        Intent intent = new Intent();
                        if (baseEntity == null) {
                            ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
                        } else if ("success".equals(baseEntity.getStatus())) {
                            // Status "1" forwards the whole data object as a Serializable, "0" and
                            // "2" open screens without extras, and any other value opens nothing.
                            if ("1".equals(baseEntity.getData().getStatus())) {
                                //开通 跳介绍
                                intent.setClass(getActivity(), BeOpenedHealthConsultantActivity.class);
                                intent.putExtra("isVipEntity", (Serializable) baseEntity.getData());
                                startActivity(intent);
                            } else if ("0".equals(baseEntity.getData().getStatus())) {
                                //未开通  跳转到私人医生列表
                                startActivity(new Intent(getActivity(), ZxingSearchDoctorActivity.class));
                            } else if ("2".equals(baseEntity.getData().getStatus())) {
                                startActivity(new Intent(getActivity(), MyHealthConsultantActivity.class));
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), baseEntity.getErrorMsg());
                        }
                    }
                });

                break;


            case R.id.lv_activity:
                intent.setClass(getActivity(), ActivityWebviewActivity.class);
                // The activity fields are the placeholder's until loadHomeData stores a real
                // activity; the banner itself stays hidden while no activity has arrived.
                intent.putExtra("url", activity.getArticleUrl());
                intent.putExtra("title", "健康河南险");
                intent.putExtra("module", activity.getModule());
                intent.putExtra("shareUrl", activity.getShareUrl());
                DebugLog.logLongError("devtag", "activity_url:" + activity.getArticleUrl());
                DebugLog.logLongError("devtag", "activity_title:" + activity.getTitle());
                DebugLog.logLongError("devtag", "activity_shareurl:" + activity.getShareUrl());
                startActivity(intent);
                break;
            case R.id.rl_test_one:
                startActivity(new Intent(getActivity(),
                        RiskEvaluateItemActivity.class));
                break;
            case R.id.rl_test_two:
                startActivity(new Intent(getActivity(),
                        HealthTestItemActivity.class));
                break;

            case R.id.rl_test_three://中医体质
                Intent intentOne = new Intent();
                // With the placeholder's empty URL the tap does nothing, so the screen opens only
                // after loadTizhiData has stored a test with a URL.
                if (!StringValidator.isEmptyOrNull(tizhiTest.getUrl())) {
                    intentOne.putExtra("url", tizhiTest.getUrl());
                    intentOne.putExtra("shareUrl", tizhiTest.getShareUrl());
                    intentOne.putExtra("title", "中医体质辨识");
                    intentOne.putExtra("logo", "no");
                    intentOne.putExtra("flag", "4");
                    intentOne.putExtra("image", tizhiTest.getImage());
                    intentOne.putExtra("shareContent", tizhiTest.getSummary());
                    intentOne.setClass(getActivity(), KYHealthWebViewForArchiveActivity.class);
                    startActivity(intentOne);
                }
                break;
            case R.id.ky_health_condition_rank_iv:
                Intent intent2 = new Intent(getActivity(), MyGroupActivity.class);
                startActivity(intent2);
                break;

            case R.id.ll_more:
                Intent intent1 = new Intent(getActivity(), HealthTestActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_test_four:
                intent.putExtra("url", System.getProperty("health.server", "https://www.survey-host.example") + "/survey/self-test/survey.html?userId=" + app.getLoginId());
                intent.putExtra("title", "健康体检自测");
                intent.putExtra("useSelfTitle", "健康体检自测");
                intent.setClass(getActivity(), WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_tuijian_header:
                // This header checks for null explicitly, whereas the rl_tuijian case relies on
                // its try block.
                if (dailyRecommend != null) {
                    intent.putExtra("articleUrl", dailyRecommend.getArticleUrl());
                    intent.setClass(getActivity(), DayilyRecommentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_tuijian_more:
                startActivity(new Intent(getActivity(), HealthNewsActivity.class));
                break;
            case R.id.rl_tuijian:
                // dailyRecommend can be null after a home response without a recommendation; the
                // NullPointerException is then caught here and no screen opens.
                try {
                    intent.putExtra("url", dailyRecommend.getArticleUrl());
                    intent.putExtra("collectUrl", "/discovery/news/collect/");
                    intent.putExtra("cancelcollectUrl", "/discovery/news/collect/cancel/");
                    intent.putExtra("itemId", dailyRecommend.getId());
                    intent.putExtra("flag", "3");
                    intent.putExtra("title", dailyRecommend.getTitle());
                    intent.putExtra("shareUrl", dailyRecommend.getShareUrl());
                    intent.putExtra("shareImgUrl", dailyRecommend.getImageUrl());
                    intent.putExtra("shareContent", dailyRecommend.getSummary());
                    // Fixed extras for the web page; flag "3" here and "4" in the rl_test_three
                    // case are passed through unchanged.
                    intent.putExtra("sharePoint", "20");
                    intent.setClass(getActivity(), WebTestItem_activity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        DebugLog.logDebugWithTag("HomePageFragment", "onResume isHidden:" + isHidden());

        // The fragment is shown and hidden within its parent, so onResume also runs for a hidden
        // tab; data loads and analytics start only when it is visible.
        if (!isHidden()) {
            MobclickAgent.onPageStart("HomePageFragment");
            scoreCounter = 100;
            beatCounter = 100;
            loadHomeData();
            updateUnreadBadge();
            refreshMessageCount();
        }
        // Registered on every resume and unregistered in onPause, so the receiver is active only
        // between the two.
        localBroadcastManager.registerReceiver(unreadReceiver, new IntentFilter("com.quanelin.android.health.unreadCount"));
        super.onResume();


    }

    @Override
    public void onPause() {

        // Cancelling with interruption only has effect before doInBackground reaches the DAO,
        // since the save itself checks isCancelled just once.
        if (saveContactsTask != null && saveContactsTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveContactsTask.cancel(true);
        }
        // Mirrors onResume so each Umeng page start is paired with an end only for a visible tab.
        if (!isHidden()) {
            MobclickAgent.onPageEnd("HomePageFragment");
        }
        DebugLog.logDebugWithTag("HomePageFragment", "onPause isHidden:" + isHidden());
        localBroadcastManager.unregisterReceiver(unreadReceiver);
        super.onPause();
    }

    private void updateUnreadBadge() {
        // Reads the application-wide count rather than anything carried by the broadcast, so every
        // trigger shows the latest value.
        int newNotiMessageCount = KYunHealthApplication.getInstance().getNewNotiMessageCount();
        if (newNotiMessageCount != 0) {
            unreadBadge.setText(String.valueOf(newNotiMessageCount));
            unreadBadge.show();
        } else {
            unreadBadge.hide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        DebugLog.logDebugWithTag("HomePageFragment", "onHiddenChanged:" + hidden);
        // Showing repeats onResume's refresh and hiding ends the analytics page; before
        // onCreateView both are skipped.
        if (!creating) {
            if (!hidden) {
                MobclickAgent.onPageStart("HomePageFragment");
                scoreCounter = 100;
                beatCounter = 100;
                loadHomeData();
                updateUnreadBadge();
                refreshMessageCount();
            } else {
                MobclickAgent.onPageEnd("HomePageFragment");
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void loadHomeData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            //获取首页数据
            String homeInfo = "/home/newFromST/" + app.getLoginId();
            // GET of the combined home payload: assessment state, score, rank, detections,
            // activity and daily recommendation.
            HttpUtils.get(homeInfo).build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {

                            DebugLog.logDebug("分数和每日推荐:" + response);
                            if (!StringValidator.isEmptyOrNull(response)) {

                                Gson gson = new Gson();
                                BaseEntity<HomePageEntity> baseEntity;
                                try {
                                    baseEntity = gson.fromJson(response,
                                            new TypeToken<BaseEntity<HomePageEntity>>() {
                                            }.getType());
                                } catch (JsonParseException e) {
                                    ToastUtil.showToastResource(getActivity(),
                                            R.string.ky_toast_net_failed_again);
                                    return;
                                }

                                // Unlike the other requests, this payload signals success with the
                                // code "200".
                                if ("200".equals(baseEntity.getCode())) {
                                    homePage = baseEntity.getDetail();
                                    isAssessed = homePage.getIsAssessed();

                                    if (isAssessed.equals("0")) {

                                        rankImage.setImageResource(R.drawable.homepage_rank_btn_selector);
                                        homeTestLayout.setVisibility(View.GONE);
                                        gradeLayout.setVisibility(View.VISIBLE);
                                        // Branch "0" marks the first help image as done and shows
                                        // help layout "2" only if the second one was not yet shown
                                        // and the tab is visible.
                                        KYunHealthApplication.getInstance().setHelpImgOne(true);

                                        if (!KYunHealthApplication.getInstance().isHelpImgTwo() && !isHidden()) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), HelpImgActivity.class);
                                            intent.putExtra("thisLayout", "2");
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        }

                                        healthScore = homePage.getHealthScore();
                                        beatUser = homePage.getBeatUser();

                                        // Both values must be present before the countdowns start,
                                        // since each runnable parses its value again on every
                                        // tick.
                                        if (!StringValidator.isEmptyOrNull(healthScore) && !StringValidator.isEmptyOrNull(beatUser)) {

                                            startScoreCountdown();
                                            startBeatCountdown();

                                            // Grades by inclusive ranges: 95 gives grade 0 (stays
                                            // green), 82 gives grade 1 (green to blue), 65 gives
                                            // grade 2, 40 gives grade 3; a value outside 0 to 100
                                            // starts no colour animation.
                                            int score = NumberUtils.toInt(healthScore);
                                            if (score <= 100 && score >= 90) {
                                                animateScoreColor(0);
                                            } else if (score <= 89 && score >= 75) {
                                                animateScoreColor(1);
                                            } else if (score <= 74 && score >= 60) {
                                                animateScoreColor(2);
                                            } else if (score <= 59 && score >= 0) {
                                                animateScoreColor(3);
                                            }
                                        }
                                    } else if (isAssessed.equals("1")) {

                                        rankImage.setImageResource(R.drawable.homepage_rank_golden_selector);
                                        homeTestLayout.setVisibility(View.VISIBLE);
                                        gradeLayout.setVisibility(View.GONE);

                                        // Branch "1" shows help layout "1" once, until the
                                        // application records the first help image as shown.
                                        if (!KYunHealthApplication.getInstance().isHelpImgOne() && !isHidden()) {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), HelpImgActivity.class);
                                            intent.putExtra("thisLayout", "1");
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        }
                                    }
                                    healthCondition = homePage.getHealthCondition();

                                    // Refilled in place so the adapter, which holds this list,
                                    // sees the new items; the grid width is then recomputed before
                                    // the data change is announced.
                                    healthDetections.clear();
                                    healthDetections.addAll(homePage.getHealthDetection());
                                    DebugLog.logLongError("devtag", "datasize" + healthDetections.size() + "-----" + homePage.getHealthDetection().size());
                                    adjustGridWidth(detectionGrid);
                                    detectionAdapter.notifyDataSetChanged();

                                    // A missing activity hides both the divider and the banner
                                    // image so no empty space remains.
                                    if (homePage.getActivity() != null) {
                                        DebugLog.logLongError("devtag", "activity" + homePage.getActivity().toString());
                                        activity = homePage.getActivity();
                                        divider.setVisibility(View.VISIBLE);
                                        activityImage.setVisibility(View.VISIBLE);
                                        loadActivityImage(homePage.getActivity());
                                    } else {
                                        DebugLog.logLongError("devtag", "activity_null");
                                        divider.setVisibility(View.GONE);
                                        activityImage.setVisibility(View.GONE);
                                    }

                                    // 每日推荐
                                    dailyRecommend = homePage.getDailyRecommend();

                                    // A null recommendation leaves the previously shown text and
                                    // image in the views.
                                    if (dailyRecommend != null) {
                                        showDailyRecommend(dailyRecommend);
                                    }

                                } else {
                                    ToastUtil.showToast(getActivity(), baseEntity.getDescription());
                                }

                            } else {
                                ToastUtil.showToastResource(getActivity(),
                                        R.string.ky_toast_net_failed_again);
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure the score fields fall back to zero and the background
                            // runs the full green-to-red sweep; the countdowns are not started.
                            healthScore = "0";
                            beatUser = "0%";
                            DebugLog.logDebugWithTag("HomePageFragment", "首页全部数据" + e.getMessage());
                            animateScoreColor(3);
                            ToastUtil.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
                        }
                    });
        } else {
            //没网
            ToastUtil.showToastResource(getActivity(), R.string.ky_toast_net_failed_again);
        }

    }

    /**
     * The outer URL check is repeated inside together with the destroyed flag; only the combined
     * check guards the Glide call.
     */
    private void loadActivityImage(ActivityEntity activity) {

        String activityImageUrl = activity.getImage();
        if (!StringValidator.isEmptyOrNull(activityImageUrl)) {
            if (!destroyed && !StringValidator.isEmptyOrNull(activityImageUrl)) {
                Glide.with(this).load(activity.getImage()).into(activityImage);
            }
        }
    }

    /**
     * Mirrors showRecommend but takes the fresh entity and uses the fragment for Glide, which ties
     * the load to the fragment's lifecycle.
     */
    private void showDailyRecommend(DailyRecommendEntity dailyRecommend) {

        recommendTitle.setText(dailyRecommend.getTitle());
        readNumberText.setText(dailyRecommend.getPageView());
        recommendSummary.setText(dailyRecommend.getSummary());
        if (!StringValidator.isEmptyOrNull(dailyRecommend.getImageUrl())) {
            DebugLog.logLongError("devtag", "加载前" + destroyed);
            if (!destroyed) {
                Glide.with(this).load(dailyRecommend.getImageUrl()).placeholder(R.drawable.home_img_assess)
                        .into(recommendImage);
                DebugLog.logLongError("devtag", "加载后");
            }
        }
    }

    /**
     * ObjectAnimator calls setBackgroundColor on the layout; ArgbEvaluator is needed so the ints
     * blend channel by channel instead of as plain integers, and the whole sweep lasts 3000 ms
     * whatever the number of colours.
     */
    private void animateScoreColor(int grade) {

        if (grade == 0) { //绿
            colorAnimator = ObjectAnimator.ofInt(scoreBackground, "backgroundColor",
                    new int[]{COLOR_GREEN, COLOR_GREEN});
        } else if (grade == 1) { //绿、蓝
            colorAnimator = ObjectAnimator.ofInt(scoreBackground, "backgroundColor",
                    new int[]{COLOR_GREEN, COLOR_BLUE});
        } else if (grade == 2) { //绿、蓝、橙
            colorAnimator = ObjectAnimator.ofInt(scoreBackground, "backgroundColor",
                    new int[]{COLOR_GREEN, COLOR_BLUE, COLOR_ORANGE});
        } else if (grade == 3) { //绿、蓝、橙、红
            colorAnimator = ObjectAnimator.ofInt(scoreBackground, "backgroundColor",
                    new int[]{COLOR_GREEN, COLOR_BLUE, COLOR_ORANGE, COLOR_RED});
        }
        colorAnimator.setDuration(3000);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.start();
    }

    /**
     * Counts the shown score down from 100 by one every 25 ms, stopping at the first value below
     * the target. For healthScore "82" it shows 99, 98 and so on down to 82; then 81 is below 82
     * and it stops, which takes about 19 ticks or 475 ms.
     */
    private void startScoreCountdown() {
        scoreRunnable = new Runnable() {
            public void run() {
                scoreCounter--;
                // The -1 check stops a target of 0 after the text reaches 0, since no counter
                // value is below 0 until it reaches -1.
                if (scoreCounter == -1) {
                    scoreHandler.removeCallbacks(scoreRunnable);
                } else if (scoreCounter < NumberUtils.toInt(healthScore)) {
                    scoreHandler.removeCallbacks(scoreRunnable);
                } else {
                    scoreText.setText(scoreCounter + "");
                    // delay for 25ms and post again
                    scoreHandler.postDelayed(this, 25);
                }
            }
        };
        scoreHandler.postDelayed(scoreRunnable, 25);
    }

    /**
     * Same pattern at 15 ms per step, on the number left after stripping "%": for "63%" it shows
     * 99 down to 63 and stops on 62.
     */
    private void startBeatCountdown() {
        beatRunnable = new Runnable() {
            public void run() {
                beatCounter--;
                if (beatCounter == -1) {
                    beatHandler.removeCallbacks(beatRunnable);
                } else if ("100%".equals(beatUser)) {
                    beatUserText.setText("100");
                } else if (beatCounter < NumberUtils.toInt(beatUser.replace("%", ""))) {
                    beatHandler.removeCallbacks(beatRunnable);
                } else {
                    beatUserText.setText(beatCounter + "");
                    // delay for 15ms and post again
                    beatHandler.postDelayed(this, 15);
                }
            }
        };
        beatHandler.postDelayed(beatRunnable, 15);
    }

    /**
     * Turns the grid into one horizontal row: each item is measured with an unspecified spec and
     * the widths are summed. Five items of 120 px each give a 600 px grid with 5 columns. Returns
     * without change when there is no adapter.
     */
    public void adjustGridWidth(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null || healthDetections == null) {
            return;
        }
        int totalWidth = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {//listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalWidth += listItem.getMeasuredWidth();  //统计所有子项的总宽度
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
        gridView.setNumColumns(listAdapter.getCount());
    }

    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        // EventBus delivers any posted String on the main thread; only the exact text "MIMC"
        // refreshes the contacts badge.
        if (!TextUtils.isEmpty(message) && TextUtils.equals("MIMC", message)) {
            DebugLog.logInfoWithTag("TAG", "onMessageEvent: " + message);
            refreshMessageCount();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The EventBus unregister here ends the registration made in onCreate, and destroyed is
        // raised last so pending Glide loads are skipped from now on.
        KYunHealthApplication.getAccountManager().watch(this);
        EventBus.getDefault().unregister(this);
        DebugLog.logLongError("devtag", "onDestroy");
        destroyed = true;
    }

    private void refreshMessageCount() {
        // Reads from the contacts DAO on the calling thread; any exception is caught and the badge
        // is reset to 0.
        int unReadCount = 0;
        try {
            MIMCContactsDao contactsDao = new MIMCContactsDao(getActivity());
            unReadCount = contactsDao.getAllUnreadCount();
            DebugLog.logError("unReadCountMIMC:" + unReadCount);
            if (unReadCount > 0) {
                // Counts above 99 are capped in the text: 150 shows "99+", while 42 shows "42".
                messageBadge.setBadgeText(unReadCount > 99 ? "99+" : unReadCount + "");
            } else {
                messageBadge.setBadgeNumber(0);
            }
        } catch (Exception e) {
            messageBadge.setBadgeNumber(0);
            e.printStackTrace();
        }
    }

    /**
     * 用户消息未读数变更 通知
     */
    class UnreadCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Filters on the same action string registered in onResume, so broadcasts only trigger
            // a recount of the application's value.
            if ("com.quanelin.android.health.unreadCount".equals(intent.getAction())) {
                updateUnreadBadge();
            }
        }
    }

    private void loadDoctorList() {
        String consurl = "/rest/doctor/privateDoctorList";
        // POST with the login id as appUserId; the parse runs inside the try so a bad body or
        // missing data is logged and ignored.
        HttpUtils.post(consurl).addParams("appUserId",app.getLoginId()).build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                DebugLog.logDebugWithTag("privatedoctor", response);
                try {
                    Gson gson = new Gson();
                    ServerBaseEntity<DoctorsEntity> baseEntity = gson.fromJson(response, new TypeToken<ServerBaseEntity<DoctorsEntity>>() {
                    }.getType());
                    if (baseEntity != null && "success".equals(baseEntity.getStatus())) {
                        // Appended without clearing, and the background save starts only when the
                        // list ends up non-empty.
                        doctorList.addAll(baseEntity.getData().getDoctorList());
                        if (doctorList.size() > 0) {
                            startSaveContacts();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                DebugLog.logDebugWithTag("HomePageFragment", "getMyDoctor" + e.getMessage());
            }
        });
    }

    /**
     * A new task is created per call, since an AsyncTask instance can be executed only once.
     */
    private void startSaveContacts() {
        saveContactsTask = new SaveContactsTask();
        saveContactsTask.execute();
    }

    /**
     * 后台保存IM联系人数据
     */
    class SaveContactsTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // isCancelled is checked once before the DAO call; a cancel that arrives during the
            // save does not stop it.
            if (!isCancelled()) {
                MIMCContactsDao contactsDao = new MIMCContactsDao(getActivity());
                contactsDao.saveContactList(doctorList);
            }
            return null;
        }
    }

}
