/*
 * Lets the user edit the stored email address and save it to the server. setupViews fills the
 * field from the application object's stored email and wires the action bar: back closes the
 * screen, and the save icon validates the trimmed text and passes a valid address to updateEmail.
 * updateEmail posts the new email to the user-update endpoint for the logged-in id. Only on a
 * "200" code does it copy the value into the application object and close the screen. finish is
 * overridden so every exit path also hides the soft keyboard.
 */
package com.quanelin.android.health.activity.personal;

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

public class AlertEmailActivity extends BaseActivity {

    /**
     * Background view whose selected state follows the edit field's focus; it is found in
     * initViews and toggled by the listener added in setListeners.
     */
    private View focusBgView;
    private KYunHealthApplication application;
    private EditText editText;

    @Override
    protected int getLayoutId() {
        // The application object is captured here, so setupViews and updateEmail depend on
        // getLayoutId having run first.
        application = KYunHealthApplication.getInstance();
        return R.layout.activity_alert_email;
    }

    @Override
    protected void setupViews() {
        editText = (EditText) findViewById(R.id.et_name);
        editText.setText(application.getShareEmail());
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("更改邮箱");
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
                String name = editText.getText().toString().trim();
                if (StringValidator.isEmptyOrNull(name)) {
                    ToastUtil.showToast(AlertEmailActivity.this, "请输入邮箱");

                } else if (StringValidator.isEmailAddress(name)) {
                    updateEmail(name);
                } else {
                    ToastUtil.showToast(AlertEmailActivity.this, "请输入正确的邮箱格式");
                }
            }

        });
    }

    /**
     * With no network this only shows a toast and sends no request. The parameter is final so the
     * callback stores exactly the value that was sent.
     */
    private void updateEmail(final String email) {

        if (NetworkUtils.isNetworkAvailable(AlertEmailActivity.this)) {
            // The login id is appended to the path, so the request targets the current user's
            // record.
            HttpUtils.post("/user/update/" + this.application.getLoginId())
                    .addParams("email", email)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String o, int i) {
                            // Parsing and the result-code check are kept in handleResponse.
                            handleResponse(o, i);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            DialogUtils.showProgress(AlertEmailActivity.this, true, "正在上传中...");
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            ToastUtil.showToastResource(AlertEmailActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onAfter(int id) {
                            // Closing the progress dialog in onAfter, not in onResponse or
                            // onError, keeps the dismiss in one place for both outcomes.
                            DialogUtils.dismissProgress();
                            super.onAfter(id);
                        }

                        public void handleResponse(String response, int i) {
                            BaseEntity entity = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
                            }.getType());
                            // A null entity gets the same failure toast as onError, and nothing is
                            // stored.
                            if (entity == null) {
                                ToastUtil.showToastResource(AlertEmailActivity.this, R.string.default_toast_net_request_failed);
                                return;
                            }
                            // The literal comes first in the comparison, so a null code falls to
                            // the else branch instead of throwing. The local copy is only updated
                            // on success, keeping the application object in step with the server.
                            if ("200".equals(entity.getCode())) {
                                application.setShareEmail(email);
                                finish();
                            } else {
                                // Any other code shows the server's description and leaves the
                                // screen open so the user can edit and retry.
                                ToastUtil.showToast(AlertEmailActivity.this, entity.getDescription());
                            }

                        }

                    });
        } else {
            ToastUtil.showToastResource(AlertEmailActivity.this, R.string.connect_failuer_toast);
        }
    }

    @Override
    protected void initViews() {
        focusBgView = findViewById(R.id.view_username_focus_bg);
    }


    @Override
    protected void setListeners() {
        // editText must already be assigned by setupViews, otherwise this throws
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
        // Both the back action and the success path call finish, so the keyboard is hidden on
        // either exit.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.finish();
    }
}
