package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 群介绍：extras groupId、desc；保存后返回 isAlert=true
 */
public class GroupIntroActivity extends BaseActivity {

    private ActionBar actionBar;
    private EditText descEdit;
    private Button saveButton;
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_intro;
    }

    @Override
    protected void setupViews() {
        groupId = getIntent().getStringExtra("groupId");
        // 未保存时也带 isAlert 返回
        setResult(RESULT_CANCELED, new Intent().putExtra("isAlert", false));
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.group_intro_title);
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
        descEdit = (EditText) findViewById(R.id.et_group_intro);
        saveButton = (Button) findViewById(R.id.btn_group_intro_save);
        String desc = getIntent().getStringExtra("desc");
        descEdit.setText(desc == null ? "" : desc);
    }

    @Override
    protected void setListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btn_group_intro_save) {
            return;
        }
        saveButton.setEnabled(false);
        HttpUtils.post("/group/update/" + groupId).addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("groupDesc", descEdit.getText().toString().trim()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                saveButton.setEnabled(true);
                ToastUtil.showToastResource(GroupIntroActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                saveButton.setEnabled(true);
                BaseEntity<Object> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<Object>>() {
                }.getType());
                if (entity != null && "200".equals(entity.getCode())) {
                    setResult(RESULT_OK, new Intent().putExtra("isAlert", true));
                    finish();
                } else {
                    ToastUtil.showToast(GroupIntroActivity.this, entity == null ? "" : entity.getDescription());
                }
            }
        });
    }
}
