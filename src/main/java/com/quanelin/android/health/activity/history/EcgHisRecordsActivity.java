/*
 * ECG version of the shared history screen. It supplies the ecg list and delete paths, a Gson
 * parser for EcgEntity pages that also logs the raw response, and its own adapter and header
 * layout. When the adapter reports a first record, the header shows its heart rate, a state label
 * chosen from heart-rate bands, and its record date. A null first item leaves the header as it
 * was.
 */
package com.quanelin.android.health.activity.history;

import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.EcgHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.EcgEntity;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.view.RoundProgressBar;

import java.util.List;

/**
 * 心电历史记录页面
 *
 */
public class EcgHisRecordsActivity extends BaseHistoryRecordsActivity<EcgEntity> {
    private TextView resultView;
    private TextView dateView;
    private TextView placeholderView, placeholderView2;
    private RoundProgressBar progressBar;
    private RelativeLayout historyLayout;

    private TextView stateView;


    @Override
    protected int getHeaderLayoutId() {
        // The header views looked up in bindViews must exist in this layout, because they are
        // found with findViewById after it is inflated.
        return R.layout.activity_ecg_history_records_head_layout;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {

        return
                new EcgHistoryAdapter(this,
                        "心电记录",
                        R.drawable.each_history_ecg_left_ic_selector, R.color.heart_rate_text_tilte_selector,
                        R.drawable.each_history_ecg_middle_ic_selector,
                        R.drawable.each_history_ecg_right_ic_selector);

    }

    @Override
    protected void bindViews() {
        resultView = (TextView) findViewById(R.id.tv_result);
        dateView = (TextView) findViewById(R.id.tv_date);

        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressbar);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
        stateView = (TextView) findViewById(R.id.tv_conclusion_state);
        // Until a record arrives, the header shows today's formatted date.
        dateView.setText(DateUtils2.formatDate(DateUtils2.getCurrentDate()));
    }

    @Override
    protected void setupTitle() {
        actionBar.setTitle("心电历史记录");
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<EcgEntity>>> parseResponse(String response) {
        // Writes the whole raw response to the error log on each page before parsing it.
        Log.e("TAG", "parseHistoryRecordsData: " + response);
        // The TypeToken keeps the nested generic type, so the list holds EcgEntity objects; parse
        // errors propagate to the base class.
        return new Gson().fromJson(
                response, new TypeToken<BaseEntity<List<BaseHistoryEntity<EcgEntity>>>>() {
                }.getType()
        );
    }

    @Override
    protected String getListUrl() {
        return "/ecg/history";
    }

    @Override
    public String getDeletePath(EcgEntity item) {
        // /ecg/history/delete/{id}
        return "/ecg/history/delete/" + item.id;
    }

    @Override
    public void onFirstItemChanged(EcgEntity ecgHistoryEntity) {

        if (ecgHistoryEntity != null) {
            // heartRate is expected to be non-null here; an empty string is shown as "0".
            if (!ecgHistoryEntity.heartRate.equals("")) {
                resultView.setText(ecgHistoryEntity.heartRate);
            } else {
                resultView.setText("0");
            }

            // 空心率按0处理，与上面的显示一致
            int heartRate = ecgHistoryEntity.heartRate.equals("") ? 0 : Integer.parseInt(ecgHistoryEntity.heartRate);
            // After this check, the heart-rate bands below set the state label on every path, so
            // the label finally shown depends on heartRate.
            if (TextUtils.isEmpty(ecgHistoryEntity.description)) {

                stateView.setText("未测");
            }
            // Bands: below 60 is slow, 60 to 100 inclusive is normal, above 100 is fast. An empty
            // rate counts as 0 and reads as slow; for example, "72" shows "正常".
            if (heartRate < 60) {
                stateView.setText("心动\n过缓");
            } else if (heartRate >= 60 && heartRate <= 100) {
                stateView.setText("正常");
            } else if (heartRate > 100) {
                stateView.setText("心动\n过速");
            }

            // When recordDate is shorter than ten characters, substring throws and the whole
            // string is formatted instead. For example, "yyyy-M-d" is shown as "yyyy.M.d".
            try {
                String date = formatDate(ecgHistoryEntity.recordDate.substring(0, 10));
                dateView.setText(date);
            } catch (Exception e) {
                String date = formatDate(ecgHistoryEntity.recordDate);
                dateView.setText(date);
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces every dash in the given string with a dot.
     */
    public String formatDate(String mouthday) {
        return mouthday.replace("-", ".");
    }

}
