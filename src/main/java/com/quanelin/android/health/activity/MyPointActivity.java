package com.quanelin.android.health.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.MyPointTaskAdapter;
import com.quanelin.android.health.adapter.PointTaskAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.MyPointEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 我的积分：积分、每日任务与额外任务，去积分商城兑换
 */
public class MyPointActivity extends BaseActivity {

    private ActionBar actionBar;
    private TextView pointView;
    private ListView dailyListView;
    private ListView extraListView;
    private Button exchangeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_point;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.my_point_title);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
    }

    @Override
    protected void initViews() {
        pointView = (TextView) findViewById(R.id.tv_my_point);
        dailyListView = (ListView) findViewById(R.id.lv_my_point_daily);
        extraListView = (ListView) findViewById(R.id.lv_my_point_extra);
        exchangeButton = (Button) findViewById(R.id.btn_my_point_exchange);
    }

    @Override
    protected void setListeners() {
        // The button is routed to onClick below, which opens the exchange page.
        exchangeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the point total and the tasks are current after coming back
        // from the exchange page.
        loadData();
    }

    @Override
    protected void loadData() {
        // The login id is part of the request path.
        HttpUtils.get("/point/" + KYunHealthApplication.getInstance().getLoginId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(MyPointActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity<MyPointEntity> entity = HttpUtils.parse(response,
                                new TypeToken<BaseEntity<MyPointEntity>>() {
                                }.getType());
                        // Success needs the string code "200" and a detail. Otherwise the server
                        // description is toasted, or an empty toast when the response did not
                        // parse.
                        if (entity == null || !"200".equals(entity.getCode()) || entity.getDetail() == null) {
                            ToastUtil.showToast(MyPointActivity.this, entity == null ? "" : entity.getDescription());
                            return;
                        }
                        MyPointEntity point = entity.getDetail();
                        pointView.setText(point.getPoint());
                        // Missing task lists become empty lists, so the adapters always get a
                        // list. Each load sets new adapters, replacing the previous ones.
                        dailyListView.setAdapter(new MyPointTaskAdapter(point.getDailyTask() == null
                                ? new ArrayList<MyPointEntity.DailyTaskBean>() : point.getDailyTask(), MyPointActivity.this));
                        extraListView.setAdapter(new PointTaskAdapter(point.getExtraTask() == null
                                ? new ArrayList<MyPointEntity.ExtraTaskBean>() : point.getExtraTask(), MyPointActivity.this));
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_my_point_exchange) {
            openActivity(ExchangePointActivity.class);
        }
    }
}
