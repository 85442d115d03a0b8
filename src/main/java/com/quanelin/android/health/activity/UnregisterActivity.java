/*
 * Closes the user's account after checking an SMS code. The get-code button checks that the number
 * has 11 characters and that the network is up. It then posts the number to /sms/send and locks
 * the number field and the button until the reply arrives. On a "200" code it starts a 60-second
 * countdown on the button. The complete button posts the number and code to /user/cancle. On "200"
 * it logs out, stops push, the BLE data service and the step service, wipes local tables,
 * preferences and the session, then opens LoginActivity and finishes. ButterKnife fills the view
 * fields in setupViews, and initViews prepares the database helper and the shake animation.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.GetCaptchaEntity;
import com.quanelin.android.health.mimc.user.UserManager;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.SessionManager;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.calrovia.ble.LsBleManager;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 注销页面
 **/
public class UnregisterActivity extends BaseActivity {

    @BindView(R.id.actionbar)
    ActionBar actionBar;
    @BindView(R.id.edt_unregister_input_username)
    EditText edt_Username;
    @BindView(R.id.imgBtn_unregister_username_delete)
    ImageButton imgBtn_UsernameDelete;
    @BindView(R.id.btn_unregister_get_captcha)
    Button btn_GetCaptcha;
    @BindView(R.id.edt_unregister_input_captcha)
    EditText edt_InputCaptcha;
    @BindView(R.id.imgBtn_unregister_captcha_delete)
    ImageButton imgBtn_CaptchaDelete;

