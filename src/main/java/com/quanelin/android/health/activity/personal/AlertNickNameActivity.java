/*
 * Lets the user change their nickname and upload it. setupViews loads the current name from the
 * application object's getChatNickName. The save icon runs three checks on the raw, untrimmed text
 * before calling updateNickName: not empty, not all spaces, and at most seven characters.
 * updateNickName posts "nickName" for the logged-in user. On a "200" code it stores the value
 * through setNickName and closes; the finish override hides the soft keyboard first.
 */
package com.quanelin.android.health.activity.personal;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class AlertNickNameActivity extends BaseActivity {

    /**
     * Background view whose selected flag tracks whether the nickname field is focused.
     */
    private View focusBgView;
    private KYunHealthApplication application;
    private EditText editText;

    @Override
    protected int getLayoutId() {
        // Assigned here and read later in setupViews and updateNickName, so this method must run
        // before them.
        application = KYunHealthApplication.getInstance();
        return R.layout.activity_alert_nick_name;
    }

    @Override
    protected void setupViews() {
        editText = (EditText) findViewById(R.id.et_name);
        editText.setText(application.getChatNickName());
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("更改昵称");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                finish();
            }
        });
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.personal_info_ok_save_selector;
            }

            @Override
            public void onAction(View v) {
                // Unlike the other edit screens, the text is not trimmed. Leading and trailing
                // spaces are kept, count toward the length limit and are sent as typed.
                String name = editText.getText().toString();
                if (StringValidator.isEmptyOrNull(name)) {
                    ToastUtil.showToastResource(AlertNickNameActivity.this, R.string.toast_input_nick_name_lenght);
                } else if(StringValidator.isEmptyOrNull(name.trim())){
                    ToastUtil.showToast(AlertNickNameActivity.this,"昵称不能全部输入为空格");
                }
                else if(name.length() > 7||name.length()<1){
                    ToastUtil.showToast(AlertNickNameActivity.this, getString(R.string.toast_input_nick_name_lenght));
                }else {
                    updateNickName(name);
                }
            }

        });
    }

    /**
     * Without network this shows a connection toast and sends nothing. nickName is final so
     * handleResponse can store exactly what was uploaded.
     */
    private void updateNickName(final String nickName) {
        if(NetworkUtils.isNetworkAvailable(AlertNickNameActivity.this)){
            // The login id in the path selects whose record the server updates.
            HttpUtils.post("/user/update/" + application.getLoginId())
                    .addParams("nickName", nickName)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String o, int i) {
                            handleResponse(o, i);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // Progress dialog appears before the request goes out and is closed in
                            // onAfter.
                            DialogUtils.showProgress(AlertNickNameActivity.this, true, "正在上传中...");
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // The exception message is logged before the generic failure toast, to
                            // help diagnose failed uploads.
                            Log.e("AlertNickName", "空格上传失败：" + e.getMessage());
                            ToastUtil.showToastResource(AlertNickNameActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissProgress();
                            super.onAfter(id);
                        }

                        public void handleResponse(String response, int i) {
                            BaseEntity entity = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
                            }.getType());
                            // A null entity is treated as a failed request: toast shown, nothing
                            // stored, screen stays open.
                            if (entity == null) {
                                ToastUtil.showToastResource(AlertNickNameActivity.this, R.string.default_toast_net_request_failed);
                                return;
                            }
                            // A null code simply falls to the else branch because the literal is
                            // on the left. Success stores the new name locally before closing, so
                            // later screens that read the application object see it.
                            if ("200".equals(entity.getCode())) {
                                application.setNickName(nickName);
                                finish();
                            } else { 
                                // The server's description is shown for any non-"200" code, and
                                // the user can edit and retry.
                                ToastUtil.showToast(AlertNickNameActivity.this, entity.getDescription());
                            }

                        }

                    });
        }else {
            ToastUtil.showToastResource(AlertNickNameActivity.this, R.string.connect_failuer_toast);
        }
    }

    @Override
    protected void initViews() {
        focusBgView = findViewById(R.id.view_username_focus_bg);
    }


    @Override
    protected void setListeners() {
        // editText comes from setupViews, which must have run first or this throws
        // NullPointerException.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusBgView.setSelected(hasFocus);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finish() {
        // Every close path, both back and successful save, goes through here, so the soft keyboard
        // is always dismissed before the activity ends.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.finish();
    }
}
