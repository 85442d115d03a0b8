package com.quanelin.android.health.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.CHQEntity;
import com.quanelin.android.health.entity.CHQResultEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 基础健康问卷（CHQ）：填写血压、血糖、腰围与生活习惯、病史，提交后显示评估结果
 */
public class CHQActivity extends BaseActivity {

    private EditText sbpEdit, dbpEdit, waistlineEdit, fbgEdit;
    private CheckBox smokingBox, drinkBox, hypertensionBox, glycuresisBox, familyHypertensionBox, familyGlycuresisBox;
    private TextView resultText, tipsText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chq;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.chq_title);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
    }

    @Override
    protected void initViews() {
        sbpEdit = (EditText) findViewById(R.id.et_chq_sbp);
        dbpEdit = (EditText) findViewById(R.id.et_chq_dbp);
        waistlineEdit = (EditText) findViewById(R.id.et_chq_waistline);
        fbgEdit = (EditText) findViewById(R.id.et_chq_fbg);
        smokingBox = (CheckBox) findViewById(R.id.cb_chq_smoking);
        drinkBox = (CheckBox) findViewById(R.id.cb_chq_drink);
        hypertensionBox = (CheckBox) findViewById(R.id.cb_chq_hypertension);
        glycuresisBox = (CheckBox) findViewById(R.id.cb_chq_glycuresis);
        familyHypertensionBox = (CheckBox) findViewById(R.id.cb_chq_family_hypertension);
        familyGlycuresisBox = (CheckBox) findViewById(R.id.cb_chq_family_glycuresis);
        resultText = (TextView) findViewById(R.id.tv_chq_result);
        tipsText = (TextView) findViewById(R.id.tv_chq_tips);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.btn_chq_submit).setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    /** 是为 "1"，否为 "0" */
    private static String yesNo(CheckBox box) {
        // The server reads the answers as the strings "1" and "0", not as booleans.
        return box.isChecked() ? "1" : "0";
    }

    @Override
    public void onClick(View view) {
        // BaseActivity routes all clicks here, and only the submit button is registered.
        if (view.getId() != R.id.btn_chq_submit) {
            return;
        }
        CHQEntity answers = new CHQEntity();
        // Text is trimmed but not validated, so an empty box is sent as an empty string.
        answers.setSbp(sbpEdit.getText().toString().trim());
        answers.setDbp(dbpEdit.getText().toString().trim());
        answers.setWaistline(waistlineEdit.getText().toString().trim());
        answers.setFbg(fbgEdit.getText().toString().trim());
        answers.setSmoking(yesNo(smokingBox));
        answers.setDrink(yesNo(drinkBox));
        answers.setHypertension(yesNo(hypertensionBox));
        answers.setGlycuresis(yesNo(glycuresisBox));
        answers.setFamily_hypertension(yesNo(familyHypertensionBox));
        answers.setFamily_glycuresis(yesNo(familyGlycuresisBox));
        // 字段名即参数名；生日、性别、身高、体重由服务器取自用户资料
        PostFormBuilder builder = HttpUtils.post("/survey/chq").addParams("userId", KYunHealthApplication.getInstance().getLoginId());
        // Gson names each parameter after the entity's field, so renaming a field renames what the
        // server receives. Gson drops null fields, but every field is set above.
        for (Map.Entry<String, JsonElement> answer : new Gson().toJsonTree(answers).getAsJsonObject().entrySet()) {
            // getAsString needs a primitive; a nested object in the entity would throw here.
            builder.addParams(answer.getKey(), answer.getValue().getAsString());
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request only shows a toast; the result and tips keep their earlier
                // text.
                ToastUtil.showToastResource(CHQActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<CHQResultEntity> entity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity<CHQResultEntity>>() {
                        }.getType());
                // The code is compared as the string "200". A response without detail falls to the
                // toast branch below.
                if (entity != null && "200".equals(entity.getCode()) && entity.getDetail() != null) {
                    resultText.setText(entity.getDetail().getResult());
                    tipsText.setText(entity.getDetail().getTips());
                    // "0" means no points were earned. Any other value, null included, opens the
                    // alert.
                    if (!"0".equals(entity.getDetail().getPoint())) {
                        DialogUtils.showPointAlert(entity.getDetail().getPoint(), CHQActivity.this);
                    }
                } else if (entity != null) {
                    ToastUtil.showToast(CHQActivity.this, entity.getDescription());
                }
            }
        });
    }
}
