/*
 * Lists mental tests fetched by a POST to /home/mentalTest/ plus the login id, and refetches on
 * every onResume. initViews builds testList and an adapter on it. The response callback clears and
 * refills that same list, keeping only untested entries when the screen was started with comeFrom
 * "personal". It then shows or hides the empty view and notifies the adapter. Tapping a row opens
 * WebTestItem_activity with that test's URL, title and share fields.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.MentalTestAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.MentalTestEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

// 健康测试 心理测试list
public class HealthTestItemActivity extends BaseActivity {

    private ActionBar actionBar;
    private ListView testListView;
    private MentalTestAdapter testAdapter;
    private List<MentalTestEntity> testList;
    private KYunHealthApplication app;
    private TextView emptyView;

    /**
     * Defaults to "", but becomes null when the launching intent has no comeFrom extra. The filter
     * uses TextUtils.isEmpty, which accepts both.
     */
    private String comeFrom = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_test_item;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.ky_str_health_health_test_psychology);
        Intent intent = getIntent();
        if (intent != null) {
            comeFrom = intent.getStringExtra("comeFrom");
        }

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

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_empty_view);
        // Created once here and only mutated afterwards, because the adapter is built on this
        // object.
        testList = new ArrayList<>();
        testAdapter = new MentalTestAdapter(this,testList,"0");
        Log.e("zcy","111"+testList.size());
        testListView = (ListView) findViewById(R.id.lv_test_item);
        testListView.setAdapter(testAdapter);
        testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The URL extra is added only when non-empty, but the page is opened regardless.
                if(!StringValidator.isEmptyOrNull(testList.get(position).getUrl())) {
                    intent.putExtra("url", testList.get(position).getUrl());
                }
                intent.putExtra("flag","4");
                intent.putExtra("sharePoint", "21");
                intent.putExtra("title", testList.get(position).getTitle());
                intent.putExtra("shareUrl", testList.get(position).getShareUrl());
                intent.putExtra("shareContent", testList.get(position).getSummary());
                intent.putExtra("shareImgUrl", testList.get(position).getImage());
                intent.setClass(HealthTestItemActivity.this, WebTestItem_activity.class);
                startActivity(intent);
            }
        });
        testListView.setDividerHeight(0);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        // The fetch runs on every resume, including the first and each return from the opened test
        // page. It relies on initViews having created testList, testAdapter and emptyView, and on
        // setupViews having set app.
        loadTestList();
        super.onResume();
    }

    /**
     * With no network, an empty body, an unparsable body or a transport error, it only shows the
     * retry toast and leaves the current rows untouched. A description other than "success" is
     * shown as the toast text.
     */
    private void loadTestList() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            HttpUtils.post("/home/mentalTest/" + app.getLoginId()).build().execute
                    (new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            DebugLog.logLongError("zcy","心理测试列表:" + response);
                            if (!StringValidator.isEmptyOrNull(response)) {
                                Type type = new TypeToken<BaseEntity<List<MentalTestEntity>>>() {
                                }.getType();
                                BaseEntity<List<MentalTestEntity>> entity = HttpUtils.parse(response, type);
                                if (entity == null) {
                                    ToastUtil.showToastResource(getApplicationContext(),
                                            R.string.ky_toast_net_failed_again);
                                    return;
                                }
                                if ("success".equals(entity.getDescription())) {
                                    // Cleared on each successful response, so the repeated fetch
                                    // from onResume replaces the rows rather than appending to
                                    // them.
                                    testList.clear();
                                    // With comeFrom equal to "personal", only entries whose
                                    // isTested is "0" are kept. For example, three entries flagged
                                    // "0", "1" and "0" leave two rows. Any other comeFrom value,
                                    // including null, shows the full detail list.
                                    if (!TextUtils.isEmpty(comeFrom) && comeFrom.equals("personal")) {
                                        for (MentalTestEntity entity1 : entity.getDetail()) {
                                            if (entity1.getIsTested().equals("0")) {
                                                testList.add(entity1);
                                            }
                                        }
                                    } else {
                                        testList.addAll(entity.getDetail());
                                    }
                                    // The empty view appears when no entries remain. That covers
                                    // both an empty detail and the case where every entry was
                                    // filtered out.
                                    if (testList.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    testAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(getApplicationContext(),entity.getDescription());
                                }
                            } else {
                                Log.e("zcy","心理测试null");
                                ToastUtil.showToastResource(getApplicationContext(),
                                        R.string.ky_toast_net_failed_again);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(getApplicationContext(),
                                    R.string.ky_toast_net_failed_again);

                        }

                    });
        } else {
            Log.e("zcy","wang");
            ToastUtil.showToastResource(getApplicationContext(), R.string
                    .ky_toast_net_failed_again);
        }
    }

}
