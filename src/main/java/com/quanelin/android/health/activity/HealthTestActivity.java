/*
 * Shows the health test screen: three fixed entry rows, two "more" links, and two lists of
 * evaluations and mental tests filled from one POST to /home/detection/ plus the login id.
 * initViews first calls loadData2, which allocates the backing lists, and then builds the adapters
 * on those lists. The response callback later clears and refills the same list objects, resizes
 * both ListViews to their full content, and notifies the adapters. The constitution row's target
 * comes from the same response. Tapping a list row opens WebTestItem_activity with that row's URL,
 * title and share fields as extras.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.MentalTestAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.HeathTestFirstEntity;
import com.quanelin.android.health.entity.MentalTestEntity;
import com.quanelin.android.health.entity.TizhiTest;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.KYHealthWebViewForArchiveActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

// 健康测试
public class HealthTestActivity extends BaseActivity {

    private ActionBar actionBar;
    private RelativeLayout rlTestOne;
    private RelativeLayout rlTestTwo;
    private RelativeLayout rlTestThree;
    private LinearLayout llMore1;
    private LinearLayout llMore2;
    private ListView healthTestListView;
    private MentalTestAdapter healthTestAdapter;
    private ListView evaluationListView;
    private MentalTestAdapter evaluationAdapter;

    /**
     * Detail of the last successful response. It is replaced as a whole on each success; otherwise
     * it stays the empty entity created in loadData2.
     */
    private HeathTestFirstEntity firstEntity;

    /**
     * Backing list of healthTestAdapter. It is cleared and refilled in place, never reassigned
     * after loadData2, because this is the object passed to the adapter.
     */
    private List<MentalTestEntity> mentalTestList;

    /**
     * Backing list of evaluationAdapter, kept under the same in-place rule as mentalTestList.
     */
    private List<MentalTestEntity> evaluationList;

    /**
     * Source of the constitution row's URL and share extras. It starts as a fresh TizhiTest and is
     * overwritten only when a response's detail carries one.
     */
    private TizhiTest constitutionTest;

    /**
     * Supplies the login id appended to the request path in loadData2.
     */
    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heath_test;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        actionBar = (ActionBar) findViewById(R.id.health_test_actionbar);
        actionBar.setTitle(R.string.kyun_health_test);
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

    }

    /**
     * Left empty because the request is started from initViews via loadData2, so the lists exist
     * before the adapters are built on them.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        rlTestOne = (RelativeLayout) findViewById(R.id.rl_test_one);
        rlTestOne.setOnClickListener(this);
        rlTestTwo = (RelativeLayout) findViewById(R.id.rl_test_two);
        rlTestTwo.setOnClickListener(this);
        rlTestThree = (RelativeLayout) findViewById(R.id.rl_test_three);
        rlTestThree.setOnClickListener(this);
        llMore1 = (LinearLayout) findViewById(R.id.ll_more1);
        llMore1.setOnClickListener(this);
        evaluationListView = (ListView) findViewById(R.id.lv_evaluation);
        // Must run before either adapter is created. It allocates evaluationList and
        // mentalTestList, which the adapters are built on. Its response callback also notifies
        // healthTestAdapter and resizes both ListViews, so those must be set up by the time the
        // response is handled.
        loadData2();
        evaluationAdapter = new MentalTestAdapter(this,evaluationList,"1");
        evaluationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent = new Intent();
                // The URL extra is set only when non-empty, but the page opens either way. The
                // mental test list below behaves differently and does nothing for a row without a
                // URL.
                if(!StringValidator.isEmptyOrNull(evaluationList.get(position).getUrl())) {
                    intent.putExtra("url", evaluationList.get(position).getUrl());
                }
                intent.putExtra("sharePoint", "21");
                intent.putExtra("flag", "4");
                intent.putExtra("title", evaluationList.get(position).getTitle());
                intent.putExtra("shareContent", evaluationList.get(position).getSummary());
                DebugLog.logLongError("zcy","title222"+evaluationList.get(position).getTitle());
                intent.putExtra("shareUrl", evaluationList.get(position).getShareUrl());
                intent.putExtra("shareImgUrl",evaluationList.get(position).getImage());
                intent.setClass(getApplicationContext(), WebTestItem_activity.class);
                startActivity(intent);
            }
        });

        evaluationListView.setAdapter(evaluationAdapter);
        evaluationListView.setFocusable(false);
        llMore2 = (LinearLayout) findViewById(R.id.ll_more2);
        llMore2.setOnClickListener(this);
        healthTestListView = (ListView) findViewById(R.id.lv_health_test);
        healthTestListView.setFocusable(false);
        healthTestAdapter = new MentalTestAdapter(this,mentalTestList,"0");
        healthTestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent = new Intent();
                // Every extra and the launch sit inside this check, so tapping a row with an empty
                // or null URL has no effect.
                if(!StringValidator.isEmptyOrNull(mentalTestList.get(position).getUrl())) {
                    intent.putExtra("url", mentalTestList.get(position).getUrl());
                    intent.putExtra("shareContent", mentalTestList.get(position).getSummary());
                    intent.putExtra("title", mentalTestList.get(position).getTitle());
                    intent.putExtra("flag", "4");
                    DebugLog.logLongError("zcy","title444"+mentalTestList.get(position).getTitle());
                    intent.putExtra("shareUrl", mentalTestList.get(position).getShareUrl());
                    intent.putExtra("shareImgUrl",mentalTestList.get(position).getImage());
                    intent.putExtra("sharePoint", "21");
                    intent.setClass(getApplicationContext(), WebTestItem_activity.class);
                    startActivity(intent);
                }
            }
        });

        healthTestListView.setAdapter(healthTestAdapter);

        // With both divider heights at 0, the divider term in setListViewHeight adds nothing and
        // the computed height is just the sum of the rows.
        healthTestListView.setDividerHeight(0);
        evaluationListView.setDividerHeight(0);

    }

    @Override
    protected void setListeners() {

    }


    /**
     * Resets all four data holders, then posts the detection request if the network is available.
     * With no network, an empty body, an unparsable body or a transport error, it only shows the
     * retry toast and the lists stay empty. A description other than "success" is shown as the
     * toast text instead.
     */
    private void loadData2() {
        firstEntity = new HeathTestFirstEntity();
        mentalTestList = new ArrayList<>();
        evaluationList = new ArrayList<>();
        constitutionTest = new TizhiTest();
        if (NetworkUtils.isNetworkAvailable((Context) this)) {
            HttpUtils.post("/home/detection/" + app.getLoginId()).build().execute
                    (new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            if (!StringValidator.isEmptyOrNull(response)) {
                                Logger.d(response);
                                Type type = new TypeToken<BaseEntity<HeathTestFirstEntity>>() {
                                }.getType();
                                BaseEntity<HeathTestFirstEntity> entity = HttpUtils.parse(response, type);
                                if (entity == null) {
                                    ToastUtil.showToastResource(getApplicationContext(),
                                            R.string.ky_toast_net_failed_again);
                                    return;
                                }
                                // Only the exact description "success" counts as success. Any
                                // other description is shown to the user as-is.
                                if ("success".equals(entity.getDescription())) {
                                    firstEntity = entity.getDetail();
                                    DebugLog.logDebugWithTag("zcy", "heath_test_data:" + response);
                                    // Clearing first keeps a repeated response from duplicating
                                    // rows. The lists are mutated rather than reassigned because
                                    // these objects were handed to the adapters.
                                    mentalTestList.clear();
                                    evaluationList.clear();
                                    // A list that the detail leaves out stays empty.
                                    if (firstEntity.getMentalTest() != null) {
                                        mentalTestList.addAll(firstEntity.getMentalTest());
                                    }
                                    if (firstEntity.getEvaluation() != null) {
                                        evaluationList.addAll(firstEntity.getEvaluation());
                                    }
                                    // Heights are recomputed from the refilled lists so each
                                    // ListView is sized to show all its rows, and the adapters are
                                    // notified afterwards.
                                    setListViewHeight(evaluationListView);
                                    setListViewHeight(healthTestListView);
                                    healthTestAdapter.notifyDataSetChanged();
                                    evaluationAdapter.notifyDataSetChanged();
                                    // A detail without a tizhi test leaves constitutionTest as the
                                    // fresh TizhiTest from loadData2.
                                    if (firstEntity.getTizhiTest() != null) {
                                        constitutionTest = firstEntity.getTizhiTest();
                                    }

                                } else {
                                    ToastUtil.showToast(getApplicationContext(), entity
                                            .getDescription());
                                }
                            } else {
                                ToastUtil.showToastResource(getApplicationContext(),
                                        R.string.ky_toast_net_failed_again);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            ToastUtil.showToastResource(getApplicationContext(),
                                    R.string.ky_toast_net_failed_again);
                        }

                    });
        } else {
            ToastUtil.showToastResource(getApplicationContext(), R.string
                    .ky_toast_net_failed_again);
        }
    }

    @Override
    public void onClick(View v) {
        // rl_test_one and ll_more1 open the same risk screen. rl_test_two and ll_more2 both open
        // HealthTestItemActivity without a comeFrom extra, so that screen shows its unfiltered
        // list.
        switch (v.getId()){
            case R.id.rl_test_one:
                // 风险评估
                Intent intent = new Intent(this,RiskEvaluateItemActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_test_two:
                // 心理测试
                Intent intent2 = new Intent(this,HealthTestItemActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_test_three:
                // 体质测试
                Intent constitution = new Intent();
                // The constitution row does nothing unless constitutionTest has a non-empty URL.
                // Only a response can replace the fresh TizhiTest set in loadData2.
                if (!StringValidator.isEmptyOrNull(constitutionTest.getUrl())) {
                    constitution.putExtra("url",constitutionTest.getUrl());
                    constitution.putExtra("shareUrl", constitutionTest.getShareUrl());
                    constitution.putExtra("title", "中医体质辨识");
                    constitution.putExtra("logo", "no");
                    constitution.putExtra("flag", "4");
                    constitution.putExtra("image", constitutionTest.getImage());
                    constitution.putExtra("shareContent", constitutionTest.getSummary());
                    constitution.setClass(this, KYHealthWebViewForArchiveActivity.class);
                    startActivity(constitution);
                }
                break;
            case R.id.ll_more1:
                // 风险评估更多
                Intent intent3 = new Intent(this,RiskEvaluateItemActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_more2:
                // 心理测试更多list
                Intent intent4 = new Intent(this,HealthTestItemActivity.class);
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * 动态设置 listView的高度
     */
    public void setListViewHeight(ListView listView) {
        // Measures a freshly built view for every row and adds the dividers. It then fixes the
        // ListView's height to that total so all rows show without the list scrolling on its own.
        // It returns unchanged when no adapter is set.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0 in both directions, so each
            // row reports its own natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count + 1 dividers. For example, rows of 120, 120 and 90 px with divider
        // height 2 give 330 + 2*4 = 338. With the divider height 0 set in initViews, the total is
        // just 330.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount
                () + 1));
        listView.setLayoutParams(params);
    }

}
