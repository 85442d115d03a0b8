/*
 * Lets the user edit their social security number using the same flow as the real-name screen. The
 * field is prefilled from the application cache. The save action trims the input, rejects it only
 * when empty, and posts it to the update endpoint for the logged-in id. On a "200" code the
 * trimmed number is written back into the cache and the screen closes; any other code shows the
 * server's description. Setup order comes from BaseActivity's onCreate, and both the back action
 * and a successful save close through finish, which hides the keyboard.
 */
package com.quanelin.android.health.activity.personal;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 描述:更改社保号
 */
public class AlertSecurityNumActivity extends BaseActivity {
    private KYunHealthApplication app;
    private EditText nameInput;
    private View usernameFocusBg;

    @Override
    protected int getLayoutId() {
        // Set here because onCreate calls getLayoutId before setupViews, which reads the cached
        // number through app.
        app = KYunHealthApplication.getInstance();
        return R.layout.activity_alert_secrity_num;
    }

    @Override
    protected void setupViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.setText(app.getShareSecurityId());
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("更改社保号");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.personal_info_ok_save_selector;
            }

            @Override
            public void onAction(View view) {
                // Trimmed before any check, so an all-space entry counts as empty and outer spaces
                // are never sent; no format or length rule is applied.
                String securityNum = nameInput.getText().toString().trim();
                if (StringValidator.isEmptyOrNull(securityNum)) {
                    ToastUtil.showToast(AlertSecurityNumActivity.this, "请输入社保号");
                } else {
                    saveSecurityNum(securityNum);
                }
            }
        });
    }

    private void saveSecurityNum(final String securityNum) {
        // Without a network no request is made and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = "/user/update/" + app.getLoginId();
            // The number goes as the securityID form parameter to the same user update path the
            // real-name screen uses.
            HttpUtils.post(url).addParams("securityID", securityNum).build().execute(
                    new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(AlertSecurityNumActivity.this,
                                    R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String entity, int id) {
                            // An empty or malformed body is treated like a failed request.
                            BaseEntity baseEntity = HttpUtils.parse(entity, new TypeToken<BaseEntity>() {
                            }.getType());
                            // A null parse result gets the same toast as a transport error.
                            if (baseEntity == null) {
                                ToastUtil.showToastResource(AlertSecurityNumActivity.this,
                                        R.string.default_toast_net_request_failed);
                                return;
                            }
                            // The constant comes first, so a null code reaches the else branch and
                            // shows the server's description.
                            if ("200".equals(baseEntity.getCode())) {
                                // The cache is updated only on success, and it stores the same
                                // trimmed value that was sent.
                                app.setShareSecurityId(securityNum);
                                AlertSecurityNumActivity.this.finish();
                            } else {
                                ToastUtil.showToast(AlertSecurityNumActivity.this, baseEntity.getDescription());
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // Shows a progress dialog before the request starts; onAfter dismisses
                            // it.
                            DialogUtils.showProgress(AlertSecurityNumActivity.this, true, "正在上传中...");
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissProgress();
                            super.onAfter(id);
                        }
                    });
        } else {
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
        }
    }

    @Override
    protected void initViews() {
        // Assigned before setListeners, which is the first code that reads it.
        usernameFocusBg = findViewById(R.id.view_username_focus_bg);
    }

    @Override
    protected void setListeners() {
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The background view's selected state follows the input's focus.
                usernameFocusBg.setSelected(hasFocus);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void finish() {
        // Hides the keyboard using the decor view's window token before closing, whichever view
        // holds focus.
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {

    }
}
