package com.quanelin.android.health.activity;

import android.content.Intent;
import android.view.View;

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
 * 群资料的修改页（群介绍、群成员）：extras groupId；未修改时也带 isAlert=false 返回，修改成功后返回 isAlert=true
 */
public abstract class GroupEditActivity extends BaseActivity {

    /**
     * Appended straight onto the submit path, so setupGroupViews must have set it before submit
     * runs.
     */
    protected String groupId;

    /** 取 groupId，标题栏带返回 */
    protected void setupGroupViews(int titleRes) {
        // A default result is set before any edit. Leaving through back or finish without saving
        // returns RESULT_CANCELED with isAlert=false. A successful submit replaces it.
        groupId = getIntent().getStringExtra("groupId");
        // 未保存时也带 isAlert 返回
        setResult(RESULT_CANCELED, new Intent().putExtra("isAlert", false));
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(titleRes);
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

    /** 以当前用户提交 path + groupId；button 不为空时提交中不可点 */
    protected void submit(String path, String key, String value, final View button) {
        setButtonEnabled(button, false);
        HttpUtils.post(path + groupId).addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams(key, value).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                setButtonEnabled(button, true);
                ToastUtil.showToastResource(GroupEditActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                setButtonEnabled(button, true);
                BaseEntity<Object> entity = HttpUtils.parse(response, new TypeToken<BaseEntity<Object>>() {
                }.getType());
                // Only code "200" counts as success. The OK result has to be set before finish()
                // so the caller receives it and not the default.
                if (entity != null && "200".equals(entity.getCode())) {
                    setResult(RESULT_OK, new Intent().putExtra("isAlert", true));
                    finish();
                } else {
                    // If the response cannot be parsed, the toast shows an empty string. The
                    // screen stays open either way.
                    ToastUtil.showToast(GroupEditActivity.this, entity == null ? "" : entity.getDescription());
                }
            }
        });
    }

    /**
     * A null button is allowed; MemberListActivity submits without one.
     */
    private static void setButtonEnabled(View button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Nothing is loaded; every value these screens show comes from intent extras.
     */
    @Override
    protected void loadData() {

    }
}
