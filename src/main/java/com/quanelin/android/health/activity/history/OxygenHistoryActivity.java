package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.OxygenHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.OxygenEntity;

import java.util.List;

/**
 * 血氧历史记录：按日期分组的血氧、脉率、灌注指数，可删除
 */
public class OxygenHistoryActivity extends BaseHistoryRecordsActivity<OxygenEntity> {

    private TextView dateText;
    private TextView spo2Text;
    private TextView conclusionStateText;

    @Override
    protected void setupTitle() {
        actionBar.setTitle("血氧历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        spo2Text = (TextView) findViewById(R.id.tv_result);
        conclusionStateText = (TextView) findViewById(R.id.tv_conclusion_state);
        ((TextView) findViewById(R.id.item_title)).setText("血氧：");
        ((TextView) findViewById(R.id.item_unit)).setText("%");
    }

    @Override
    protected int getHeaderLayoutId() {
        // This is the uric acid header layout. bindViews relabels it for blood oxygen.
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {
        return new OxygenHistoryAdapter(this, "血氧记录",
                R.drawable.uric_acid_history_adapter_round_icon,
                R.color.uric_acid_adapter_text_select_color,
                R.drawable.uric_acid_history_adapter_icon,
                R.drawable.uric_acid_history_adapter_up_down);
    }

    /**
     * An explicit TypeToken keeps the nested generic types for Gson.
     */
    @Override
    protected BaseEntity<List<BaseHistoryEntity<OxygenEntity>>> parseResponse(String responseData) {
        return new Gson().fromJson(responseData, new TypeToken<BaseEntity<List<BaseHistoryEntity<OxygenEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getListUrl() {
        return "/bloodOxygen/history";
    }

    @Override
    public String getDeletePath(OxygenEntity item) {
        return "/bloodOxygen/history/delete/" + item.getId();
    }

    @Override
    public void onFirstItemChanged(OxygenEntity oxygen) {
        if (oxygen != null) {
            // recordDate must be non-null and at least 10 characters long. Only the yyyy-MM-dd
            // part is kept, shown as yyyy.MM.dd.
            dateText.setText(oxygen.getRecordDate().substring(0, 10).replace("-", "."));
            spo2Text.setText(oxygen.getSpo2());
            conclusionStateText.setText(oxygen.getDescription());
        }
    }
}
