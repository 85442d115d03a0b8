/*
 * Shows uric acid history. bindViews looks up the header's date, value and conclusion views, and
 * onFirstItemChanged fills them from one record. Gson maps the response directly into dated groups
 * with no regrouping, and each record can be deleted by a path ending in its id.
 */
package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.UricAcidHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.UTWHistoryEntity;

import java.util.List;

public class UricAcidHistoryActivity extends BaseHistoryRecordsActivity<UTWHistoryEntity> {

    private TextView dateText;
    private TextView uricAcidText;
    private TextView conclusionStateText;

    @Override
    protected void setupTitle() {
        actionBar.setTitle("尿酸历史记录");
    }

    @Override
    protected void bindViews() {
        // The header layout is used without restyling here; the temperature and waist screens
        // reuse it with their own colors, label and unit.
        dateText = (TextView) findViewById(R.id.tv_date);
        uricAcidText = (TextView) findViewById(R.id.tv_result);
        conclusionStateText = (TextView) findViewById(R.id.tv_conclusion_state);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {
        // Adapter gets the uric acid group label plus uric-acid-specific drawables and a selection
        // text color.
        return new UricAcidHistoryAdapter(this, "尿酸记录",
                R.drawable.uric_acid_history_adapter_round_icon,
                R.color.uric_acid_adapter_text_select_color,
                R.drawable.uric_acid_history_adapter_icon,
                R.drawable.uric_acid_history_adapter_up_down);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>> parseResponse(String responseData) {
        Gson gson = new Gson();
        // The TypeToken keeps the nested generic type; Gson returns null for empty input, and that
        // result is passed on as is.
        return gson.fromJson(responseData, new TypeToken<BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getListUrl() {
        return "/uricAcid/history";
    }

    @Override
    public String getDeletePath(UTWHistoryEntity pHistoryEntity) {
        // Endpoint plus the record id, so id 42 gives /uricAcid/history/delete/42.
        return "/uricAcid/history/delete/" + pHistoryEntity.getId();
    }

    @Override
    public void onFirstItemChanged(UTWHistoryEntity uricAcidEntity) {
        if (uricAcidEntity != null) {
            // The date is cut to its first ten characters and its dashes become dots, so the value
            // needs at least ten characters.
            dateText.setText(formatDate(uricAcidEntity.getRecordDate().substring(0, 10)));
            conclusionStateText.setText(uricAcidEntity.getDescription());
            uricAcidText.setText(uricAcidEntity.getUricAcid());
        }
    }

    /**
     * Replaces every dash, not just the first one.
     */
    public String formatDate(String date) {
        return date.replace("-", ".");
    }
}
