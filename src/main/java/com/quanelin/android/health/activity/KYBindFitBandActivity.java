package com.quanelin.android.health.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.fitband.sync.BandDataManager;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * @describe: Fitband手环绑定界面：搜索并配对手环（BandDataManager），首次同步完成后向服务器登记绑定
 */
public class KYBindFitBandActivity extends BaseActivity implements BandDataManager.SyncListener {

    private ActionBar actionBar;
    private ViewGroup stepOneLayout;
    private ViewGroup stepTwoLayout;
    private ViewGroup stepThreeLayout;
    private TextView stateText;
    private KYunHealthApplication app;
    /**
     * Set only after the server confirms the binding. finish() reports RESULT_OK only in that
     * case.
     */
    private boolean bindSucceeded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.kyun_activity_bind_fitband;
    }

    @Override
    protected void setupViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                KYBindFitBandActivity.this.finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
        actionBar.settDisplayBackAsUpEnabled(true);
        actionBar.setTitle("绑定手环");
        app = KYunHealthApplication.getInstance();
    }

    @Override
    protected void initViews() {
        stepOneLayout = (ViewGroup) findViewById(R.id.ky_bind_fitband_layout_1);
        stepTwoLayout = (ViewGroup) findViewById(R.id.ky_bind_fitband_layout_2);
        stepThreeLayout = (ViewGroup) findViewById(R.id.ky_bind_fitband_layout_3);
        stateText = (TextView) findViewById(R.id.ky_bind_fitband_tv_state);
        findViewById(R.id.ky_bind_fitband_bt_connect).setOnClickListener(this);
        findViewById(R.id.ky_bind_fitband_bt_repeat).setOnClickListener(this);
        findViewById(R.id.ky_bind_fitband_bt_finish).setOnClickListener(this);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ky_bind_fitband_bt_connect:
            case R.id.ky_bind_fitband_bt_repeat:
                // 地址为空时BandDataManager配对搜索到的手环并保存其地址
                app.setFitbandAddress("");
                // The three layouts show one step at a time. Step two stays visible while
                // searching and syncing; step three appears only after the server accepts the
                // binding.
                stepOneLayout.setVisibility(View.GONE);
                stepTwoLayout.setVisibility(View.VISIBLE);
                BandDataManager.getInstance().init(this, stateText, actionBar, this, app.getGoalRun(), false);
                break;
            case R.id.ky_bind_fitband_bt_finish:
                finish();
                break;
        }
    }

    /**
     * deviceId reads the address that pairing stored, so registration can only happen after a sync
     * result arrives. Before that, the address is the empty string set on connect.
     */
    @Override
    public void onSleepResult(EveryDayEntity entity) {
        // 配对并同步成功后登记绑定
        HttpUtils.post("/device/binding/" + app.getLoginId())
                .addParams("brand", AppConstants.FITBAND_NAME)
                .addParams("model", "fitband")
                .addParams("deviceId", app.getFitbandAddress())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Only code "200" counts as bound. Any other code, or an unparseable body,
                        // shows the server-error toast and keeps the user on step two.
                        BaseEntity entity = HttpUtils.parse(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            bindSucceeded = true;
                            // The bind state is saved locally only after the server has accepted
                            // the binding.
                            app.setBindState(AppConstants.FITBAND_NAME);
                            ToastUtil.showToastResource(app, R.string.ky_toast_bind_done);
                            stepTwoLayout.setVisibility(View.GONE);
                            stepThreeLayout.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.showToastResource(app, R.string.default_toast_server_back_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(app, R.string.default_toast_net_request_failed);
                    }
                });
    }

    @Override
    public void onMessage(String message) {
        ToastUtil.showToast(app, message);
    }

    @Override
    public void finish() {
        // Without a successful binding no result is set, so the caller sees the default
        // RESULT_CANCELED.
        if (bindSucceeded) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Syncing is stopped whenever the screen goes away, whether or not binding finished.
        BandDataManager.getInstance().stopAll();
        super.onDestroy();
    }
}
