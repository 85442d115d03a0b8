/*
 * Shows a screen offering two kinds of device to bind, a sport device and a body-fat scale, and
 * opens the matching binding screen when either row is tapped. In setListeners it starts Bluetooth
 * through the application object and initialises the band helper with this activity. The view
 * fields and the tap handler are connected by ButterKnife.bind in setupViews, which has to run
 * before actionBar is used.
 */
package com.quanelin.android.health.activity;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.cling.ClingBandUtil;
import com.quanelin.android.health.view.ActionBar;

public class BindingDeviceActivity extends BaseActivity {
    @BindView(R.id.actionbar)
    ActionBar actionBar;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_binding_device;
    }

    @Override
    protected void setupViews() {
        ButterKnife.bind(this);
        actionBar.setTitle(R.string.ky_str_more_binding_device_hint);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }
        });

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {
        //初始化蓝牙
        KYunHealthApplication.getInstance().initBle();
        //初始化蓝牙设备
        ClingBandUtil.getInstance().init(BindingDeviceActivity.this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    @OnClick({R.id.ll_bind_device_sport,R.id.ll_bind_device_fat})
    public void onViewClicked(View view) {
        // Only the two row ids listed in the annotation are bound to this method, so no other id
        // reaches this switch.
        switch (view.getId()){
            //绑定运动设备
            case R.id.ll_bind_device_sport:
                openActivity(KYBindingDeviceActivity.class);
                break;
            //绑定体脂称
            case R.id.ll_bind_device_fat:
                openActivity(BindFatDeviceActivity.class);
                break;
        }

    }
}
