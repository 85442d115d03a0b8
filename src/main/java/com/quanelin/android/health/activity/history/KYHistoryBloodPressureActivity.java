package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.BloodPressHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.BloodPressHistoryEntity;

import java.util.List;

/**
 * 血压历史记录，头部显示最新一条
 */
public class KYHistoryBloodPressureActivity extends BaseHistoryRecordsActivity<BloodPressHistoryEntity> {

    private TextView dateText;
    private TextView highText;
    private TextView lowText;
    private TextView pulseText;
    private TextView conclusionText;

    @Override
    protected void setupTitle() {
        actionBar.setTitle("血压历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.tv_bp_history_date);
        highText = (TextView) findViewById(R.id.tv_bp_history_high);
        lowText = (TextView) findViewById(R.id.tv_bp_history_low);
        pulseText = (TextView) findViewById(R.id.tv_bp_history_pulse);
        conclusionText = (TextView) findViewById(R.id.tv_bp_history_conclusion);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.activity_ky_history_blood_pressure_head;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {
        return new BloodPressHistoryAdapter(this,
                R.drawable.blood_red_each_history_group_left_ic_selector,
                R.color.bloodsugarlistitem_each_history_group_content_text_color,
                R.drawable.blood_red_each_history_group_middle_ic_selector,
                R.drawable.blood_red_each_history_group_right_ic_selector);
    }

    /**
     * An explicit TypeToken is needed so the nested generic types survive erasure when Gson
     * parses.
     */
    @Override
    protected BaseEntity<List<BaseHistoryEntity<BloodPressHistoryEntity>>> parseResponse(String response) {
        return new Gson().fromJson(response, new TypeToken<BaseEntity<List<BaseHistoryEntity<BloodPressHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getListUrl() {
        return "/bloodPressure/history";
    }

    @Override
    public String getDeletePath(BloodPressHistoryEntity item) {
        // The record id is appended to the delete path.
        return "/bloodPressure/history/delete/" + item.getId();
    }

    @Override
    public void onFirstItemChanged(BloodPressHistoryEntity item) {
        // With a null item the header keeps its current values.
        if (item != null) {
            // A null date shows as empty. Dashes become dots, so yyyy-MM-dd shows as yyyy.MM.dd.
            dateText.setText(item.getRecordDate() == null ? "" : item.getRecordDate().replace("-", "."));
            highText.setText(item.getHighPress());
            lowText.setText(item.getLowPress());
            pulseText.setText(item.getPulse());
            conclusionText.setText(item.getDescription());
        }
    }
}
