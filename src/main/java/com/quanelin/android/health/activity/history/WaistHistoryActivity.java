/*
 * Shows waistline history by reusing the uric acid header layout and restyling it. bindViews sets
 * one color for the background and date text, a waistline label and a cm unit. Gson maps the
 * response directly into dated groups, and onFirstItemChanged copies a record's date, description
 * and waistline into the header. Each record is deleted through a path ending in its id.
 */
package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.WaistlineHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.UTWHistoryEntity;

import java.util.List;

public class WaistHistoryActivity extends BaseHistoryRecordsActivity<UTWHistoryEntity> {

    private TextView dateText;
    /**
     * uricAcidText is bound to tv_result and here shows the waistline value.
     */
    private TextView uricAcidText;
    private TextView conclusionStateText;

    private TextView title;
    private TextView unit;

    @Override
    protected void setupTitle() {
        actionBar.setTitle("腰围历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        uricAcidText = (TextView) findViewById(R.id.tv_result);
        conclusionStateText = (TextView) findViewById(R.id.tv_conclusion_state);
        title = (TextView) findViewById(R.id.item_title);
        unit = (TextView) findViewById(R.id.item_unit);


        // The same color resource is used for the header background and the date text, and the
        // label and unit are set for waistline.
        findViewById(R.id.rl_history).setBackgroundColor(getResources().getColor(R.color.ky_color_8fc31f));
        title.setText("腰围：");
        dateText.setTextColor(getResources().getColor(R.color.ky_color_8fc31f));


        unit.setText("cm");

    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {
        // Adapter gets the waist group label plus waist-specific drawables and a selection text
        // color.
        return new WaistlineHistoryAdapter(this, "腰围记录",
                R.drawable.waist_history_adapter_round_icon,
                R.color.waist_adapter_text_select_color,
                R.drawable.waist_history_adapter_icon,
                R.drawable.waist_history_adapter_up_down);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>> parseResponse(String responseData) {
        Gson gson = new Gson();
        // The response already holds dated groups, so Gson maps it in one step; the result is null
        // for empty input.
        return gson.fromJson(responseData, new TypeToken<BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getListUrl() {
        return "/waistline/history";
    }

    @Override
    public String getDeletePath(UTWHistoryEntity pHistoryEntity) {
        // Endpoint plus the record id, so id 7 gives /waistline/history/delete/7; the entity must
        // not be null.
        return "/waistline/history/delete/" + pHistoryEntity.getId();
    }

    @Override
    public void onFirstItemChanged(UTWHistoryEntity uricAcidEntity) {
        if (uricAcidEntity != null) {
            // Uses the first ten characters of the record date with dashes turned into dots, so
            // the date needs at least ten characters.
            dateText.setText(formatDate(uricAcidEntity.getRecordDate().substring(0, 10)));
            conclusionStateText.setText(uricAcidEntity.getDescription());
            // Writes the waistline to the view bound to tv_result; the unit label set in bindViews
            // supplies the cm.
            uricAcidText.setText(uricAcidEntity.getWaistline());


        }
    }

    /**
     * Replaces every dash, so YYYY-MM-DD becomes YYYY.MM.DD.
     */
    public String formatDate(String date) {
        return date.replace("-", ".");
    }

}