    /**
     * Set in initViews; clearLocalData swaps it for a fresh instance if the held one reports
     * closed.
     */
    private DataBaseManager dbManager;
    private Animation shakeAnimation;// 抖动动画
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * the countdown ticks run on the UI thread and may update the button directly.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds left on the get-code button; it is set back to 60 when a countdown runs out, so the
     * next countdown starts full again.
     */
    private int countdownSeconds = 60;
    /**
     * Holds the Runnable of the most recent countdown, the one the tick passes to removeCallbacks.
     */
    private Runnable countdownRunnable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unregister;
    }

    @Override
    protected void setupViews() {
        // Must run before actionBar is touched: binding fills every @BindView field and wires
        // onViewClicked, and until then those fields are null.
        ButterKnife.bind(this);
        actionBar.setTitle("注销账号");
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
        dbManager = DataBaseManager.getInstance();
        // The same Animation is reused for both fields whenever input is refused.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_health_shake);
    }

    @Override
    protected void setListeners() {
        // Each delete button is visible only while its field has focus and holds text. The text
        // watcher covers typing and the focus listener covers focus moves, so both are needed to
        // keep the rule true.
        edt_Username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgBtn_UsernameDelete
                        .setVisibility(edt_Username.isFocused() && s.length() > 0 ? View.VISIBLE
                                : View.INVISIBLE);
            }
        });

        edt_Username
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        imgBtn_UsernameDelete
                                .setVisibility(edt_Username.getText().length() > 0 && hasFocus ? View.VISIBLE
                                        : View.INVISIBLE);
                    }
                });

        edt_InputCaptcha.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgBtn_CaptchaDelete
                        .setVisibility(edt_InputCaptcha.isFocused()
                                && s.length() > 0 ? View.VISIBLE
                                : View.INVISIBLE);
            }
        });
        edt_InputCaptcha
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        imgBtn_CaptchaDelete
                                .setVisibility(edt_InputCaptcha.getText()
                                        .length() > 0 && hasFocus ? View.VISIBLE
                                        : View.INVISIBLE);
                    }
                });


    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {

    }


    @OnClick({R.id.imgBtn_unregister_username_delete, R.id.btn_unregister_get_captcha, R.id.imgBtn_unregister_captcha_delete, R.id.btn_unregister_complete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgBtn_unregister_username_delete://删除手机号码
                edt_Username.setText("");
                break;
            case R.id.btn_unregister_get_captcha://获取验证码

                // The raw text is checked here, untrimmed, so spaces count toward the 11
                // characters.
                String username = edt_Username.getText().toString();

                // Only the length is tested: any 11 characters pass and anything else shakes the
                // field and stops here.
                if (TextUtils.isEmpty(username) || username.length() != 11) {
                    edt_Username.startAnimation(shakeAnimation);
                    edt_Username.requestFocus();
                    ToastUtil.showToastResource(UnregisterActivity.this, R.string.ky_toast_mobile_addres_error);
                    return;
                }

                // Checked after the number, so a bad number is reported even when offline.
                if (!NetworkUtils.isNetworkAvailable(UnregisterActivity.this)) { // 没有网络
                    ToastUtil.showToastResource(UnregisterActivity.this, R.string.ky_str_login_login_open_net);
                    return;
                }

                // Both callbacks below dismiss this dialog before anything else.
                DialogUtils.showProgress(UnregisterActivity.this, true, "正在获取验证码...");

                // Locks the number and the button while the code is requested so the number cannot
                // change under a running request. Both are restored when the request fails or the
                // server refuses.
                edt_Username.setFocusable(false);
                btn_GetCaptcha.setClickable(false);
                // Focus moves to the code field, since the number field can no longer take focus.
                edt_InputCaptcha.requestFocus();
                HttpUtils.post("/sms/send")
                        .addParams("mobile", username).addParams("flag", "3")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogUtils.dismissProgress();
                                // setFocusableInTouchMode(true) also makes the view focusable
                                // again, which undoes the setFocusable(false) above.
                                edt_Username.setFocusableInTouchMode(true);
                                btn_GetCaptcha.setClickable(true);
                                e.printStackTrace();
                                ToastUtil.showToastResource(UnregisterActivity.this, R.string.ky_toast_net_failed_again);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogUtils.dismissProgress();
                                // Gson returns null for an empty response body, and a body that is
                                // not JSON is taken as null too, which is why resp is checked next.
                                BaseEntity resp;
                                try {
                                    resp = (BaseEntity) new Gson().fromJson(response, new TypeToken<BaseEntity<GetCaptchaEntity>>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    resp = null;
                                }
                                if (resp == null) {
                                    ToastUtil.showToastResource(UnregisterActivity.this,
                                            R.string.default_toast_server_back_error);
                                    edt_Username.setFocusableInTouchMode(true);
                                    btn_GetCaptcha.setClickable(true);
                                    return;
                                }
                                // The code is compared as a string; any other code, or a null one,
                                // counts as a refusal, and the server's description is shown.
                                if ("200".equals(resp.getCode())) {
                                    ToastUtil.showToast(UnregisterActivity.this,
                                            "验证码发送成功");
                                    // On success the button stays unclickable; startCountdown
                                    // makes it clickable again when the countdown ends.
                                    startCountdown();
                                } else {
                                    ToastUtil.showToast(UnregisterActivity.this, resp.getDescription());
                                    edt_Username.setFocusableInTouchMode(true);
                                    btn_GetCaptcha.setClickable(true);
                                }
                            }
                        });

                break;
            case R.id.imgBtn_unregister_captcha_delete://删除验证码
                edt_InputCaptcha.setText("");
                break;
            case R.id.btn_unregister_complete://立即完成
                // Unlike the get-code path, this number is trimmed before the 11-character check.
                final String mobile = edt_Username.getText().toString()
                        .trim();
                if (mobile.length() != 11) {
                    edt_Username.startAnimation(shakeAnimation);
                    edt_Username.requestFocus();
                    ToastUtil.showToastResource(UnregisterActivity.this, R.string.ky_toast_mobile_addres_error);
                    break;
                }
                final String captcha = edt_InputCaptcha.getText().toString()
                        .trim();
                // Only emptiness is checked; the server judges whether the code is right.
                if (captcha.length() == 0) {
                    edt_InputCaptcha.startAnimation(shakeAnimation);
                    edt_InputCaptcha.requestFocus();
                    ToastUtil.showToastResource(UnregisterActivity.this, R.string.register_please_input_captcha);
                    break;
                }

                if (!NetworkUtils.isNetworkAvailable(UnregisterActivity.this)) { // 没有网络
                    ToastUtil.showToastResource(UnregisterActivity.this, R.string.ky_str_login_login_open_net);
                    // This return has the same effect as break, since nothing follows the switch.
                    return;
                }

                DialogUtils.showProgress(UnregisterActivity.this, true, "正在注销...");

                // Unlike the get-code request, this one does not lock the fields, so the user can
                // still edit them while it runs.
                HttpUtils.post("/user/cancle")
                        .addParams("mobile", mobile)
                        .addParams("captcha", captcha)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogUtils.dismissProgress();
                                e.printStackTrace();
                                ToastUtil.showToastResource(UnregisterActivity.this, R.string.ky_toast_net_failed_again);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DebugLog.logDebug("注销账号:" + response);
                                DialogUtils.dismissProgress();
                                BaseEntity resp;
                                try {
                                    // Parsed as a raw BaseEntity; only the code and description
                                    // are read.
                                    resp = new Gson().fromJson(response, new TypeToken<BaseEntity>() {
                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    resp = null;
                                }

                                if (resp == null) {
                                    ToastUtil.showToastResource(UnregisterActivity.this,
                                            R.string.default_toast_server_back_error);
                                    return;
                                }

                                // Cleanup runs in this order: clear the fields, log out of
                                // UserManager, stop push, delete the account row, empty the
                                // tables, clear preferences, stop the BLE and step services, clear
                                // the session, then open login. An exception in any step outside
                                // the try around clearLocalData stops the steps after it.
                                if ("200".equals(resp.getCode())) {
                                    edt_InputCaptcha.setText("");
                                    edt_Username.setText("");
                                    ToastUtil.showToast(UnregisterActivity.this, "账号已注销!");

                                    // A failed logout is only logged, and the rest of the cleanup
                                    // still runs.
                                    if (UserManager.getInstance().getUser() != null) {
                                        if (!UserManager.getInstance().getUser().logout()){
                                            DebugLog.logInfo("小米即时通讯退出失败");
                                        }
                                    }
                                    // 停止极光推送服务
                                    JPushInterface.stopPush(UnregisterActivity.this.getApplicationContext());
                                    // Reads the login id before SessionManager is cleared further
                                    // down, and removes that account's row.
                                    dbManager.DelAccountDataItem(KYunHealthApplication.getInstance().getLoginId());
                                    // Wrapped so that a failure while emptying tables does not
                                    // skip the preference, service and session cleanup that
                                    // follows.
                                    try {
                                        clearLocalData();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    KYunHealthApplication.getInstance().clearPlanPreferences();
                                    KYunHealthApplication.getInstance().clearLogPreferences();
                                    LsBleManager.getInstance().stopDataReceiveService();
                                    NumberUtils.clear(UnregisterActivity.this);
                                    stopService(new Intent(getApplicationContext(), StepService.class));
                                    Intent intent = new Intent();
                                    // getApplicationContext() is used for the Intent, and this
                                    // activity then finishes, so the login screen replaces it.
                                    intent.setClass(getApplicationContext(), LoginActivity.class);
                                    SessionManager.getInstance().clear();
                                    startActivity(intent);
                                    finish();
                                } else {
                                    ToastUtil.showToast(UnregisterActivity.this, resp.getDescription());
                                }

                            }

                        });

                break;
            default:
                break;
        }
    }


    /**
     * Counts down on the get-code button once a code is sent. Trace: the first tick comes one
     * second after the call and shows "59秒". Each tick takes one off and reposts itself one second
     * later. The tick that takes 1 to 0 restores the button text, makes it clickable and resets
     * the count to 60, so the button is locked for about 60 seconds.
     */
    private void startCountdown(){
        // Each call builds a new Runnable and stores it in the field before the first post.
        countdownRunnable=new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                // At -1 the tick only stops posting and leaves the button as it is.
                if(countdownSeconds==-1){
                    handler.removeCallbacks(countdownRunnable);
                }else if(countdownSeconds<=0){
                    handler.removeCallbacks(countdownRunnable);
                    btn_GetCaptcha.setText(R.string.ky_str_btn_register_agin_get_captcha);
                    btn_GetCaptcha.setClickable(true);
                    countdownSeconds=60;
                }else{
                    btn_GetCaptcha.setText(countdownSeconds + "秒");
                    // Posting this same Runnable again is what keeps the countdown going; no other
                    // code schedules the later ticks.
                    handler.postDelayed(this,1000);
                }
            }

        };
        // The button text does not change until this first tick, one second after the code was
        // sent.
        handler.postDelayed(countdownRunnable, 1000);

    }


    /**
     * Empties four local tables by name; it is called only from the account-closed path, inside a
     * try.
     */
    private void clearLocalData() {
        // Fetches the helper again if the held one was closed, so the deletes do not run on a
        // closed database.
        if (dbManager.isClosed()) {
            dbManager = DataBaseManager.getInstance();
        }
        dbManager.DelTableAllData("FITBAND_TABLE");
        dbManager.DelTableAllData("SPLASH_IMAGE_TABLE");
        dbManager.DelTableAllData("STEP_TABLE");
        dbManager.DelTableAllData("NOTIMESSAGE_TABLE");
    }

}
