/*
 * Glycated-hemoglobin version of the shared history screen. It supplies the hbA1c list and delete
 * paths, a Gson parser for GlycosylatedHemoglobinEntity pages, and its own adapter and header
 * layout. The header shows the first record's result, date and description. When the adapter
 * reports no first item, the header falls back to an empty, untested state.
 */
package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.GlycosylatedHemoglobinAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.GlycosylatedHemoglobinEntity;
import com.quanelin.android.health.utils.DateUtils2;

import java.util.List;

/**
 * 糖化血红蛋白历史记录
 *
 */

public class BloodRedHistoryRecordsActivity extends BaseHistoryRecordsActivity<GlycosylatedHemoglobinEntity> {


    private TextView resultView;
    private TextView dateView;
    private TextView stateView;
    /**
     * Today's formatted date, stored in bindViews and shown again whenever the first item becomes
     * null.
     */
    private String defaultDate = "";


    @Override
    protected void bindViews() {
        // Computed before the views are found, so the same string serves both as the initial
        // header date and as the later reset value.
        defaultDate = DateUtils2.formatDate(DateUtils2.getCurrentDate());
        resultView = (TextView) findViewById(R.id.tv_result);
        dateView = (TextView) findViewById(R.id.tv_date);
        stateView = (TextView) findViewById(R.id.tv_conclusion_state);
        dateView.setText(defaultDate);
    }


    @Override
    protected int getHeaderLayoutId() {
        return R.layout.activity_gh_history_records_head_layout;
    }


    @Override
    protected BaseHistoryAdapter createAdapter() {

        return
                new GlycosylatedHemoglobinAdapter(this,
                        "糖化血红蛋白记录",
                        R.drawable.blood_red_each_history_group_left_ic_selector, R.color.bloodred_listitem_each_history_group_content_text_color,
                        R.drawable.blood_red_each_history_group_middle_ic_selector,
                        R.drawable.blood_red_each_history_group_right_ic_selector);

    }


    @Override
    protected void setupTitle() {
        actionBar.setTitle("糖化血红蛋白历史记录");
        // Also turns on the action bar's plus view, which the lipid, ECG and heart-rate pages do
        // not do.
        actionBar.setViewPlusVisibility(true);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<GlycosylatedHemoglobinEntity>>> parseResponse(String response) {
        // The anonymous TypeToken keeps the nested generic type, so the list holds
        // GlycosylatedHemoglobinEntity objects; parse errors propagate to the base class.
        return new Gson().fromJson(
                response, new TypeToken<BaseEntity<List<BaseHistoryEntity<GlycosylatedHemoglobinEntity>>>>() {
                }.getType()
        );
    }

    @Override
    protected String getListUrl() {
        return "/hbA1c/history";
    }

    @Override
    public String getDeletePath(GlycosylatedHemoglobinEntity item) {
        // Appends the record id as the last path segment of the delete request.
        return "/hbA1c/history/delete/" + item.getId();
    }

    @Override
    public void onFirstItemChanged(GlycosylatedHemoglobinEntity glycosylatedHemoglobinEntity) {
        // A null first item resets the header to an empty result, today's date and the "未测" label.
        if (glycosylatedHemoglobinEntity == null) {
            resultView.setText("");
            dateView.setText(defaultDate);
            stateView.setText("未测");

        } else {
            resultView.setText(glycosylatedHemoglobinEntity.getHbA1c());
            // Uses the first ten characters of recordDate with dashes turned into dots, so
            // "yyyy-MM-dd..." becomes "yyyy.MM.dd".
            String date = formatDate(glycosylatedHemoglobinEntity.getRecordDate().substring(0, 10));
            dateView.setText(date);
            stateView.setText(glycosylatedHemoglobinEntity.getDescription());
        }
    }

    /**
     * Replaces every dash in the given string with a dot.
     */
    public String formatDate(String mouthday) {
        return mouthday.replace("-", ".");

    }
}
