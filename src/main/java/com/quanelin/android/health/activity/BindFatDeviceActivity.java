/*
 * Lets the user bind one of two fat devices to their account and marks which brand is bound. The
 * bound brand is kept in the application store under AppConstants.FAT_NAME. setupViews reads it
 * into boundBrand, and initViews turns that value into the visibility of two marker images. A
 * successful post to /device/binding/{loginId} updates the field, redraws through initViews and
 * saves the new brand. finish always reports RESULT_OK to the caller.
 */
package com.quanelin.android.health.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BindFatDeviceActivity extends BaseActivity {

    @BindView(R.id.actionbar)
    ActionBar actionBar;
    @BindView(R.id.iv_bind_device_fat1)
    ImageView ivBindDeviceFat1;
    @BindView(R.id.iv_bind_device_fat2)
    ImageView ivBindDeviceFat2;
    private KYunHealthApplication app;
    /**
     * Brand of the bound device, or "" when none is bound. initViews compares it to choose which
     * marker shows.
     */
    private String boundBrand;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_fat_device;
    }

    @Override
    protected void setupViews() {
        // Fills the @BindView fields. It must run before actionBar is used below and before
        // initViews reads the images.
        ButterKnife.bind(this);
        app = KYunHealthApplication.getInstance();
        // Defaults to "" when nothing has been saved, which hides both markers.
        boundBrand = app.getStringData(AppConstants.FAT_NAME,"");
        actionBar.setTitle(R.string.ky_str_more_binding_device_hint);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }
        });
    }

    @Override
    protected void initViews() {

        // Three cases: an empty brand hides both markers, "LSFit" shows the second marker, and any
        // other non-empty brand shows the first.
        if(TextUtils.isEmpty(boundBrand)){
            ivBindDeviceFat2.setVisibility(View.GONE);
            ivBindDeviceFat1.setVisibility(View.GONE);
        }else if(TextUtils.equals(boundBrand,"LSFit")){
            ivBindDeviceFat2.setVisibility(View.VISIBLE);
            ivBindDeviceFat1.setVisibility(View.GONE);
        }else{
            ivBindDeviceFat2.setVisibility(View.GONE);
            ivBindDeviceFat1.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each row binds its own brand constant. Clicks arrive here through the bound listeners, not
     * through onClick, which is empty.
     */
    @OnClick({R.id.ll_bind_device_fat1, R.id.ll_bind_device_fat2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_bind_device_fat1:
                bindDevice(AppConstants.RY_FIT_NAME);
                break;
            case R.id.ll_bind_device_fat2:
                bindDevice(AppConstants.LS_FIT_NAME);
                break;
        }
    }

    /**
     * Sends brand and type "4" with empty model and deviceId. brand is final so that the callback
     * can store it on success.
     */
    private void bindDevice(final String brand){
        HttpUtils.post("/device/binding/" + app.getLoginId())
                .addParams("brand", brand)
                .addParams("model", "")
                .addParams("deviceId", "")
                .addParams("type", "4")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(BindFatDeviceActivity.this,R.string.default_toast_net_request_failed);
                    }

                    public void handleResponse(String response, int id) {
                        BaseEntity entity = HttpUtils.parse(response, BaseEntity.class);
                        if (entity == null) {
                            ToastUtil.showToastResource(BindFatDeviceActivity.this, R.string.default_toast_server_back_error);
                        } else {
                            // Code "200" means success. Any other code shows the server's
                            // description.
                            if ("200".equals(entity.getCode())) {
                                ToastUtil.showToastResource(BindFatDeviceActivity.this, R.string.ky_toast_bind_done);
                                // The field is updated before initViews so the markers reflect the
                                // new brand. The brand is then saved so later launches read it in
                                // setupViews.
                                boundBrand = brand;
                                initViews();
                                app.setStringData(AppConstants.FAT_NAME,brand);
                            } else {
                                ToastUtil.showToast(BindFatDeviceActivity.this, entity.getDescription());
                            }
                        }
                    }

                });
    }

    @Override
    public void finish() {
        // Reports RESULT_OK on every exit, whether or not a bind happened, including the back
        // action.
        setResult(RESULT_OK);
        super.finish();
    }
}
