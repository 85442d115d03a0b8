/*
 * Blood-sugar version of the shared history screen. It supplies the bloodSugar list and delete
 * paths, a Gson parser for BloodSugarDataEntity pages, and a header showing fasting and after-meal
 * values, the date and a description. Each first-item change also writes fasting and after-meal
 * values into the application object, gated by its isFirst flag. setupTitle fetches that
 * application object, so it must have run before onFirstItemChanged is called.
 */
package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.BloodSugarHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.BloodSugarDataEntity;
import com.quanelin.android.health.utils.DateUtils2;

import java.util.List;

/**
 * 血糖历史记录页面
 *
 */
public class BloodSugarHistoryRecordsActivity extends BaseHistoryRecordsActivity<BloodSugarDataEntity> {
    /**
     * Header views found in bindViews after the base class has inflated the blood-sugar header
     * layout.
     */
    private TextView fastingView, dateView, afterMealView, stateView;
    private String defaultDate = "";
    /**
     * Same adapter object that createAdapter returns to the base class, kept here with its
     * concrete type.
     */
    private BloodSugarHistoryAdapter adapter2;
    /**
     * Application instance assigned in setupTitle; onFirstItemChanged reads and writes its emtey,
     * fan and first values.
     */
    private KYunHealthApplication app;

    @Override
    protected void bindViews() {
        // Stored so a null first item can put today's date back in the header.
        defaultDate = DateUtils2.formatDate(DateUtils2.getCurrentDate());
        fastingView = (TextView) findViewById(R.id.FastingBloodSugar);
        dateView = (TextView) findViewById(R.id.tv_date);
        afterMealView = (TextView) findViewById(R.id.AfterMealBloodSugar);
        stateView = (TextView) findViewById(R.id.tv_conclusion_state);
        dateView.setText(defaultDate);
    }


    @Override
    protected int getHeaderLayoutId() {
        return R.layout.activity_sugar_history_records_head_layout;
    }


    @Override
    protected BaseHistoryAdapter createAdapter() {
        adapter2 = new BloodSugarHistoryAdapter(this,
                "血糖记录",
                R.drawable.sugar_each_history_group_left_ic_selector, R.color.bloodsugarlistitem_each_history_group_content_text_color,
                R.drawable.sugar_each_history_group_middle_ic_selector,
                R.drawable.sugar_each_history_group_right_ic_selector);
        return adapter2;
    }

    @Override
    protected void setupTitle() {
        app = KYunHealthApplication.getInstance();
        actionBar.setTitle("血糖历史记录");
        actionBar.setViewPlusVisibility(true);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<BloodSugarDataEntity>>> parseResponse(String response) {
        return new Gson().fromJson(
                response, new TypeToken<BaseEntity<List<BaseHistoryEntity<BloodSugarDataEntity>>>>() {
                }.getType()
        );
    }

    @Override
    protected String getListUrl() {
        return "/bloodSugar/history";
    }

    @Override
    public String getDeletePath(BloodSugarDataEntity item) {
        // /bloodSugar/history/delete/{id}
        return "/bloodSugar/history/delete/" + item.getId();
    }

    @Override
    public void onFirstItemChanged(BloodSugarDataEntity bloodSugarDataEntity) {
        // With no first record, the header is blanked, the state shows "未测", and the application's
        // emtey and fan values are also set to empty strings.
        if (bloodSugarDataEntity == null) {
            fastingView.setText("");
            afterMealView.setText("");
            dateView.setText(defaultDate);
            stateView.setText("未测");
            app.setEmtey("");
            app.setFan("");
        } else {
            // The values are copied only while isFirst() is false, and the flag is then set to
            // false. So when the flag starts as true, this call skips the copy and the next call
            // with a record stores the values.
            if (!app.isFirst()) {
                app.setEmtey(bloodSugarDataEntity.getEmptyBloodSugar());
                app.setFan(bloodSugarDataEntity.getBloodSugar());
            }
            app.setFirst(false);

            fastingView.setText(bloodSugarDataEntity.getEmptyBloodSugar());
            afterMealView.setText(bloodSugarDataEntity.getBloodSugar());
            // First ten characters of recordDate with dashes turned into dots, for example
            // "yyyy-MM-dd..." to "yyyy.MM.dd".
            String date = formatDate(bloodSugarDataEntity.getRecordDate().substring(0, 10));
            dateView.setText(date);
            stateView.setText(bloodSugarDataEntity.getDescription());
        }
    }

    /**
     * Replaces every dash in the given string with a dot.
     */
    public String formatDate(String mouthday) {
        return mouthday.replace("-", ".");

    }
}
