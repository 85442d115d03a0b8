/*
 * Signs a user in by one of four routes: mobile number with password or a stored token, WeChat or
 * QQ authorization through UMShareAPI, identity-card data returned by IdentityCardActivity, or a
 * login entity handed back by RegisterActivity. Each network route parses the reply into
 * BaseEntity<LoginDataEntity>. Only code "200" with a non-null detail goes on to a save method.
 * Each save method stops the step service, clears sessions, writes login state to the application
 * and an account row to the database, creates the contacts table, logs in to MIMC and then
 * navigates. Instance fields carry values from the click and result handlers to those save
 * methods, and initViews relies on actionBar and application having been assigned in setupViews.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.ApiConfig;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.LoginDataEntity;
import com.quanelin.android.health.entity.PersonInfoEntity;
import com.quanelin.android.health.mimc.db.MIMCContactsDao;
import com.quanelin.android.health.mimc.user.MimcSessionManager;
import com.quanelin.android.health.mimc.user.UserManager;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.LoginCarrier;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.view.dialog.PrivacyDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.mimc.MIMCUser;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    // 日志标签
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * 参数
     */
    public static final String INTENT_ACCOUNT_LOGIN_OR_ADD = "intent_account_login_or_add";

    /**
     * Form parameter names posted to the login endpoints: mobile and password, or token alone, for
     * /user/login; uid, nickName, avatar and wxUnionId for /user/openConnect; Idcard for the card
     * login.
     */
    private static final String MOBILE_KEY = "mobile";
    private static final String PASSWORD_KEY = "password";
    private static final String TOKEN_KEY = "token";
    private static final String UID_KEY = "uid";
    private static final String NICK_NAME_KEY = "nickName";
    private static final String AVATAR_KEY = "avatar";
    private static final String WX_UNION_ID_KEY = "wxUnionId";
    private static final String ID_CARD_KEY = "Idcard";

    /**
     * 请求码
     */
    private static final int REQUEST_CODE_REGISTER = 1;
    /**
     * Request codes that let onActivityResult tell a returning registration from a returning card
     * read; a result with any other code is passed to shareApi.
     */
    private static final int REQUEST_CODE_CARD = 2;

    /**
     * Third-party values filled by authListener from the platform's data map and posted to
     * /user/openConnect; openId is later saved as the account token. Each third-party or card
     * button resets them to "" so values from an earlier attempt are not reused.
     */
    private String unionId = "";
    private String openId = "";
    private String nickName = "";
    private String iconUrl = "";
    /**
     * Raw gender and birthday taken from cardInfo indices 1 and 3; they stay null until a
     * third-party or card button resets them, and saveCardLogin formats them for BaseInfoActivity.
     */
    private String cardGender;
    private String cardBirthday;
    /**
     * Label stored as the account's user name for third-party and card logins, read from a string
     * resource when the login starts.
     */
    private String accountName = "";
    /**
     * Selects the login mode: empty means mobile plus password, non-empty means only this value is
     * posted as the token. It is cleared by any text change in either field and when onClick finds
     * no stored account matching it.
     */
    private String token = "";

    /**
     * UMShare entry point used for install checks, authorization and forwarding of other activity
     * results.
     */
    private UMShareAPI shareApi;

    /**
     * 组件
     */
    private ActionBar actionBar;
    private ImageView logoImage;
    private EditText usernameEdit, passwordEdit;
    private ImageButton usernameDeleteButton, passwordDeleteButton;
    private Button cardLoginButton;
    /**
     * Background views whose selected state mirrors the focus of the matching input field.
     */
    private View usernameFocusBg, passwordFocusBg;

    /**
     * 标志当前输入框是否获得焦点
     */
    private boolean usernameFocused = false;
    /**
     * Focus flags written by the focus listeners and read by the text watchers, so a delete button
     * shows only while its field is focused and not empty.
     */
    private boolean passwordFocused = false;

    private KYunHealthApplication application;
    /**
     * Both are assigned in setupViews; onClick replaces dataBaseManager with a fresh instance if
     * it has been closed.
     */
    private DataBaseManager dataBaseManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void setupViews() {
        actionBar = findViewById(R.id.actionbar);
        // The back action simply finishes this activity; in normal login mode the bar is hidden
        // anyway.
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
        shareApi = UMShareAPI.get(this);
        application = KYunHealthApplication.getInstance();
        dataBaseManager = DataBaseManager.getInstance();
        // The privacy dialog is shown until the application reports it has been reminded; any
        // exception is printed and swallowed so setup still completes.
        try {
            if (!application.isRemindedPrivacy()) {
                new PrivacyDialog(this).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        logoImage = findViewById(R.id.imgview_logo);
        usernameFocusBg = findViewById(R.id.view_username_focus_bg);
        passwordFocusBg = findViewById(R.id.view_password_focus_bg);
        usernameEdit = findViewById(R.id.edt_input_username);
        passwordEdit = findViewById(R.id.edt_input_password);
        usernameDeleteButton = findViewById(R.id.imgBtn_login_username_delete);
        passwordDeleteButton = findViewById(R.id.imgBtn_login_password_delete);
        cardLoginButton = findViewById(R.id.btn_login_card);
        // 获取添加新账号标志
        Intent intent = getIntent();
        // An extra of "1" means add-account mode: the bar is shown with its title and the token is
        // cleared, so only password login is possible. Any other value, or none, prefills the
        // fields from the application's stored login.
        if (intent != null) {
            if ("1".equals(intent.getStringExtra(INTENT_ACCOUNT_LOGIN_OR_ADD))) {
                actionBar.setVisibility(View.VISIBLE);
                actionBar.setTitle("添加新账号");
                token = "";
            } else {
                actionBar.setVisibility(View.GONE);
                String oldAccount = application.getLoginName();
                // The token is taken from the same stored value that prefills the password field.
                // The text watchers clear token on any edit, so this value survives only if
                // setListeners registers them after these setText calls.
                token = application.getPassword();
                if (!TextUtils.isEmpty(oldAccount)) {
                    String oldPassword = application.getPassword();
                    passwordEdit.setText(oldPassword);
                } else {
                    passwordEdit.setText("");
                }
                usernameEdit.setText(oldAccount);
            }
        }
    }

    @Override
    protected void setListeners() {
        // Card login is offered only when the device supports it; otherwise the button is hidden
        // and never gets a listener.
        boolean isCardLoginEnabled = NumberUtils.isCardLoginSupported(this);
        if (isCardLoginEnabled) {
            cardLoginButton.setOnClickListener(this);
        } else {
            cardLoginButton.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_login_qq).setOnClickListener(this);
        findViewById(R.id.btn_login_weixin).setOnClickListener(this);
        findViewById(R.id.btn_login_confirm).setOnClickListener(this);
        findViewById(R.id.btn_login_forget_password).setOnClickListener(this);
        findViewById(R.id.btn_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_policy).setOnClickListener(this);
        findViewById(R.id.tv_login_privacy).setOnClickListener(this);
        usernameDeleteButton.setOnClickListener(this);
        passwordDeleteButton.setOnClickListener(this);
        // 账户名输入框监听
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reformats the username into groups of 3, 4 and 4 separated by spaces; an empty
                // field is left alone.
                if (s == null || s.length() == 0) {
                    return;
                }
                // Rebuilds the text character by character. For example, "13800138000" becomes
                // "138 0013 8000": after the fourth character a space is inserted at index 3, and
                // after the ninth a space is inserted at index 8.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // Spaces are dropped unless they sit at index 3 or 8 of the input, the only
                    // places a formatted value has them.
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    }
                    sb.append(s.charAt(i));
                    // When the builder reaches 4 or 9 characters and the last one is not a space,
                    // a space goes in before that last character, so separators stay at indices 3
                    // and 8.
                    if ((sb.length() == 4 || sb.length() == 9)
                            && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
                // Rewrites only when the result differs. setText fires this watcher again, and the
                // already formatted text then compares equal, which ends the recursion.
                if (!sb.toString().equals(s.toString())) {
                    // The cursor starts just after the changed character. If that position now
                    // holds a space, typing (before == 0) moves past it and deleting moves before
                    // it; otherwise a single-character delete moves back one. Example: typing the
                    // fourth digit of "138" gives start 3 and "138 0", so the cursor lands at 5.
                    int index = start + 1;
                    if (sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    usernameEdit.setText(sb.toString());
                    usernameEdit.setSelection(index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the username invalidates the prefilled token, so a changed account
                // must log in with its password.
                token = "";
                if (s.length() > 0 && usernameFocused) {
                    usernameDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    usernameDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        usernameEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The flag is kept so afterTextChanged can hide the delete button while
                        // the field is unfocused.
                        usernameFocused = hasFocus;
                        if (hasFocus) {
                            usernameFocusBg.setSelected(true);
                            if (((EditText) v).getText().length() > 0) {
                                usernameDeleteButton.setVisibility(View.VISIBLE);
                            } else {
                                usernameDeleteButton.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            usernameFocusBg.setSelected(false);
                            usernameDeleteButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        // 密码输入框监听
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the password also clears the token, forcing a mobile-and-password
                // request.
                token = "";
                if (s.length() > 0 && passwordFocused) {
                    passwordDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        passwordFocused = hasFocus;
                        if (hasFocus) {
                            passwordFocusBg.setSelected(true);
                            if (((EditText) v).getText().length() > 0) {
                                passwordDeleteButton
                                        .setVisibility(View.VISIBLE);
                            } else {
                                passwordDeleteButton
                                        .setVisibility(View.INVISIBLE);
                            }
                        } else {
                            passwordFocusBg.setSelected(false);
                            passwordDeleteButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration and card results are handled only with RESULT_OK. Everything else,
        // including canceled ones, goes to shareApi, which is how third-party authorization
        // results reach authListener.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGISTER) {
            // Registration returns a ready LoginDataEntity under "registerToLogin" together with
            // the username, so the account is saved without another login request.
            if (data != null && data.getSerializableExtra("registerToLogin") != null) {
                saveAccountAndNavigate((LoginDataEntity) data.getSerializableExtra("registerToLogin"),
                        data.getStringExtra("username"));
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CARD) {
            if (data != null) {
                // 获取CardLoginActivity返回的身份证信息
                String[] cardInfo = data.getStringArrayExtra("cardInfo");
                boolean hasPhoto = data.getBooleanExtra("hasPhoto", false);
                if (cardInfo != null) {
                    cardGender = cardInfo[1].trim();
                    cardBirthday = cardInfo[3].trim();
                    loginByIdCard(cardInfo, hasPhoto);
                }
            }
        } else {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 身份证登录
     *
     * @param cardInfo 卡片信息
     * @param hasPhoto 是否有照片
     */
    private void loginByIdCard(String[] cardInfo, boolean hasPhoto) {
        // The account label and nickname are set before the request because saveCardLogin reads
        // these fields when the reply arrives.
        accountName = this.getString(R.string.ky_str_more_account_card_login);
        nickName = cardInfo[0].trim();
        // The card photo is read from a fixed path on external storage. It is attached as
        // multipart "cardPhoto" only when the result says a photo exists and the file is present;
        // otherwise only the number and name are posted.
        String photoPath = Environment.getExternalStorageDirectory() + "/wltlib/zp.bmp";
        File file = new File(photoPath);
        PostFormBuilder builder;
        if (hasPhoto && file.exists()) {
            builder = HttpUtils.post("/user/login/Idcard")
                    .addParams(ID_CARD_KEY, cardInfo[5])
                    .addParams("name", cardInfo[0])
                    .addFile("cardPhoto", "zp.bmp", new File(photoPath));
        } else {
            builder = HttpUtils.post("/user/login/Idcard")
                    .addParams(ID_CARD_KEY, cardInfo[5])
                    .addParams("name", cardInfo[0]);
        }
        /**
         * 请求登录
         */
        builder.build().execute(new StringCallback() {
            // onBefore shows the progress dialog. Every failure branch dismisses it here, while on
            // success saveCardLogin dismisses it.
            @Override
            public void onResponse(String response, int id) {
                DebugLog.logDebugWithTag(TAG, "身份证登录");
                BaseEntity<LoginDataEntity> entity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity<LoginDataEntity>>() {
                        }.getType());
                if (entity == null) {
                    DialogUtils.dismissProgress();
                    ToastUtil.showToastResource(LoginActivity.this, R.string.ky_str_login_login_failed);
                } else {
                    // The code is compared as the string "200"; any other code shows the server's
                    // description.
                    if ("200".equals(entity.getCode())) {
                        if (entity.getDetail() != null) {
                            // The login point from the reply is stored before the account state is
                            // saved.
                            KYunHealthApplication.getInstance().setLoginPoint(entity.getDetail().getPoint());
                            saveCardLogin(entity.getDetail());
                        } else {
                            DialogUtils.dismissProgress();
                            ToastUtil.showToast(LoginActivity.this, "服务器错误!");
                        }
                    } else {
                        DialogUtils.dismissProgress();
                        ToastUtil.showToast(LoginActivity.this, "登录失败," + entity.getDescription());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.dismissProgress();
                ToastUtil.showToast(LoginActivity.this, "登录失败，请重试！");
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                DialogUtils.showProgress(LoginActivity.this, true, "登录中...");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches every click registered in setListeners by view id; unknown ids fall through
        // to default.
        switch (v.getId()) {
            case R.id.imgBtn_login_username_delete:
                usernameEdit.setText("");
                break;
            case R.id.imgBtn_login_password_delete:
                passwordEdit.setText("");
                break;
            case R.id.btn_login_confirm:
                // A closed database manager is replaced before the account lookup, which would
                // otherwise run on a closed instance.
                if (dataBaseManager.isClosed()) {
                    dataBaseManager = DataBaseManager.getInstance();
                }
                // Looks up a stored account by the space-free username and the current token. If
                // none matches, the token is cleared so login falls back to mobile and password;
                // either way login runs.
                boolean isExistAccount = dataBaseManager.isAccountExitsByToken(
                        usernameEdit.getText().toString().replaceAll(" ", ""), token);
                if (isExistAccount) {
                    login();
                } else {
                    token = "";
                    login();
                }
                break;
            case R.id.btn_login_register: {
                // Registration starts for a result so the returned login entity can be saved;
                // forgot-password opens the same activity with isRegister false and expects no
                // result.
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("isRegister", true);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
            }
            break;
            case R.id.btn_login_forget_password: {
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("isRegister", false);
                startActivity(intent);
            }
            break;
            case R.id.tv_login_policy: {
                // Opens the service terms, and below the privacy policy, in WebViewActivity with a
                // fixed page and a title built from the app name.
                intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.provider.example/pages/user/mobileServiceTerms.html");
                bundle.putString("useSelfTitle", getString(R.string.app_name) + "服务条款");
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.tv_login_privacy: {
                intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.provider.example/pages/user/mobile_privacy_policies.html");
                bundle.putString("useSelfTitle", getString(R.string.app_name) + "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.btn_login_weixin: {
                // Clears the shared third-party and card fields before a new WeChat attempt so the
                // save methods never mix data from two attempts.
                unionId = "";
                openId = "";
                nickName = "";
                iconUrl = "";
                cardGender = "";
                cardBirthday = "";
                // Authorization starts only when WeChat is installed; otherwise just a toast is
                // shown.
                boolean isInstallWeChat = shareApi.isInstall(this, SHARE_MEDIA.WEIXIN);
                if (!isInstallWeChat) {
                    ToastUtil.showToast(this, "请先安装微信！");
                } else {
                    // Authorization is required when fetching user info. The user data arrives
                    // later through authListener, and accountName set here is what
                    // saveThirdPartyLogin stores.
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    shareApi.getHandler(SHARE_MEDIA.WEIXIN).setShareConfig(config);
                    shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                    accountName = this.getString(R.string.ky_str_more_account_wechat_login);
                }
            }
            break;
            case R.id.btn_login_qq: {
                unionId = "";
                openId = "";
                nickName = "";
                iconUrl = "";
                cardGender = "";
                cardBirthday = "";
                // Same flow as WeChat, but with QQ as the platform and the QQ account label.
                boolean isInstallQQ = shareApi.isInstall(this, SHARE_MEDIA.QQ);
                if (!isInstallQQ) {
                    ToastUtil.showToast(this, "请先安装QQ！");
                } else {
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    shareApi.getHandler(SHARE_MEDIA.QQ).setShareConfig(config);
                    shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                    accountName = this.getString(R.string.ky_str_more_account_qq_login);
                }
            }
            break;

            case R.id.btn_login_card: {
                // Resets the shared fields and starts the card reader for a result;
                // onActivityResult handles the returned card data under REQUEST_CODE_CARD.
                unionId = "";
                openId = "";
                nickName = "";
                iconUrl = "";
                cardGender = "";
                cardBirthday = "";
                intent = new Intent(this, IdentityCardActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CARD);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Validates in a fixed order, first empty username, then mobile format, then password
        // length, then network. Each failure shakes and focuses the field or shows a toast and
        // returns before any request.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.ky_health_shake);
        // Spaces added by the formatter are removed, so "138 0013 8000" is validated and sent as
        // "13800138000".
        String userName = usernameEdit.getText().toString().replaceAll(" ", "");
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            usernameEdit.startAnimation(shake);
            usernameEdit.requestFocus();
            ToastUtil.showToastResource(this, R.string.login_username_not_null);
            return;
        }
        if (!StringValidator.isMobileNumber(userName)) {
            usernameEdit.startAnimation(shake);
            usernameEdit.requestFocus();
            ToastUtil.showToastResource(this, R.string.login_username_format_error);
            return;
        }
        // The password is trimmed first and must have at least 6 characters; "12345" is rejected.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            passwordEdit.startAnimation(shake);
            passwordEdit.requestFocus();
            ToastUtil.showToastResource(this, R.string.login_pwd_not_enough);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable((Context) this)) {
            ToastUtil.showToastResource(this, R.string.ky_str_login_login_open_net);
            return;
        }
        /**
         * 判断账号密码登录还是token登录
         */
        PostFormBuilder builder;
        // With no token, mobile and password are posted; with a token, only the token is posted,
        // and the password field is validated but not sent.
        if (TextUtils.isEmpty(token)) {
            builder = HttpUtils.post("/user/login")
                    .addParams(MOBILE_KEY, userName).addParams(PASSWORD_KEY, password);
        } else {
            builder = HttpUtils.post("/user/login")
                    .addParams(TOKEN_KEY, token);
        }
        // 请求登录
        builder.build()
                .writeTimeOut(ApiConfig.TIMEOUT_MS)
                .readTimeOut(ApiConfig.TIMEOUT_MS)
                .connTimeOut(ApiConfig.TIMEOUT_MS)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        DebugLog.logDebugWithTag(TAG, "用户名登录");
                        BaseEntity<LoginDataEntity> entity = HttpUtils.parse(response,
                                new TypeToken<BaseEntity<LoginDataEntity>>() {
                                }.getType());
                        if (entity == null) {
                            DialogUtils.dismissProgress();
                            ToastUtil.showToastResource(LoginActivity.this, R.string.default_toast_server_back_error);
                        } else {
                            if ("200".equals(entity.getCode())) {
                                if (entity.getDetail() != null) {
                                    KYunHealthApplication.getInstance().setLoginPoint(entity.getDetail().getPoint());
                                    // The username is read again from the field, without spaces,
                                    // when the reply arrives and stored with the account.
                                    saveAccountAndNavigate(entity.getDetail(),
                                            usernameEdit.getText().toString().replaceAll(" ", ""));
                                } else {
                                    DialogUtils.dismissProgress();
                                    ToastUtil.showToast(LoginActivity.this, "服务器错误!");
                                }
                            } else {
                                DialogUtils.dismissProgress();
                                ToastUtil.showToast(LoginActivity.this, "登录失败," + entity.getDescription());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugLog.logInfoWithTag(TAG, "登录失败:" + e.getMessage());
                        DialogUtils.dismissProgress();
                        ToastUtil.showToastResource(LoginActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        DialogUtils.showProgress(LoginActivity.this, true, "登录中...");
                    }
                });
    }

    /**
     * 保存用户登录数据到数据库
     *
     * @param entity 登录返回的实体
     */
    private void saveAccountAndNavigate(LoginDataEntity entity, String userName) {
        // 停止计步服务
        stopService(new Intent(getApplicationContext(), StepService.class));
        // 小米即时通讯会话管理器
        MimcSessionManager.getInstance().clearAll();
        // The step service is stopped and MIMC sessions cleared first, so both happen before the
        // new account's state is written. The name and trimmed server token are then saved, and
        // oauth flag "0" marks a mobile login.
        application.saveLogin(userName, entity.getToken().trim());
        application.setLoginId(entity.getUserId().trim());
        // 基本信息标志
        application.setBasicInfo(entity.getIsBasicInfo().trim());
        // 标明不使用第三方登录
        application.setOauthLogin("0");
        // Resets the splash interval, band binding and band address and empties the splash image
        // table, so per-account device and splash data start fresh.
        application.setSplashInterval(0L);
        application.setBindState("");
        application.setFitbandAddress("");
        dataBaseManager.DelTableAllData("SPLASH_IMAGE_TABLE");
        // The account row stores the mobile number, the trimmed token and "0" for the head image.
        AccountTableItem item = new AccountTableItem();
        item.setUserId(entity.getUserId().trim());
        item.setUserName(userName);
        item.setToken(entity.getToken().trim());
        item.setHeadImg("0");
        try {
            // isColumn on the user id chooses update or insert. An SQLException is printed and
            // swallowed, so login continues even if the row was not written.
            if (dataBaseManager.isColumn(entity.getUserId())) {
                dataBaseManager.UpdateAccountDataItem(item);
            } else {
                dataBaseManager.InsertAccountDataItem(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        /**
         * 创建机构通讯录数据库，以userid命名
         */
        createContactsTable(entity.getUserId());
        /**
         * 小米连接
         */
        loginMimc(entity);
        DialogUtils.dismissProgress();
        // A basic-info flag of "1" sends the user to BaseInfoActivity. Otherwise an
        // INTERCEPTOR_INVOKER carrier, if present, decides the target, and MainActivity is the
        // default.
        String isBasicInfo = application.getBasicInfo();
        final Intent loginIntent = new Intent();
        // The session manager is cleared before any next screen starts.
        com.quanelin.android.health.utils.SessionManager.getInstance().clear();
        if ("1".equals(isBasicInfo)) {
            loginIntent.putExtra("isFinshActivity", "0");
            loginIntent.setClass(this, BaseInfoActivity.class);
            startActivity(loginIntent);
        } else {
            LoginCarrier carrier = getIntent().getParcelableExtra("INTERCEPTOR_INVOKER");
            if (carrier != null) {
                // 如果是智能扫码跳转
                if (carrier.activityClassName.contains("ZxingSearchDoctorActivity")) {
                    /*
                      扫码判断是否是vip用户。
                     */
                    final KYunHealthApplication healthApp = KYunHealthApplication.getInstance();
                    // Uses the login id stored just above, so it belongs to the account that has
                    // just logged in.
                    String url = "/user/" + healthApp.getLoginId();
                    HttpUtils.get(url).build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            BaseEntity<PersonInfoEntity> personEntity = HttpUtils.parse(response,
                                    new TypeToken<BaseEntity<PersonInfoEntity>>() {
                                    }.getType());
                            // With a "200" reply, the isVip value is stored. "0" shows a toast and
                            // opens MainActivity, while any other value starts the carrier's
                            // target. A bad reply or a network error also falls back to
                            // MainActivity.
                            if (personEntity != null && "200".equals(personEntity.getCode())) {
                                PersonInfoEntity info = personEntity.getDetail();
                                healthApp.setShareIsVip(info.getIsVip());
                                if ("0".equals(info.getIsVip())) {
                                    ToastUtil.showToast(getApplicationContext(), "您已是VIP用户！");
                                    loginIntent.setClass(LoginActivity.this, MainActivity.class);
                                    startActivity(loginIntent);
                                } else {
                                    /*
                                     *跳转到目标页面
                                     */
                                    carrier.startTargetActivity(LoginActivity.this);
                                }
                            } else {
                                ToastUtil.showToastResource(getApplicationContext(), R.string.default_toast_server_back_error);
                                loginIntent.setClass(LoginActivity.this, MainActivity.class);
                                startActivity(loginIntent);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(getApplicationContext(), R.string.default_toast_net_request_failed);
                            loginIntent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(loginIntent);
                        }
                    });
                } else {
                    carrier.startTargetActivity(this);
                }
            } else {
                loginIntent.setClass(this, MainActivity.class);
                startActivity(loginIntent);
            }
        }
        // finish runs right after the branch. In the scan case that is before the GET callback, so
        // that navigation starts later from the finishing activity.
        finish();
    }

    /**
     * 登录小米即时通讯
     */
    private void loginMimc(LoginDataEntity entity) {
        // An empty MIMC token skips the messaging login. Otherwise UserManager returns a user
        // whose login result is only logged, so failure never stops the account login.
        if (TextUtils.isEmpty(entity.getMIMCtoken())) {
            DebugLog.logDebugWithTag(TAG, "MIMCtoken为空");
        } else {
            MIMCUser mimcUser = UserManager.getInstance().login(entity.getUserId(), entity.getMIMCtoken());
            if (mimcUser != null) {
                if (mimcUser.login()) {
                    DebugLog.logDebugWithTag(TAG, "小米即时通讯登录成功");
                } else {
                    DebugLog.logDebugWithTag(TAG, "小米即时通讯登录失败");
                }
            } else {
                DebugLog.logDebugWithTag(TAG, "mimcUser为空");
            }
        }
    }

    /**
     * 创建联系人表
     */
    private void createContactsTable(String loginId) {
        // Creates the per-user contacts table through MIMCContactsDao, using the application as
        // context.
        MIMCContactsDao dao = new MIMCContactsDao(application);
        dao.createTable(loginId);
    }

    /**
     * 保存第三方登录数据至数据库
     */
    private void saveThirdPartyLogin(final LoginDataEntity entity) {
        // 停止计步服务
        stopService(new Intent(getApplicationContext(), StepService.class));
        // 小米即时通讯会话管理器
        MimcSessionManager.getInstance().clearAll();
        // Unlike the mobile path, no user name is saved and openId is stored as the login token.
        // The nickname from authorization is saved and oauth flag "1" marks a third-party login.
        application.setLoginId(entity.getUserId().trim());
        application.saveLogin("", openId);
        // 基本信息标志
        application.setBasicInfo(entity.getIsBasicInfo().trim());
        application.setNickName(nickName);
        // 标注使用第三方登录
        application.setOauthLogin("1");
        // The same per-account reset as the mobile path: splash interval, band binding and
        // address, and the splash image table.
        application.setSplashInterval(0L);
        application.setBindState("");
        application.setFitbandAddress("");
        dataBaseManager.DelTableAllData("SPLASH_IMAGE_TABLE");
        // The row keeps the platform label as user name, the platform nickname, openId as token
        // and the avatar URL as head image.
        AccountTableItem item = new AccountTableItem();
        item.setUserId(entity.getUserId().trim());
        item.setUserName(accountName);
        item.setNickName(nickName);
        item.setToken(openId);
        item.setHeadImg(iconUrl);
        try {
            // Update or insert is chosen by user id as in the other save methods; SQL errors are
            // printed and ignored.
            if (dataBaseManager.isColumn(entity.getUserId())) {
                dataBaseManager.UpdateAccountDataItem(item);
            } else {
                dataBaseManager.InsertAccountDataItem(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        /**
         * 创建机构通讯录数据库，以userid命名
         */
        createContactsTable(entity.getUserId());
        /**
         * 小米连接
         */
        loginMimc(entity);
        DialogUtils.dismissProgress();
        String isBasicInfo = application.getBasicInfo();
        Intent intent = new Intent();
        com.quanelin.android.health.utils.SessionManager.getInstance().clear();
        // Navigation matches the mobile path but has no scan-specific VIP check: BaseInfoActivity,
        // then the carrier's target, then MainActivity.
        if ("1".equals(isBasicInfo)) {
            // 跳转到基本信息填写界面
            intent.putExtra("isFinshActivity", "0");
            intent.setClass(this, BaseInfoActivity.class);
            startActivity(intent);
        } else {
            LoginCarrier parcelableExtra = getIntent().getParcelableExtra("INTERCEPTOR_INVOKER");
            if (parcelableExtra != null) {
                parcelableExtra.startTargetActivity(this);
            } else {
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * 保存身份证登录数据至数据库
     */
    private void saveCardLogin(LoginDataEntity entity) {
        // 停止计步服务
        stopService(new Intent(getApplicationContext(), StepService.class));
        // 小米即时通讯会话管理器
        MimcSessionManager.getInstance().clearAll();
        // Saves the server token with an empty user name, the name from the card as nickname, and
        // oauth flag "2" for a card login.
        application.setLoginId(entity.getUserId().trim());
        application.saveLogin("", entity.getToken().trim());
        // 基本信息标志
        application.setBasicInfo(entity.getIsBasicInfo().trim());
        application.setNickName(nickName);
        // 标注使用身份证登录
        application.setOauthLogin("2");
        application.setSplashInterval(0L);
        application.setBindState("");
        application.setFitbandAddress("");
        dataBaseManager.DelTableAllData("SPLASH_IMAGE_TABLE");
        // The row uses the card login label as user name, the card name as nickname, the server
        // token and "0" as head image.
        AccountTableItem item = new AccountTableItem();
        item.setUserId(entity.getUserId().trim());
        item.setUserName(accountName);
        item.setNickName(nickName);
        item.setToken(entity.getToken().trim());
        item.setHeadImg("0");
        try {
            if (dataBaseManager.isColumn(entity.getUserId())) {
                dataBaseManager.UpdateAccountDataItem(item);
            } else {
                dataBaseManager.InsertAccountDataItem(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createContactsTable(entity.getUserId());
        loginMimc(entity);
        DialogUtils.dismissProgress();
        String isBasicInfo = application.getBasicInfo();
        Intent intent = new Intent();
        com.quanelin.android.health.utils.SessionManager.getInstance().clear();
        if ("1".equals(isBasicInfo)) {
            // 跳转到基本信息填写界面，带上身份证中的性别与生日
            intent.putExtra("isFinshActivity", "0");
            // Gender becomes "1" only when it equals the literal 男, and "0" for anything else,
            // including the "" set by the card button.
            intent.putExtra("cardGender", cardGender.equals("男") ? "1" : "0");
            // The birthday is assumed to be in yyyymmdd form and is reformatted as yyyy-mm-dd, so
            // "19900101" becomes "1990-01-01". It must have at least 6 characters or substring
            // throws.
            intent.putExtra("cardBirthday", cardBirthday.substring(0, 4) + "-" + cardBirthday.substring(4, 6)
                    + "-" + cardBirthday.substring(6));
            intent.setClass(this, BaseInfoActivity.class);
            startActivity(intent);
        } else {
            // Without basic info pending, the carrier's target or MainActivity opens, as in the
            // third-party path.
            LoginCarrier parcelableExtra = getIntent().getParcelableExtra("INTERCEPTOR_INVOKER");
            if (parcelableExtra != null) {
                parcelableExtra.startTargetActivity(this);
            } else {
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * 微信或QQ授权监听类
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {
                Log.d("auth callback", "getting data:" + data.keySet());
                for (String key : data.keySet()) {
                    DebugLog.logDebugWithTag("Hds", key);
                    if ("name".equals(key)) {
                        nickName = data.get(key);
                    }
                    if ("unionid".equals(key)) {
                        unionId = data.get(key);
                    }
                    if ("iconurl".equals(key)) {
                        iconUrl = data.get(key);
                    }
                    if ("openid".equals(key)) {
                        openId = data.get(key);
                    }
                }
                // A nickname is required to call /user/openConnect with openId as uid, plus the
                // nickname, avatar and union id; without one an authorization-error toast is
                // shown.
                if (!TextUtils.isEmpty(nickName)) {
                    /*
                     * 请求微信或QQ登录接口
                     */
                    HttpUtils.post("/user/openConnect")
                            .addParams(UID_KEY, openId)
                            .addParams(NICK_NAME_KEY, nickName)
                            .addParams(AVATAR_KEY, iconUrl)
                            .addParams(WX_UNION_ID_KEY, unionId)
                            .build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            DebugLog.logDebugWithTag(TAG, "QQ或微信登录");
                            BaseEntity<LoginDataEntity> entity = HttpUtils.parse(response,
                                    new TypeToken<BaseEntity<LoginDataEntity>>() {
                                    }.getType());
                            if (entity == null) {
                                DialogUtils.dismissProgress();
                                ToastUtil.showToastResource(LoginActivity.this, R.string.ky_str_login_login_failed);
                            } else {
                                if ("200".equals(entity.getCode())) {
                                    if (entity.getDetail() != null) {
                                        KYunHealthApplication.getInstance().setLoginPoint(entity.getDetail().getPoint());
                                        saveThirdPartyLogin(entity.getDetail());
                                    } else {
                                        DialogUtils.dismissProgress();
                                        ToastUtil.showToast(LoginActivity.this, "服务器错误!");
                                    }
                                } else {
                                    DialogUtils.dismissProgress();
                                    ToastUtil.showToast(LoginActivity.this, "登录失败," + entity.getDescription());
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DebugLog.logLongError(TAG, e.getMessage());
                            DialogUtils.dismissProgress();
                            ToastUtil.showToast(LoginActivity.this, "登录失败，请重试！");
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            DialogUtils.showProgress(LoginActivity.this, true, "登录中...");
                        }
                    });
                } else {
                    DialogUtils.dismissProgress();
                    ToastUtil.showToastResource(LoginActivity.this, R.string.ky_str_tost_oauth_error);
                }
            } else {
                // A null data map ends the attempt silently, only dismissing any progress dialog.
                DialogUtils.dismissProgress();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            DialogUtils.dismissProgress();
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            DialogUtils.dismissProgress();
            Toast.makeText(getApplicationContext(), "取消登录", Toast.LENGTH_SHORT).show();
        }
    };
}
