package com.quanelin.android.health.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.OxygenHistoryActivity;
import com.quanelin.android.health.adapter.ChartPagerAdapter;
import com.quanelin.android.health.base.YunBaseActivity;

/**
 * 血氧：显示日常记录页保存的当天血氧、脉率和灌注指数，并进入血氧数据统计和血氧历史记录
 */
public class OxygenDeviceActivity extends YunBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oxygen_device);
        // The values are read once, when the page is created, from what the daily record page
        // saved in the application. They are not refreshed while the page stays open.
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        showValue(R.id.tv_oxygen_spo2, app.getOxygenNum());
        showValue(R.id.tv_oxygen_pr, app.getPrNum());
        showValue(R.id.tv_oxygen_pi, app.getPiNum());
        findViewById(R.id.btn_oxygen_chart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // GraphActivity receives the chart type and the title as extras.
                bundle.putInt("graph", ChartPagerAdapter.BLOOD_OXYGEN_TYPE);
                bundle.putString("title", "血氧数据统计");
                openActivity(GraphActivity.class, bundle);
            }
        });
        findViewById(R.id.btn_oxygen_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(OxygenHistoryActivity.class);
            }
        });
    }

    /**
     * A null or empty value shows as "--".
     */
    private void showValue(int id, String value) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(value) ? "--" : value);
    }
}
