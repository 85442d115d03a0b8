/*
 * Shows temperature history by reusing the uric acid header layout and restyling it. bindViews
 * sets the background and date color, the value label and the degree Celsius unit. Gson maps the
 * response straight into dated groups. onFirstItemChanged fills the header with a record's date,
 * description and temperature, and each record is deleted through a path that ends in its id.
 */
package com.quanelin.android.health.activity.history;

import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.TemperatureHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.UTWHistoryEntity;

import java.util.List;

public class TemperatureHistoryActivity extends BaseHistoryRecordsActivity<UTWHistoryEntity> {

    private TextView dateText;
    /**
     * uricAcidText is bound to tv_result and here shows the temperature value.
     */
    private TextView uricAcidText;
    private TextView conclusionStateText;

    private TextView title;
    private TextView unit;

    @Override
    protected void setupTitle() {
        actionBar.setTitle("体温历史记录");
    }

    @Override
    protected void bindViews() {
        dateText = (TextView) findViewById(R.id.tv_date);
        uricAcidText = (TextView) findViewById(R.id.tv_result);
        conclusionStateText = (TextView) findViewById(R.id.tv_conclusion_state);
        title = (TextView) findViewById(R.id.item_title);
        unit = (TextView) findViewById(R.id.item_unit);


        // Restyles the shared header: the background and the date text take the same color
        // resource, and the label and unit are set for temperature.
        findViewById(R.id.rl_history).setBackgroundColor(getResources().getColor(R.color.ky_color_EF4D72));
        title.setText("体温：");
        dateText.setTextColor(getResources().getColor(R.color.ky_color_EF4D72));


        unit.setText("℃");

    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {
        // Adapter gets the temperature group label plus temperature-specific drawables and a
        // selection text color.
        return new TemperatureHistoryAdapter(this, "体温记录",
                R.drawable.temperature_history_adapter_round_icon,
                R.color.temperature_adapter_text_select_color,
                R.drawable.temperature_history_adapter_icon,
                R.drawable.temperature_history_adapter_up_down);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>> parseResponse(String responseData) {
        Log.e("Temperature", "parseHistoryRecordsData: " + responseData);
        Gson gson = new Gson();
        // Unlike the sleep and sport screens, the response already has dated groups, so Gson maps
        // it directly and the result, null for empty input, is returned unchanged.
        return gson.fromJson(responseData, new TypeToken<BaseEntity<List<BaseHistoryEntity<UTWHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getListUrl() {
        return "/temperature/history";
    }

    @Override
    public String getDeletePath(UTWHistoryEntity pHistoryEntity) {
        // Appends the record id to the delete endpoint; pHistoryEntity must not be null.
        return "/temperature/history/delete/" + pHistoryEntity.getId();
    }

    @Override
    public void onFirstItemChanged(UTWHistoryEntity temperatureEntity) {
        if (temperatureEntity != null) {
            // Cuts the record date to its first ten characters, so it must be at least that long,
            // then turns its dashes into dots.
            dateText.setText(formatDate(temperatureEntity.getRecordDate().substring(0, 10)));
            conclusionStateText.setText(temperatureEntity.getDescription());
            uricAcidText.setText(temperatureEntity.getTemperature());


        }
    }

    /**
     * Turns YYYY-MM-DD into YYYY.MM.DD by replacing every dash.
     */
    public String formatDate(String date) {
        return date.replace("-", ".");
    }


}
