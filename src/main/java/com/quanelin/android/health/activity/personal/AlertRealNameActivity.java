/*
 * Lets the user edit their real name. The field is prefilled from the value cached in the
 * application. The save action in the action bar validates the text and posts it to the user
 * update endpoint for the logged-in id. On a "200" code the new name is written back into the
 * cache and the screen closes. BaseActivity's onCreate drives setup by calling getLayoutId,
 * setupViews, initViews and setListeners in that order, so each step can use fields assigned by
 * the earlier ones. The back action and a successful save both close through the finish override,
 * which hides the keyboard first.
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
 * 描述:更改真实姓名
 */
public class AlertRealNameActivity extends BaseActivity {

    private KYunHealthApplication app;
    private EditText nameInput;
    private View usernameFocusBg;

    @Override
    protected int getLayoutId() {
        // Set here rather than in setupViews because onCreate calls getLayoutId first, so app is
        // already assigned when setupViews reads the cached name.
        app = KYunHealthApplication.getInstance();
        return R.layout.activity_alert_real_name;
    }

    @Override
    protected void setupViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.setText(app.getShareRealName());
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("更改真实姓名");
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
                // The raw text is kept untrimmed: the length check below counts leading and
                // trailing spaces, and that untrimmed text is what gets sent and cached.
                String realName = nameInput.getText().toString();
                // The checks run in order and only the first failure is shown; an all-space entry
                // passes this check and is caught by the next one.
                if (StringValidator.isEmptyOrNull(realName)) {//为空
                    ToastUtil.showToastResource(AlertRealNameActivity.this,
                            R.string.toast_input_real_name_leanght);
                } else if (StringValidator.isEmptyOrNull(realName.trim())) {//全部输空格
                    ToastUtil.showToast(AlertRealNameActivity.this, "真实姓名不能全部输入为空格");
                } else if (!StringValidator.isLetterChineseOrSpace(realName.trim())) {
                    ToastUtil.showToast(AlertRealNameActivity.this, "真实姓名只能输入汉字或英文");
                } else if (realName.length() > 10 || realName.length() < 2) {//长度
                    ToastUtil.showToast(AlertRealNameActivity.this, getString(R.string.toast_input_real_name_leanght));
                } else {
                    saveRealName(realName);
                }

            }
        });
    }

    private void saveRealName(final String realName) {
        // Without a network no request is made and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The login id from the application becomes part of the path, and the name goes as a
            // form parameter.
            String url = "/user/update/" + app.getLoginId();
            HttpUtils.post(url).addParams("realName", realName).build().execute(
                    new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(AlertRealNameActivity.this,
                                    R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String entity, int id) {
                            // Like JsonEntityCallback.parseResponse, an empty or unparsable
                            // entity shows an error toast.
                            BaseEntity baseEntity = HttpUtils.parse(entity, new TypeToken<BaseEntity>() {
                            }.getType());
                            // A null parse result gets the same toast as a transport error.
                            if (baseEntity == null) {
                                ToastUtil.showToastResource(AlertRealNameActivity.this,
                                        R.string.default_toast_net_request_failed);
                                return;
                            }
                            // The constant comes first, so a null code falls into the else branch
                            // and shows the server's description.
                            if ("200".equals(baseEntity.getCode())) {
                                // The cache changes only after the server accepts, so a rejected
                                // or failed save leaves the previous name in place.
                                app.setShareRealName(realName);
                                AlertRealNameActivity.this.finish();
                            } else {
                                ToastUtil.showToast(AlertRealNameActivity.this, baseEntity.getDescription());
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // Shows a progress dialog before the request starts; onAfter dismisses
                            // it.
                            DialogUtils.showProgress(AlertRealNameActivity.this, true, "正在上传中...");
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
        // Assigned after setupViews but before setListeners, which is the first code that reads
        // it.
        usernameFocusBg = findViewById(R.id.view_username_focus_bg);
    }

    @Override
    protected void setListeners() {
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Marks the background view selected while the input has focus, so its drawable
                // state follows focus.
                usernameFocusBg.setSelected(hasFocus);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void finish() {
        // Hides the keyboard through the decor view's window token before the window goes away, so
        // it works whichever view holds focus.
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
