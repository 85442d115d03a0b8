/*
 * Lets the user edit the stored identity card number and upload it. setupViews shows the current
 * number from the application object. The save icon trims the input, checks it with
 * StringValidator.isIdCardNumber and hands a passing value to updateIdNumber. That method posts an
 * "identityCard" parameter for the logged-in user. On a "200" code it writes the number back to
 * the application object and closes, with finish also hiding the keyboard.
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

public class AlertIDNumActivity extends BaseActivity {
    /**
     * View that is marked selected while the number field has focus; found in initViews.
     */
    private View focusBgView;
    private KYunHealthApplication application;
    private EditText editText;

    @Override
    protected int getLayoutId() {
        // setupViews and updateIdNumber read this field, so they rely on getLayoutId having been
        // called earlier.
        application = KYunHealthApplication.getInstance();
        return R.layout.activity_alert_id_num;
    }

    @Override
    protected void setupViews() {
        editText = (EditText) findViewById(R.id.et_name);
        editText.setText(application.getShareIdentityCard());
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("更改身份证号");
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
                // The trimmed text is what gets validated and uploaded, so surrounding spaces
                // never reach the server.
                String name = editText.getText().toString().trim();
                // Empty input and input failing the format check show the same toast; only a value
                // passing isIdCardNumber triggers a request.
                if (StringValidator.isEmptyOrNull(name)) {
                    ToastUtil.showToast(AlertIDNumActivity.this, "请输入有效身份证号");
                } else if (StringValidator.isIdCardNumber(name)) {
                    updateIdNumber(name);
                } else {
                    ToastUtil.showToast(AlertIDNumActivity.this, "请输入有效身份证号");
                }
            }

        });
    }

    /**
     * Requires network access; otherwise a connection toast is shown and no request is built.
     * idNumber is final so the callback can save the exact submitted value.
     */
    private void updateIdNumber(final String idNumber) {
        if(NetworkUtils.isNetworkAvailable(AlertIDNumActivity.this)){
            HttpUtils.post("/user/update/" + application.getLoginId())
                    .addParams("identityCard", idNumber)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String o, int i) {
                            handleResponse(o, i);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // Shows the upload progress dialog just before the request is sent;
                            // onAfter dismisses it.
                            DialogUtils.showProgress(AlertIDNumActivity.this, true, "正在上传中...");
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // Only a toast is shown here; the stored number is untouched and the
                            // screen stays open.
                            ToastUtil.showToastResource(AlertIDNumActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onAfter(int id) {
                            DialogUtils.dismissProgress();
                            super.onAfter(id);
                        }

                        public void handleResponse(String response, int i) {
                            // The response body is parsed as a BaseEntity, which carries a code
                            // and a description.
                            BaseEntity entity = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
                            }.getType());
                            // A null entity is reported with the generic request-failed toast.
                            if (entity == null) {
                                ToastUtil.showToastResource(AlertIDNumActivity.this, R.string.default_toast_net_request_failed);
                                return;
                            }
                            // Comparing the string "200" first avoids a NullPointerException when
                            // the code is absent. Success updates the cached number before
                            // closing, so the next screen reads the new value.
                            if ("200".equals(entity.getCode())) {
                                application.setShareIdentityCard(idNumber);
                                finish();
                            } else {
                                // Failure codes surface the server's own description to the user.
                                ToastUtil.showToast(AlertIDNumActivity.this, entity.getDescription());
                            }

                        }

                    });
        }else {
            ToastUtil.showToastResource(AlertIDNumActivity.this, R.string.connect_failuer_toast);
        }
    }

    @Override
    protected void initViews() {
        focusBgView = findViewById(R.id.view_username_focus_bg);
    }


    @Override
    protected void setListeners() {
        // Depends on editText set in setupViews; the listener keeps focusBgView's selected state
        // equal to the field's focus.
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
        // Uses the decor view's window token so the keyboard is hidden whichever view holds focus,
        // before the activity closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.finish();
    }

}
