/*
 * Shows weight and body fat history. The header holds a record's date, weight, BMI, body fat rate
 * and a state text, and its date view starts at today's date. Gson maps the response directly into
 * dated groups, and onFirstItemChanged copies one record into the header views found by bindViews.
 * Each record is deleted through a path ending in its id.
 */
package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.WeightHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.WeightItemEntity;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.utils.DebugLog;

import java.util.List;

public class WeightHistoryActivity extends BaseHistoryRecordsActivity<WeightItemEntity> {

    private TextView dateText;
    private TextView bmiText;
    private TextView kgText;
    private TextView fatRateText;
    private TextView stateText;

    @Override
    protected void setupTitle() {
        actionBar.setTitle("体重体脂历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.weight_time_date);
        kgText = (TextView) findViewById(R.id.weight_kg_data);
        bmiText = (TextView) findViewById(R.id.weight_bmi_data);
        fatRateText = (TextView) findViewById(R.id.weight_fat_rate_data);
        stateText = (TextView) findViewById(R.id.weight_history_head_state);
        // Shows the current date until onFirstItemChanged replaces it with a record's date.
        dateText.setText(DateUtils2.formatDate(DateUtils2.getCurrentDate()));
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.weight_history_head_layout;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {
        // Adapter gets the weight group label plus weight-specific drawables and a selection text
        // color.
        return new WeightHistoryAdapter(this, "体重体脂记录",
                R.drawable.weight_history_adapter_round_icon,
                R.color.weight_history_adapter_text_select_color,
                R.drawable.weight_history_adapter_icon,
                R.drawable.weight_history_adapter_up_down);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<WeightItemEntity>>> parseResponse(String responseData) {
        DebugLog.logDebugWithTag("weight", responseData);
        Gson gson = new Gson();
        // The response already holds dated groups, so Gson maps it in one step, and a null result
        // from empty input is returned unchanged.
        return gson.fromJson(responseData, new TypeToken<BaseEntity<List<BaseHistoryEntity<WeightItemEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getListUrl() {
        return "/weight/history";
    }

    @Override
    public String getDeletePath(WeightItemEntity pHistoryEntity) {
        // Endpoint plus the record id, so id 15 gives /weight/history/delete/15; the entity must
        // not be null.
        return "/weight/history/delete/" + pHistoryEntity.getId();
    }

    @Override
    public void onFirstItemChanged(WeightItemEntity weightItem) {
        if (weightItem != null) {
            // Uses the first ten characters of the record date with dashes turned into dots, so
            // the date must be at least ten characters long.
            dateText.setText(formatDate(weightItem.getRecordDate().substring(0, 10)));
            kgText.setText(weightItem.getWeight());
            bmiText.setText(weightItem.getBmi());
            fatRateText.setText(weightItem.getBf());
            // The state line shows the record's description text.
            stateText.setText(weightItem.getDescription());
        }
    }

    /**
     * Replaces every dash, so YYYY-MM-DD becomes YYYY.MM.DD.
     */
    public String formatDate(String date) {
        return date.replace("-", ".");
    }

}
