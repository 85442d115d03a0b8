/*
 * Binds a mobile number, or replaces the current one, through an SMS captcha. sendCaptcha
 * validates the number, locks the number field and captcha button, and posts to /sms/send; a code
 * 200 starts a 60-second countdown on the button, and any other outcome unlocks the inputs at
 * once. The bind button checks both fields and posts login id, number and captcha to
 * /user/changeMobile; on code 200 the number is saved into the shared application object and the
 * screen finishes. countDown, countDownRunnable and handler are the state shared between the
 * captcha callback and the timer ticks.
 */
package com.quanelin.android.health.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebViewActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.GetCaptchaEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Describe:修改手机号
 */
public class AlertPhoneNumActivity extends BaseActivity {
    /**
     * Parameter name used for the number in both the captcha request and the change request.
     */
    private static final String KEY_MOBILE = "mobile";
    private EditText phoneEdit;
    private KYunHealthApplication app;
    private EditText captchaEdit;// 验证码
    private Button getCaptchaButton;// 获取验证码按钮
    private Button bindButton;//完成
    private Button noCaptchaButton;//收不到验证码
    /**
     * Sent with the value 0 in the captcha request.
     */
    private static final String KEY_FLAG = "flag";
    private Runnable countDownRunnable;
    /**
     * Seconds left on the captcha button; decremented once per tick and reset to 60 when the
     * countdown ends, so the next request starts from 60 again.
     */
    private int countDown = 60;
    /**
     * Created as a field on the main thread, so the ticks it posts run there and can update the
     * button directly.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        // app is assigned here because setupViews reads app.getShareMobile() for the title and
        // both request callbacks use it, so it must be set before they run.
        app = KYunHealthApplication.getInstance();
        return R.layout.activity_alert_phone_num;
    }

    @Override
    protected void setupViews() {
        phoneEdit = (EditText) findViewById(R.id.et_name);
        ActionBar uiActionBar = (ActionBar) findViewById(R.id.actionbar);
        // The title depends on the cached number: the bind title when none is stored, the change
        // title otherwise.
        if (TextUtils.isEmpty(app.getShareMobile())) {
            uiActionBar.setTitle("绑定手机号");
        } else {
            uiActionBar.setTitle("修改手机号");
        }
        uiActionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });
    }

    private void bindPhone(final String mobile, String captcha) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Sends the login id, the trimmed number and the captcha; the server checks the
            // captcha against the one sent by /sms/send.
            HttpUtils.post("/user/changeMobile")
                    .addParams("userId", app.getLoginId())
                    .addParams(KEY_MOBILE, mobile)
                    .addParams("captcha", captcha)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(AlertPhoneNumActivity.this, R.string.default_toast_net_request_failed);
                        }

                        /**
                         * 修改手机号回调
                         */
                        public void handleResponse(String response, int id) {
                            Logger.d("response:" + response, new Object[0]);
                            BaseEntity baseEntity;
                            try {
                                // Parsed as a raw BaseEntity because only code and description are
                                // read; malformed JSON shows the generic request-failed toast and
                                // stops.
                                baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity>() {
                                }.getType());
                            } catch (JsonParseException e) {
                                ToastUtil.showToastResource(AlertPhoneNumActivity.this, R.string.default_toast_net_request_failed);
                                return;
                            }
                            if ("200".equals(baseEntity.getCode())) {
                                Toast.makeText(app, "绑定成功", Toast.LENGTH_SHORT).show();
                                // The number is written to app before finish, so
                                // AlertPersonalInfoActivity shows it when its onResume calls
                                // refreshUserInfo.
                                app.setShareMobile(mobile);
                                finish();
                            } else {
                                ToastUtil.showToast(AlertPhoneNumActivity.this, baseEntity.getDescription());
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // The progress dialog covers the request and is closed in onAfter.
                            DialogUtils.showProgress(AlertPhoneNumActivity.this, true, "正在绑定中...");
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
    public void finish() {
        //关闭软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Hides the keyboard using the decor view's window token before closing, which covers
            // both the back action and the finish after a successful bind.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        super.finish();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        // phoneEdit is looked up in setupViews instead; the four views found here are the ones
        // setListeners wires up.
        captchaEdit = (EditText) findViewById(R.id.edt_input_captcha);
        getCaptchaButton = (Button) findViewById(R.id.btn_get_captcha);
        bindButton = (Button) findViewById(R.id.btn_bind_complete);
        noCaptchaButton = (Button) findViewById(R.id.btn_cannot_get_captcha);
    }

    @Override
    protected void setListeners() {
        getCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCaptcha();
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed and checked in order: empty number, empty captcha, then
                // format. A blank number with a filled captcha only reports the missing number; a
                // filled but malformed number reaches the last toast.
                String mobile = phoneEdit.getText().toString().trim();
                String captcha = captchaEdit.getText().toString().trim();
                if (StringValidator.isEmptyOrNull(mobile)) {
                    ToastUtil.showToast(AlertPhoneNumActivity.this, "请输入手机号");
                } else if (StringValidator.isEmptyOrNull(captcha)) {
                    Toast.makeText(app, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (StringValidator.isMobileNumber(mobile)) {
                    bindPhone(mobile, captcha);
                } else {
                    ToastUtil.showToast(AlertPhoneNumActivity.this, "请输入有效的手机号");
                }
            }
        });
        noCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebViewActivity with a help page URL and a custom title, both passed in
                // the extras bundle.
                Bundle bundle = new Bundle();
                bundle.putString("url","http://www.health-portal.example/pages/html/knowledge/other/07005.html");
                bundle.putString("useSelfTitle", "无法收到验证码");
                Intent intent = new Intent();
                intent.setClass(AlertPhoneNumActivity.this, WebViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void sendCaptcha() {
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.ky_health_shake);
        // The length check uses the untrimmed text while the request sends the trimmed value;
        // eleven digits followed by a space give length 12 and are rejected with the shake.
        String phone = phoneEdit.getText().toString();
        if (phone == null || phone.length() != 11) {
            phoneEdit.startAnimation(shake);
            phoneEdit.requestFocus();
            ToastUtil.showToastResource(this, R.string.ky_str_login_name_edit_hint);
        } else if (!StringValidator.isMobileNumber(phone)) {
            phoneEdit.startAnimation(shake);
            phoneEdit.requestFocus();
            ToastUtil.showToastResource(this, R.string.ky_toast_mobile_addres_error);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            // The phone field and the captcha button are locked before the request. A failed
            // request or the end of startCountDown unlocks them again.
            phoneEdit.setFocusable(false);
            getCaptchaButton.setClickable(false);
            // Focus moves to the captcha field so that the code can be typed as soon as it
            // arrives.
            captchaEdit.requestFocus();
            HttpUtils.post("/sms/send")
                    .addParams(KEY_MOBILE, phoneEdit.getText().toString().trim())
                    .addParams(KEY_FLAG, "0")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            ToastUtil.showToastResource(AlertPhoneNumActivity.this, R.string.ky_toast_net_failed_again);
                            // A network failure unlocks the inputs right away, so the user can ask
                            // for a new code without waiting.
                            unlockCaptchaInput();
                        }

                        /**
                         * 获取验证码的回调
                         */
                        public void handleResponse(String response, int id) {
                            BaseEntity<GetCaptchaEntity> baseEntity;
                            try {
                                baseEntity = new Gson()
                                        .fromJson(response, new TypeToken<BaseEntity<GetCaptchaEntity>>() {
                                        }.getType());
                            } catch (JsonParseException e) {
                                // A parse failure is folded into the null case, so both end in the
                                // same server-error toast and unlock.
                                baseEntity = null;
                            }
                            if (baseEntity == null) {
                                ToastUtil.showToastResource(AlertPhoneNumActivity.this, R.string.default_toast_server_back_error);
                                unlockCaptchaInput();
                            } else if ("200".equals(baseEntity.getCode())) {
                                // Only a code 200 keeps the inputs locked, and they stay locked
                                // until the countdown reaches 0.
                                startCountDown();
                            } else {
                                showTipDialog(baseEntity.getDescription());
                                unlockCaptchaInput();
                            }
                        }
                    });
        } else {
            ToastUtil.showToastResource(this, R.string.ky_str_login_login_open_net);
        }
    }

    private void showTipDialog(String content) {
        // A one-button dialog showing the server's description; confirming only dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(AlertPhoneNumActivity.this);
        dialog.setTitleText("温馨提示");
        dialog.setMessage(content);
        dialog.setConfirmText("知道了");
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog clickedDialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void unlockCaptchaInput() {
        // setFocusableInTouchMode(true) also makes the view focusable again, which undoes the
        // setFocusable(false) from sendCaptcha.
        phoneEdit.setFocusableInTouchMode(true);
        getCaptchaButton.setClickable(true);
    }

    /**
     * 60s倒计时
     */
    private void startCountDown() {
        // Each tick runs one second after the previous one. The first tick takes countDown from 60
        // to 59 and shows 59 with the seconds suffix, and so on. The sixtieth tick brings it to 0,
        // which restores the button text, unlocks the inputs and resets countDown to 60.
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                countDown--;
                if (countDown == -1) {
                    handler.removeCallbacks(countDownRunnable);

                } else if (countDown <= 0) {
                    handler.removeCallbacks(countDownRunnable);
                    getCaptchaButton.setText(R.string.ky_str_btn_register_agin_get_captcha);
                    unlockCaptchaInput();
                    countDown = 60;
                } else {
                    getCaptchaButton.setText(countDown + "秒");
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick is delayed by one second, so the button's first countdown text is 59 and
        // 60 is never displayed.
        handler.postDelayed(countDownRunnable, 1000);
    }

    @Override
    public void onClick(View v) {

    }
}
