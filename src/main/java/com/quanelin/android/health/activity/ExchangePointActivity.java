/*
 * Shows the points shop: the user's avatar, their point balance and a grid of exchangeable goods.
 * The balance from the "point" intent extra is shown first, then replaced by the value from a GET
 * to /point/{loginId}. Only after that succeeds does a second GET to /point/exchange load the
 * goods. The adapter is then built with the goods list and the latest balance.
 */
package com.quanelin.android.health.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.ExchangePointAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.ExchangePointEntity;
import com.quanelin.android.health.entity.MyPointEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import de.hdodenhof.circleimageview.CircleImageView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 积分商城
 */

public class ExchangePointActivity extends BaseActivity {
    private GridView goodsGridView;
    private KYunHealthApplication app;
    /**
     * Starts as the intent extra and is overwritten by the server balance. It is handed to each
     * adapter built in loadExchangeGoods.
     */
    private String pointValue = "";
    private TextView userPointText;
    private CircleImageView userIcon;

    @Override
    protected int getLayoutId() {
        // Assigns the application instance as a side effect of supplying the layout, and loadData
        // later reads it for the avatar and login id.
        app = KYunHealthApplication.getInstance();
        return R.layout.activity_exchange_point;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("积分商城");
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
        goodsGridView = (GridView) findViewById(R.id.girdView);
        userIcon = (CircleImageView) findViewById(R.id.user_icon);
        userPointText = (TextView) findViewById(R.id.user_point);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        // The extra may be absent, which the check below treats like an empty value, so the
        // balance field is left unchanged until the server replies.
        pointValue = getIntent().getStringExtra("point");
        if (!StringValidator.isEmptyOrNull(app.getShareAvatar())) {
            Glide.with(this).load(app.getShareAvatar()).centerCrop().into(userIcon);
        }
        if (!StringValidator.isEmptyOrNull(pointValue)) {
            userPointText.setText(pointValue);
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            // A progress dialog is shown in onBefore and dismissed in onAfter, wrapping the
            // balance request.
            HttpUtils.get("/point/" + app.getLoginId()).build().execute(new
                    StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            DialogUtils.showProgress(ExchangePointActivity.this, false, "正在加载中...");
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissProgress();
                            super.onAfter(id);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(ExchangePointActivity.this, R.string.default_toast_net_request_failed);
                        }

                        // The goods request starts only from a "200" reply, so the adapter always
                        // gets the balance from this reply. A response that can't be parsed shows
                        // the request-failed toast, and any other code shows the server's
                        // description.
                        public void handleResponse(String response, int id) {
                            BaseEntity<MyPointEntity> baseEnity = HttpUtils.parse(response,
                                    new TypeToken<BaseEntity<MyPointEntity>>() {
                                    }.getType());
                            if (baseEnity != null) {
                                if ("200".equals(baseEnity.getCode())) {
                                    MyPointEntity entity = baseEnity.getDetail();
                                    pointValue = entity.getPoint();
                                    userPointText.setText(entity.getPoint());
                                    loadExchangeGoods();
                                } else {
                                    ToastUtil.showToast(ExchangePointActivity.this, baseEnity.getDescription());
                                }
                            } else {
                                ToastUtil.showToastResource(ExchangePointActivity.this, R.string.default_toast_net_request_failed);
                            }
                        }
                    });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
        }
    }

    /**
     * A network check guards this request separately, since it runs inside the balance callback.
     */
    private void loadExchangeGoods() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.get("/point/exchange").build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showToastResource(ExchangePointActivity.this, R.string.default_toast_net_request_failed);
                }

                public void handleResponse(String response, int id) {
                    BaseEntity<List<ExchangePointEntity>> baseEnity = HttpUtils.parse(response,
                            new TypeToken<BaseEntity<List<ExchangePointEntity>>>() {
                            }.getType());
                    // A response that can't be parsed is ignored here with no toast, so the grid
                    // stays empty.
                    if (baseEnity != null) {
                        if ("200".equals(baseEnity.getCode())) {
                            List<ExchangePointEntity> list = baseEnity.getDetail();
                            // Each successful reply builds a new adapter and replaces any earlier
                            // one on the grid.
                            goodsGridView.setAdapter(new ExchangePointAdapter(ExchangePointActivity.this, list,pointValue));
                        } else {
                            ToastUtil.showToast(ExchangePointActivity.this, baseEnity.getDescription());
                        }
                    }
                }
            });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
