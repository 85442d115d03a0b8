/*
 * Blood-lipid version of the shared history screen. It gives the base activity the blood-lipid
 * list and delete paths and parses pages of BloodLipidHistoryEntity with Gson. It fills a header
 * with the date, the TC, TG, LDL and HDL values and a normal or abnormal label, taken from the
 * record the adapter reports as first.
 */
package com.quanelin.android.health.activity.history;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseHistoryAdapter;
import com.quanelin.android.health.adapter.BloodLipidHistoryAdapter;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BaseHistoryEntity;
import com.quanelin.android.health.entity.BloodLipidHistoryEntity;
import com.quanelin.android.health.utils.DateUtils2;

import java.util.List;

/**
 * 血脂历史记录页面
 */
public class BloodLipidHistoryActivity extends BaseHistoryRecordsActivity<BloodLipidHistoryEntity> {


    /**
     * Header views found in bindViews; they exist only after initViews has inflated the
     * blood-lipid header layout.
     */
    private TextView dateView, tcView, tgView, ldlView, hdlView, conclusionView;

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.blood_lipid_head_item;
    }

    @Override
    protected BaseHistoryAdapter createAdapter() {

        return new BloodLipidHistoryAdapter(this,
                "血脂记录",
                R.drawable.blood_lipid_history_group_left_icon_selector, R.color.blood_lipid_text_tilte_selector,
                R.drawable.blood_lipid_history_middle_seletor,
                R.drawable.blood_lipid_history_group_up_selector);
    }

    @Override
    protected void bindViews() {
        dateView = (TextView) findViewById(R.id.date);
        tcView = (TextView) findViewById(R.id.tv_tc);
        tgView = (TextView) findViewById(R.id.tv_tg);
        ldlView = (TextView) findViewById(R.id.tv_ldl);
        hdlView = (TextView) findViewById(R.id.tv_hdl);
        conclusionView = (TextView) findViewById(R.id.tv_conclusion_state);
        // Until a record arrives, the header shows today's formatted date.
        dateView.setText(DateUtils2.formatDate(DateUtils2.getCurrentDate()));
    }

    @Override
    protected void setupTitle() {
        actionBar.setTitle("血脂历史记录");
    }

    @Override
    protected BaseEntity<List<BaseHistoryEntity<BloodLipidHistoryEntity>>> parseResponse(String response) {
        // The TypeToken keeps the full nested generic type, so Gson builds BloodLipidHistoryEntity
        // objects inside the list. A syntax error is thrown as a JsonParseException subtype, which
        // the base class catches.
        return new Gson().fromJson(
                response, new TypeToken<
                        BaseEntity<List<BaseHistoryEntity<BloodLipidHistoryEntity>>>>() {
                }.getType()
        );
    }

    @Override
    protected String getListUrl() {
        return "/bloodLipid/history";
    }

    @Override
    public String getDeletePath(BloodLipidHistoryEntity item) {
        // The record id is appended as the last path segment; the base class posts to this path.
        return "/bloodLipid/history/delete/" + item.getId();
    }

    @Override
    public void onFirstItemChanged(BloodLipidHistoryEntity bloodLipidHistoryEntity) {
        // A null first item leaves every header field as it was.
        if (bloodLipidHistoryEntity != null) {
            // Keeps the first ten characters of recordDate and turns each dash into a dot, so a
            // value starting "yyyy-MM-dd" is shown as "yyyy.MM.dd".
            String date = formatDate(bloodLipidHistoryEntity.getRecordDate().substring(0, 10));
            dateView.setText(date);
            tcView.setText(bloodLipidHistoryEntity.getTc());
            tgView.setText(bloodLipidHistoryEntity.getTg());
            ldlView.setText(bloodLipidHistoryEntity.getLdl());
            hdlView.setText(bloodLipidHistoryEntity.getHdl());
            // Only a type of exactly "0" shows as normal; any other value, including null, shows
            // as abnormal.
            if ("0".equals(bloodLipidHistoryEntity.getType())) {
                conclusionView.setText("正常");
            } else {
                conclusionView.setText("异常");
            }

        }

    }


    /**
     * Replaces every dash in the string, not just the first one.
     */
    public String formatDate(String mouthday) {
        return mouthday.replace("-", ".");

    }
}
