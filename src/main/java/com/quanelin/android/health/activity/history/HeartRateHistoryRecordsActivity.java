/*
 * Heart-rate version of the shared history screen. It supplies the heartRate list path, a Gson
 * parser for HeartRateEntity pages that logs the raw response, and its own adapter and header
 * layout. When the adapter reports a first record, the header shows its heart rate, a date taken
 * from its time string, and a state label chosen from heart-rate bands. The base class's delete
 * request uses whatever getDeletePath returns here.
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
import com.quanelin.android.health.adapter.HeartRateHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.HeartRateEntity;
import com.quanelin.android.health.utils.DateUtils2;
import com.quanelin.android.health.view.RoundProgressBar;

import java.util.List;

/**
 * Function: 心率历史记录界面
 *
 */

public class HeartRateHistoryRecordsActivity extends BaseHistoryRecordsActivity<HeartRateEntity> {


    /**
     * Tag used when the raw list response is logged in parseResponse.
     */
    private static final String LOG_TAG = "HeartRateHistoryRecords";
    private TextView resultView;
    private TextView dateView;
    private TextView placeholderView, placeholderView2;
    private RoundProgressBar progressBar;
    private RelativeLayout historyLayout;

    private TextView stateView;


    @Override
    protected int getHeaderLayoutId() {
        // The views looked up in bindViews must exist in this header layout, because they are
        // found after it is inflated into the base content frame.
        return R.layout.activity_heart_rate_history_records_head_layout;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {
        return
            new HeartRateHistoryAdapter(this,
                    "心率记录",
                    R.drawable.each_history_heart_rate_left_ic_selector,
                    R.color.heart_rate_text_tilte_selector,
                    R.drawable.each_history_heart_rate_middle_ic_selector,
                    R.drawable.each_history_heart_rate_right_ic_selector);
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
        actionBar.setTitle("心率历史记录");
    }


    @Override
    protected BaseEntity<List<BaseHistoryEntity<HeartRateEntity>>> parseResponse(String response) {
        // /heartRate/history
        Log.e(LOG_TAG, "parseHistoryRecordsData: " + response);
        // The TypeToken keeps the nested generic type, so the list holds HeartRateEntity objects;
        // a syntax error surfaces as a JsonParseException in the base class.
        return new Gson().fromJson(
            response, new TypeToken<BaseEntity<List<BaseHistoryEntity<HeartRateEntity>>>>() {}.getType()
        );
    }

    @Override
    protected String getListUrl() {
        return "/heartRate/history";
    }

    @Override
    public String getDeletePath(HeartRateEntity item) {
        return null;
    }

    @Override
    public void onFirstItemChanged(HeartRateEntity heartRateEntity) {
        // A null first item leaves every header field as it was.
        if (heartRateEntity == null) {
            return;
        }

        // TextUtils.isEmpty covers both null and "", and either case is shown as "0".
        resultView.setText(TextUtils.isEmpty(heartRateEntity.getHeartRate())?"0":heartRateEntity.getHeartRate());

        String time = heartRateEntity.getTime();
        // Only a time of ten or more characters is cut to its first ten and dot-formatted. After
        // this length check substring(0, 10) cannot throw, and shorter values are shown as
        // received.
        if (time.length() >= 10) {
            try {
                String date = formatDate(time.substring(0, 10));
                dateView.setText(date);
            } catch (Exception e) {
                String date = formatDate(time);
                dateView.setText(date);
                e.printStackTrace();
            }
        } else {
            dateView.setText(time);
        }

        // 空心率按0处理，与上面的显示一致
        int heartRate = TextUtils.isEmpty(heartRateEntity.getHeartRate()) ? 0 : Integer.parseInt(heartRateEntity.getHeartRate());
        // After this check, the heart-rate bands below set the state label on every path, so the
        // label finally shown depends on the rate.
        if (TextUtils.isEmpty(heartRateEntity.getDescription())) {
            stateView.setText("未测");
        }
        // Bands: below 60 is slow, 60 to 100 inclusive is normal, above 100 is fast. An empty rate
        // counts as 0 and shows "心动\n过缓"; for example, "105" shows "心动\n过速".
        if (heartRate < 60) {
            stateView.setText("心动\n过缓");
        } else if (heartRate >= 60 && heartRate <= 100) {
            stateView.setText("正常");
        } else if (heartRate > 100) {
            stateView.setText("心动\n过速");
        }
    }

    /**
     * Replaces every dash in the given string with a dot.
     */
    public String formatDate(String mouthday) {
        return mouthday.replace("-", ".");
    }
}
