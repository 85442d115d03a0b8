/*
 * Changes the logged-in user's password: the old, new and confirm fields are checked locally, then
 * posted to /user/password/change/ followed by the login id, and on success the token from the
 * response is saved both in the application's login state and in the local account table.
 * setupViews caches the application and the database manager, initViews binds the views, and
 * setListeners wires the clicks. For each field a text watcher and a focus listener together keep
 * its clear button visible only while the field is focused and non-empty, and mark its background
 * view selected while focused. A separate button opens RegisterActivity with isRegister set to
 * false.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.database.SQLException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.SimpleBaseEntity;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 功能：修改密码界面
 **/
public class FindPasswordActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button completeButton;
    private Button forgetPwdButton;
    private ImageButton clearOldPwdButton;
    /**
     * Background views whose selected state follows the focus of the matching password field.
     */
    private View oldPwdFocusBg;
    private View newPwdFocusBg;
    private View confirmPwdFocusBg;
    private ImageButton newClearButton;
    private ImageButton confirmClearButton;
    private KYunHealthApplication application;
    private DataBaseManager dbManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("修改密码");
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
        application = KYunHealthApplication.getInstance();
        // Kept for the success path, which writes the account row with the new token.
        dbManager = DataBaseManager.getInstance();
    }

    @Override
    protected void initViews() {
        oldPwdEdit = (EditText) findViewById(R.id.edt_find_password_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.edt_find_password_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edt_find_password_new_pwd_confirm);
        completeButton = (Button) findViewById(R.id.btn_find_password_complete);
        oldPwdFocusBg = findViewById(R.id.view_old_pwd_focus_bg);
        newPwdFocusBg = findViewById(R.id.view_new_pwd_focus_bg);
        confirmPwdFocusBg = findViewById(R.id.view_new_pwd_confirm_focus_bg);
        forgetPwdButton = (Button) findViewById(R.id.btn_find_password_forget_pwd);
        clearOldPwdButton = (ImageButton) findViewById(R.id.imgBtn_find_password_old_pwd_delete);
        newClearButton = (ImageButton) findViewById(R.id.imgBtn_find_password_new_pwd_delete);
        confirmClearButton = (ImageButton) findViewById(R.id.imgBtn_find_password_new_pwd_confirm_delete);
    }

    @Override
    protected void setListeners() {
        // Every button's click is routed to onClick, which switches on the view id.
        completeButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        clearOldPwdButton.setOnClickListener(this);
        newClearButton.setOnClickListener(this);
        confirmClearButton.setOnClickListener(this);
        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each edit; the focus check keeps the button hidden when text changes
                // while the field is unfocused, and clearing the field (length 0) hides it.
                clearOldPwdButton.setVisibility(oldPwdEdit.isFocused() && editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        oldPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Covers the other trigger: gaining focus on a non-empty field shows the button,
                // and losing focus always hides it.
                clearOldPwdButton.setVisibility(oldPwdEdit.getText().length() > 0 && b ? View.VISIBLE : View.INVISIBLE);
                // Selecting the background view while focused lets its drawable show the focused
                // look.
                oldPwdFocusBg.setSelected(b);
            }
        });
        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the old-password field: visible only while focused and non-empty.
                newClearButton.setVisibility(newPwdEdit.isFocused() && editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Mirrors the old-password focus handling for the new-password field.
                newClearButton.setVisibility(newPwdEdit.getText().length() > 0 && b ? View.VISIBLE : View.INVISIBLE);
                newPwdFocusBg.setSelected(b);
            }
        });
        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same visibility rule, applied to the confirm field's clear button.
                confirmClearButton.setVisibility(confirmPwdEdit.isFocused() && editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Mirrors the focus handling for the confirm field and its background.
                confirmClearButton.setVisibility(confirmPwdEdit.getText().length() > 0 && b ? View.VISIBLE : View.INVISIBLE);
                confirmPwdFocusBg.setSelected(b);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtn_find_password_old_pwd_delete:
                // Setting empty text fires afterTextChanged with length 0, which hides this clear
                // button again.
                oldPwdEdit.setText("");
                break;
            case R.id.imgBtn_find_password_new_pwd_delete:
                newPwdEdit.setText("");
                break;
            case R.id.imgBtn_find_password_new_pwd_confirm_delete:
                confirmPwdEdit.setText("");
                break;
            case R.id.btn_find_password_complete:
                // One shake animation is loaded per click and played on whichever field fails
                // first.
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.ky_health_shake);
                // Checks run in order: old length, new length, confirm length, match, then
                // network; the first failure shakes and focuses that field and breaks out, e.g. an
                // old password of "12345" (5 chars) stops here.
                if (oldPwdEdit.getText().toString().length() < 6) {
                    oldPwdEdit.startAnimation(shake);
                    oldPwdEdit.requestFocus();
                    ToastUtil.showToastResource(FindPasswordActivity.this,R.string.login_pwd_not_enough);
                    break;
                }
                if (newPwdEdit.getText().toString().length() < 6) {
                    newPwdEdit.startAnimation(shake);
                    newPwdEdit.requestFocus();
                    ToastUtil.showToastResource(FindPasswordActivity.this,R.string.login_pwd_not_enough);
                    break;
                }
                if (confirmPwdEdit.getText().toString().length() < 6) {
                    confirmPwdEdit.startAnimation(shake);
                    confirmPwdEdit.requestFocus();
                    ToastUtil.showToastResource(FindPasswordActivity.this,R.string.login_pwd_not_enough);
                    break;
                }
                // Exact string comparison, so a confirm value that differs only in case or spacing
                // is rejected.
                if (!confirmPwdEdit.getText().toString().equals(newPwdEdit.getText().toString())) {
                    confirmPwdEdit.startAnimation(shake);
                    confirmPwdEdit.requestFocus();
                    ToastUtil.showToast(FindPasswordActivity.this,"两次输入的密码不一致！");
                    break;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtil.showToastResource(FindPasswordActivity.this,R.string.ky_str_login_login_open_net);
                    break;
                }
                // The login id is placed in the URL path, while both passwords go as form
                // parameters.
                PostFormBuilder builder = HttpUtils.post("/user/password/change/" + KYunHealthApplication.getInstance().getLoginId());
                builder.addParams("oldPassword", oldPwdEdit.getText().toString())
                        .addParams("newPassword", newPwdEdit.getText().toString())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                                // The dialog opens before sending and is dismissed in onAfter,
                                // which runs after both success and error.
                                DialogUtils.showProgress(FindPasswordActivity.this, true, "修改密码...");
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                DialogUtils.dismissProgress();
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.showToastResource(FindPasswordActivity.this,R.string.default_toast_net_request_failed);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                String jsonStr = response;
                                handleResponse(jsonStr, id);
                            }

                            public void handleResponse(String jsonStr, int id) {
                                Gson gson = new Gson();
                                final BaseEntity<SimpleBaseEntity> baseEntity;
                                try {
                                    // Parses into the generic wrapper whose detail carries the new
                                    // token; malformed JSON ends in the server-error toast.
                                    baseEntity = gson.fromJson(jsonStr, new TypeToken<BaseEntity<SimpleBaseEntity>>() {
                                    }.getType());
                                } catch (JsonParseException e) {
                                    ToastUtil.showToastResource(FindPasswordActivity.this,R.string.default_toast_server_back_error);
                                    return;
                                }
                                // Gson returns null for an empty body, which is reported the same
                                // way as a parse failure.
                                if (baseEntity == null) {
                                    ToastUtil.showToastResource(FindPasswordActivity.this,R.string.default_toast_server_back_error);
                                    return;
                                }
                                if ("200".equals(baseEntity.getCode())) {
                                    // The stored login name is kept and only the token is replaced
                                    // with the one from the response.
                                    application.saveLogin(application.getLoginName(), baseEntity.getDetail().getToken());
                                    AccountTableItem mAccountTableItem = new AccountTableItem();
                                    mAccountTableItem.setUserId(application.getLoginId());
                                    mAccountTableItem.setNickName(application.getChatNickName());
                                    mAccountTableItem.setUserName(application.getLoginName());
                                    mAccountTableItem.setToken(baseEntity.getDetail().getToken());
                                    // The account row is rebuilt from the application's current
                                    // values plus the new token, with the head image set to "0".
                                    mAccountTableItem.setHeadImg("0");
                                    try {
                                        // isColumn is called with the login id; true leads to
                                        // updating the row, false to inserting a new one.
                                        if (dbManager.isColumn(application.getLoginId())) {
                                            dbManager.UpdateAccountDataItem(mAccountTableItem);
                                        } else {
                                            dbManager.InsertAccountDataItem(mAccountTableItem);
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    ToastUtil.showToast(FindPasswordActivity.this,"修改密码成功！");
                                    DebugLog.logDebugWithTag("Alex", "data uplode done...");
                                    finish();
                                } else {
                                    ToastUtil.showToast(FindPasswordActivity.this,baseEntity.getDescription());
                                }
                            }
                        });
                break;
            case R.id.btn_find_password_forget_pwd:
                Intent findIntent = new Intent(this, RegisterActivity.class);
                // The same RegisterActivity is started with isRegister false for the
                // forgotten-password path.
                findIntent.putExtra("isRegister", false);
                startActivity(findIntent);
                break;
        }
    }
}
