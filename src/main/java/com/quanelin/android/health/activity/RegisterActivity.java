package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.LoginDataEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 注册（extra isRegister=true）或忘记密码（false）：手机号收短信验证码，再设置密码。
 * 注册成功后带 registerToLogin（LoginDataEntity）与 username 返回登录页
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Used only when isRegister is true. The forgot-password flow posts to
     * ApiConfig.PATH_PASSWORD_NEW instead.
     */
    private static final String PATH_REGISTER = "/user/register";

    private ActionBar actionBar;
    private EditText mobileEdit;
    private EditText captchaEdit;
    private EditText passwordEdit;
    private Button captchaButton;
    private Button submitButton;
    /**
     * Read once in setupViews. It selects the title, the SMS flag, the submit path and the result
     * extras.
     */
    private boolean isRegister;
    /**
     * Kept so onDestroy can cancel it. It stays null until the first SMS send that returns code
     * "200".
     */
    private CountDownTimer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void setupViews() {
        // A missing extra defaults to true, so the page opens as registration.
        isRegister = getIntent().getBooleanExtra("isRegister", true);
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(isRegister ? R.string.register_title : R.string.register_forget_title);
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
        mobileEdit = (EditText) findViewById(R.id.et_register_mobile);
        captchaEdit = (EditText) findViewById(R.id.et_register_captcha);
        passwordEdit = (EditText) findViewById(R.id.et_register_password);
        captchaButton = (Button) findViewById(R.id.btn_register_captcha);
        submitButton = (Button) findViewById(R.id.btn_register_submit);
        // Relies on isRegister already having been set in setupViews.
        submitButton.setText(isRegister ? R.string.register_title : R.string.register_forget_submit);
    }

    @Override
    protected void setListeners() {
        captchaButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        // The mobile number is checked before either button is handled. It must be 11 digits
        // starting with 1, for example "12345678901", after trimming.
        String mobile = mobileEdit.getText().toString().trim();
        if (!mobile.matches("1\\d{10}")) {
            ToastUtil.showToastResource(this, R.string.register_mobile_wrong);
            return;
        }
        if (view.getId() == R.id.btn_register_captcha) {
            sendCaptcha(mobile);
        } else if (view.getId() == R.id.btn_register_submit) {
            String captcha = captchaEdit.getText().toString().trim();
            // The password is not trimmed, so leading and trailing spaces count toward the length
            // and are sent as typed.
            String password = passwordEdit.getText().toString();
            if (captcha.length() == 0) {
                ToastUtil.showToastResource(this, R.string.register_captcha_empty);
            } else if (password.length() < 6 || password.length() > 16) {
                ToastUtil.showToastResource(this, R.string.register_password_wrong);
            } else {
                submit(mobile, captcha, password);
            }
        }
    }

    /**
     * flag 0：注册（手机号须未注册）；1：找回密码
     */
    private void sendCaptcha(String mobile) {
        // Disabled before the request so repeated taps cannot send duplicate SMS. It is re-enabled
        // on error or a non-200 code. On success it stays disabled until the countdown finishes.
        captchaButton.setEnabled(false);
        HttpUtils.post(ApiConfig.PATH_SMS_SEND).addParams("mobile", mobile)
                .addParams("flag", isRegister ? "0" : "1").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                captchaButton.setEnabled(true);
                ToastUtil.showToastResource(RegisterActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<Object> entity = HttpUtils.parse(response, new TypeToken<BaseEntity<Object>>() {
                }.getType());
                if (entity != null && "200".equals(entity.getCode())) {
                    startCountDown();
                } else {
                    captchaButton.setEnabled(true);
                    ToastUtil.showToast(RegisterActivity.this, entity == null ? "" : entity.getDescription());
                }
            }
        });
    }

    private void startCountDown() {
        // Runs 60 s with a tick every second. The label shows whole seconds left, e.g. 59500 ms
        // shows 59.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                captchaButton.setText(getString(R.string.register_captcha_wait, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                captchaButton.setText(R.string.register_captcha_get);
                captchaButton.setEnabled(true);
            }
        }.start();
    }

    private void submit(final String mobile, String captcha, String password) {
        // Disabled to block a double submit. Every response or error re-enables it.
        submitButton.setEnabled(false);
        HttpUtils.post(isRegister ? PATH_REGISTER : ApiConfig.PATH_PASSWORD_NEW).addParams("mobile", mobile)
                .addParams("captcha", captcha).addParams("password", password).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                submitButton.setEnabled(true);
                ToastUtil.showToastResource(RegisterActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                submitButton.setEnabled(true);
                BaseEntity<LoginDataEntity> entity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity<LoginDataEntity>>() {
                        }.getType());
                if (entity == null || !"200".equals(entity.getCode())) {
                    ToastUtil.showToast(RegisterActivity.this, entity == null ? "" : entity.getDescription());
                    return;
                }
                Intent data = new Intent();
                // The mobile number goes back as username in both modes.
                data.putExtra("username", mobile);
                if (isRegister) {
                    // 注册成功直接登录
                    data.putExtra("registerToLogin", entity.getDetail());
                } else {
                    ToastUtil.showToastResource(RegisterActivity.this, R.string.register_password_reset);
                }
                // Reached only on code "200". Any failure leaves the page open for another try.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so the timer does not keep updating the button after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
