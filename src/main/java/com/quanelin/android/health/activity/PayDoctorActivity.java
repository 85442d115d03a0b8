package com.quanelin.android.health.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.PayDoctorServeAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.DoctorInfoEntity;
import com.quanelin.android.health.entity.PriceListItemEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 购买医生服务：选择服务项目，微信支付；支付结果由 WXPayEntryActivity 广播回来，成功时返回 payStatus "1"
 */
public class PayDoctorActivity extends BaseActivity implements PayDoctorServeAdapter.PayServeClickListener {

    /** WXPayEntryActivity 发出的支付结果广播 */
    public static final String ACTION_PAY_RESULT = "com.kaiyun.pay.PayActivity";

    private DoctorInfoEntity doctorInfo;
    private List<PriceListItemEntity> serves = new ArrayList<PriceListItemEntity>();
    private PayDoctorServeAdapter adapter;
    /**
     * This stays empty until a successful payment broadcast sets it to "1". finish always returns
     * it to the caller.
     */
    private String payStatus = "";

    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 微信支付 errCode：0 成功，-1 错误，-2 取消
            if ("0".equals(intent.getStringExtra("errCode"))) {
                // Only the string errCode "0" counts as success. Finishing right away hands
                // payStatus "1" back.
                payStatus = "1";
                finish();
            } else {
                ToastUtil.showToastResource(PayDoctorActivity.this, R.string.pay_doctor_not_paid);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_doctor;
    }

    @Override
    protected void setupViews() {
        // doctorInfo must be passed in, because initViews and loadData use it without a null
        // check.
        doctorInfo = (DoctorInfoEntity) getIntent().getSerializableExtra("doctorInfo");
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.pay_doctor_title);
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
        // Registered here and unregistered in onDestroy. The two must stay paired, or the receiver
        // leaks or unregisterReceiver throws.
        registerReceiver(payReceiver, new IntentFilter(ACTION_PAY_RESULT));
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_pay_doctor_name)).setText(doctorInfo.getName());
        adapter = new PayDoctorServeAdapter(this, this, serves);
        ((ListView) findViewById(R.id.lv_pay_doctor_serve)).setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.btn_pay_doctor_pay).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        HttpUtils.get("/rest/pay/priceList").addParams("doctorId", doctorInfo.getId()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(PayDoctorActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                ServerBaseEntity<List<PriceListItemEntity>> entity = new Gson().fromJson(response,
                        new TypeToken<ServerBaseEntity<List<PriceListItemEntity>>>() {
                        }.getType());
                // The price list is replaced only on status "success" with data. On any other
                // parsed response the server error is shown and the old list stays.
                if (entity != null && "success".equals(entity.getStatus()) && entity.getData() != null) {
                    serves.clear();
                    serves.addAll(entity.getData());
                    adapter.notifyDataSetChanged();
                } else if (entity != null) {
                    ToastUtil.showToast(PayDoctorActivity.this, entity.getErrorMsg());
                }
            }
        });
    }

    @Override
    public void payServeOnClick(View v) {
        // The row view's tag carries its position. Only that row stays checked, so at most one
        // serve is chosen.
        int position = (Integer) v.getTag();
        for (int i = 0; i < serves.size(); i++) {
            serves.get(i).setChecked(i == position);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btn_pay_doctor_pay) {
            return;
        }
        PriceListItemEntity chosen = null;
        // With single selection at most one entry is checked. If several were, the last one would
        // be used.
        for (PriceListItemEntity serve : serves) {
            if (serve.isChecked()) {
                chosen = serve;
            }
        }
        if (chosen == null) {
            ToastUtil.showToastResource(this, R.string.pay_doctor_choose);
            return;
        }
        // The order is keyed by the serve title, not by a list index.
        HttpUtils.post("/rest/pay/order").addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("doctorId", doctorInfo.getId()).addParams("title", chosen.getTitle()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToastResource(PayDoctorActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                ServerBaseEntity<PayReq> entity = new Gson().fromJson(response, new TypeToken<ServerBaseEntity<PayReq>>() {
                }.getType());
                if (entity == null || !"success".equals(entity.getStatus()) || entity.getData() == null) {
                    ToastUtil.showToast(PayDoctorActivity.this, entity == null ? "" : entity.getErrorMsg());
                    return;
                }
                // The WeChat API is created with the appId from the order response, and that same
                // PayReq is sent. If sendReq returns false the request could not be sent;
                // otherwise the result arrives later through payReceiver.
                IWXAPI api = WXAPIFactory.createWXAPI(PayDoctorActivity.this, entity.getData().appId);
                if (!api.sendReq(entity.getData())) {
                    ToastUtil.showToastResource(PayDoctorActivity.this, R.string.pay_doctor_not_paid);
                }
            }
        });
    }

    /**
     * RESULT_OK is set on every exit, including back, so callers must read payStatus and not the
     * result code.
     */
    @Override
    public void finish() {
        // 每次退出都带回 payStatus（未支付为空）
        setResult(Activity.RESULT_OK, new Intent().putExtra("payStatus", payStatus));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }
}
