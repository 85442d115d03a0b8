package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.PillowHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.PillowHistoryEntity;

import java.util.List;

/**
 * 智能枕头历史记录：按日期分组的睡眠时间、打鼾次数、止鼾次数、打鼾率、睡眠效率
 */
public class PillowHistoryActivity extends BaseHistoryRecordsActivity<PillowHistoryEntity> {

    private TextView sleepTimeText;
    private TextView sleepRatioText;

    @Override
    protected void setupTitle() {
        actionBar.setTitle("枕头历史记录");
    }

    @Override
    protected void bindViews() {
        sleepTimeText = (TextView) findViewById(R.id.tv_result);
        sleepRatioText = (TextView) findViewById(R.id.tv_conclusion_state);
        ((TextView) findViewById(R.id.item_title)).setText("睡眠时间：");
    }

    @Override
    protected int getHeaderLayoutId() {
        // The header reuses the uric acid history layout, so the ids looked up in bindViews must
        // exist in it.
        return R.layout.activity_uric_acid_history_head;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {
        return new PillowHistoryAdapter(this, "枕头记录",
                R.drawable.each_history_sleep_group_left_ic_selector,
                R.color.listitem_sleep_history_group_content_text_color,
                R.drawable.each_history_sleep_group_middle_ic_selector,
                R.drawable.each_history_sleep_group_right_ic_selector);
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<PillowHistoryEntity>>> parseResponse(String responseData) {
        // The TypeToken keeps the nested generic types, which a plain class literal would lose to
        // erasure, leaving list items as maps.
        return new Gson().fromJson(responseData, new TypeToken<BaseEntity<List<BaseHistoryEntity<PillowHistoryEntity>>>>() {
        }.getType());
    }

    @Override
    protected String getListUrl() {
        return ApiConfig.PATH_PILLOW_HISTORY;
    }

    @Override
    public String getDeletePath(PillowHistoryEntity item) {
        return null;
    }

    @Override
    public void onFirstItemChanged(PillowHistoryEntity pillow) {
        // A null item leaves both header texts unchanged. The ratio is shown as a percent, e.g. 85
        // gives "睡眠效率 85%".
        if (pillow != null) {
            sleepTimeText.setText(pillow.getSleepTime());
            sleepRatioText.setText("睡眠效率 " + pillow.getSleepRatio() + "%");
        }
    }
}
