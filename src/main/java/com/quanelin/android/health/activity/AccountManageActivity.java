/*
 * Lists the accounts stored in the local database, filters them by keyword, switches to another
 * stored account, opens the screens that add or delete accounts, and logs out. Accounts load off
 * the UI thread through AccountLoadTask into allAccounts. filterAccounts narrows them into
 * filteredAccounts and pushes either list to the adapter. To switch, local data is cleared and one
 * of three server login routes is chosen from the form of the stored user name; the shared success
 * handlers store the new identity, sign in to instant messaging, create a contacts table and open
 * the next screen. Logout tears down the same state and returns to LoginActivity.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.AccountManageAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.LoginDataEntity;
import com.quanelin.android.health.mimc.user.MimcSessionManager;
import com.quanelin.android.health.mimc.user.UserManager;
import com.quanelin.android.health.mimc.db.MIMCContactsDao;
import com.quanelin.android.health.service.StepService;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.ExecutorManager;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.SessionManager;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.AccountManagePopupWindow;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.calrovia.ble.LsBleManager;
import com.xiaomi.mimc.MIMCUser;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AccountManageActivity extends BaseActivity {
    private static final String TAG = AccountManageActivity.class.getSimpleName();

    private KYunHealthApplication app;
    private DataBaseManager dataBaseManager;

    private RelativeLayout searchLayout;
    private EditText keywordEdit;
    private ImageButton clearButton;
    private ProgressBar progressBar;
    private ListView accountListView;

    private ActionBar actionBar;
    private AccountManagePopupWindow accountPopupMenu;


    private List<AccountTableItem> accountList;
    private AccountManageAdapter accountAdapter;

    /**
     * These are POST parameter names. The clicked row's token is sent under "uid" on the
     * open-connect route and under "token" on the card and token routes.
     */
    private static final String TOKEN_KEY = "token";
    private static final String UID_KEY = "uid";

    /**
     * 点击切换的登录账号信息
     */
    private String userName = "";
    /**
     * Filled from the clicked row. The open-connect and card success path stores nickName in the
     * application, and the token success path stores userName; the open-connect and card path
     * saves an empty user name instead.
     */
    private String nickName = "";

    /**
     * Holds the clicked row's stored token until the switch dialog is confirmed. It is not reset
     * when the dialog is cancelled; the next row click overwrites it.
     */
    private String token = "";
    /**
     * Read once in setupViews; logout deletes the database row with this id. The click handler and
     * the filter read app.getLoginId() live instead.
     */
    private String currentUserId;
    /**
     * The trimmed text of the keyword box, kept so that a reload triggered in onResume can apply
     * the same filter again.
     */
    private String searchKeyword = "";
    /**
     * allAccounts is replaced wholesale by each non-empty database result. filteredAccounts stays
     * the same list object, which filterAccounts clears and refills. When it is non-empty, it is
     * the list sent to the delete screen.
     */
    private List<AccountTableItem> allAccounts = new ArrayList<>();
    private List<AccountTableItem> filteredAccounts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.kyun_activity_more_account_manage;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        dataBaseManager = DataBaseManager.getInstance();

        currentUserId = app.getLoginId();

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("账号管理");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View view) {
                AccountManageActivity.this.finish();
            }
        });
        // The plus action builds the popup only on the first tap and reuses it afterwards, so its
        // search and delete button states persist between taps.
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                return R.drawable.btn_account_manage_selector;
            }

            @Override
            public void onAction(View view) {
                if (null == accountPopupMenu) {
                    accountPopupMenu = new AccountManagePopupWindow(AccountManageActivity.this, new AccountManagePopupWindow.OnAccountActionListener() {
                        @Override
                        public void onActionSelected(int selectedAction) {
                            DebugLog.logDebugWithTag(TAG, "onSelectedListener");
                            // -1: 搜索, 1: 添加账号, 2: 删除账号
                            if (-1 == selectedAction) {
                                // The search bar opens only when it is hidden. If it is already
                                // visible, nothing animates and the popup's search button is left
                                // as it is.
                                if (View.VISIBLE != searchLayout.getVisibility()) {
                                    searchLayout.setVisibility(View.VISIBLE);
                                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.account_search_from_top);
                                    searchLayout.startAnimation(anim);
                                    accountPopupMenu.hideSearchButton();
                                }
                            }
                            if (1 == selectedAction) {
                                Intent addIntent = new Intent();
                                addIntent.putExtra("intent_account_login_or_add", "1");
                                addIntent.setClass(AccountManageActivity.this, LoginActivity.class);
                                AccountManageActivity.this.startActivity(addIntent);
                            }
                            if (2 == selectedAction) {
                                DebugLog.logDebugWithTag(TAG, "onSelectedListener delete");
                                // Deletion needs at least two stored accounts; with one, only the
                                // toast appears. The screen receives the current filter result
                                // when it has entries, otherwise every account. For example,
                                // keyword "wang" matching 2 of 5 accounts sends those 2.
                                if (allAccounts.size() > 1) {
                                    Intent deleteIntent = new Intent(AccountManageActivity.this, AccountDeleteActivity.class);

                                    Bundle bundle = new Bundle();
                                    String accountListJson = new Gson()
                                            .toJson(filteredAccounts.size() > 0 ? filteredAccounts : allAccounts);
                                    // The Gson output is a String, so it is stored with
                                    // putSerializable. The delete screen has to read it under
                                    // "accountList" and parse the JSON back.
                                    bundle.putSerializable("accountList", accountListJson);

                                    deleteIntent.putExtras(bundle);

                                    startActivity(deleteIntent);
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), "不能删除登录账号！");
                                }
                            }
                        }

                        @Override
                        public void onPopupDismissed() {

                        }
                    });

                    accountPopupMenu.setAnimationStyle(R.style.MyDialogStyle);
                }

                // Shown on every tap, anchored below the action bar.
                accountPopupMenu.showAsDropDown(actionBar);
            }
        });
    }

    @Override
    protected void initViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.rlayout_account_manage_search);
        keywordEdit = (EditText) findViewById(R.id.edtTxt_account_manage_keywords);
        clearButton = (ImageButton) findViewById(R.id.imgBtn_account_manage_delete);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

        accountListView = (ListView) findViewById(R.id.ky_health_account_manage_lsitview);
        // loadAccounts returns accountList immediately, still empty on the first call. The
        // database rows reach the adapter later, in onAccountsLoaded.
        accountList = loadAccounts();
        accountAdapter = new AccountManageAdapter(this, accountList);
        LayoutInflater inflater = getLayoutInflater();
        View footerView = inflater.inflate(R.layout.account_manage_list_footer, null);
        // The footer is added before setAdapter and occupies the last list position, which the
        // click handler skips.
        accountListView.addFooterView(footerView);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCount includes the footer. With 3 accounts getCount is 4, so a tap at
                // position 3 (the footer) is ignored.
                if (position != accountListView.getCount() - 1) {

                    // Tapping the account that is already logged in does nothing. Otherwise the
                    // row's user name, nickname and token are copied into fields for the confirm
                    // handler to read.
                    if (!app.getLoginId().equals(accountList.get(position).getUserId())) {
                        userName = accountList.get(position).getUserName();
                        nickName = accountList.get(position).getNickName();
                        token = accountList.get(position).getToken();

                        // Picks the login route. A mobile-number user name means token login; a
                        // user name equal to the card-login string resource means ID card login;
                        // anything else goes to the open-connect route, whose log text names QQ or
                        // WeChat.
                        if (StringValidator.isMobileNumber(userName)) {

                            // token登录
                            showSwitchAccountDialog(true,false);

                        } else {
                            if (userName.equals(getString(R.string.ky_str_more_account_card_login))) {
                                showSwitchAccountDialog(false,true);
                            }else{
                                showSwitchAccountDialog(false,false);
                            }
                        }

                    }

                }

            }
        });
        // The logout button's clicks are routed to this activity's onClick.
        findViewById(R.id.btn_account_manage_logout).setOnClickListener(this);
    }

    @Override
    protected void setListeners() {
        clearButton.setOnClickListener(this);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter uses the trimmed text, but the clear button follows the untrimmed
                // length. Typing only spaces therefore shows the clear button while the filter
                // treats the keyword as empty and shows every account.
                searchKeyword = keywordEdit.getText().toString().trim();

                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }

                filterAccounts(searchKeyword);
            }
        });

    }

    /**
     * Matches by case-insensitive substring against nickname or user name; for example, keyword
     * "Ann" keeps the nickname "joanna". An empty keyword restores all accounts and shows the
     * delete button. With a keyword, the delete button is hidden when nothing matches or when the
     * only match is the logged-in account.
     */
    synchronized private void filterAccounts(String searchKeyword) {
        // Cleared first so no matches from the previous keyword remain, including when the early
        // return below is taken.
        filteredAccounts.clear();

        if (TextUtils.isEmpty(searchKeyword)) {
            accountAdapter.replaceAccounts(allAccounts);
            accountPopupMenu.showDeleteButton();
            return;
        }

        for (AccountTableItem account : allAccounts) {
            if (account.getNickName().toLowerCase().contains(searchKeyword.toLowerCase())
                    || account.getUserName().toLowerCase().contains(searchKeyword.toLowerCase())) {
                filteredAccounts.add(account);
            }
        }

        accountAdapter.replaceAccounts(filteredAccounts);
        if (filteredAccounts.size() == 0
                || (filteredAccounts.size() == 1 && filteredAccounts.get(0).getUserId().equals(app.getLoginId()))) {
            accountPopupMenu.hideDeleteButton();
        } else {
            accountPopupMenu.showDeleteButton();
        }
    }

    @Override
    protected void loadData() {

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only when the application flag is set. The task clears that flag and reapplies
        // the current keyword to the fresh list. The returned list is not used here.
        if (app.isRefreshedAccount()) {
            loadAccounts();
        }
    }

    /**
     * The click handler passes at most one true flag: isByToken for mobile-number names,
     * isCardNoLogin for the card-login name.
     */
    private void showSwitchAccountDialog(final boolean isByToken, final boolean isCardNoLogin) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setMessage("是否切换用户？");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCancelButtonVisible(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog source) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog source) {
                // Plan preferences and local tables are cleared before the network check. They are
                // therefore gone even when the device is offline and no login is attempted.
                clearSession();
                if (NetworkUtils.isNetworkAvailable(AccountManageActivity.this)) {
                    DialogUtils.showProgress(AccountManageActivity.this,
                            true,"切换账户...");
                    // The BLE data receive service stops before the request is sent. The progress
                    // dialog stays up until a callback or a success handler dismisses it.
                    LsBleManager.getInstance().stopDataReceiveService();
                    if (isByToken) {
                        loginByToken(token);
                    }else{
                        requestOpenConnectLogin(token,isCardNoLogin);
                    }
                } else {
                    ToastUtil.showToastResource(AccountManageActivity.this, R.string.ky_str_login_login_open_net);
                }
                // Dismissed right after the request is started or the offline toast is shown; the
                // login result arrives later through the callbacks.
                dialog.dismiss();
            }
        })
                .show();
    }

    /**
     * 清除本地数据
     */
    private void clearLocalData() {
        // Fetches the singleton again when the held instance reports closed, so the deletes below
        // run on an open database.
        if (dataBaseManager.isClosed()) {
            dataBaseManager = DataBaseManager.getInstance();
        }
        // Empties four tables. Account rows are not touched here, so the stored accounts survive a
        // switch.
        dataBaseManager.DelTableAllData("FITBAND_TABLE");
        dataBaseManager.DelTableAllData("SPLASH_IMAGE_TABLE");
        dataBaseManager.DelTableAllData("STEP_TABLE");
        dataBaseManager.DelTableAllData("NOTIMESSAGE_TABLE");
    }

    /**
     * Runs the account query in doInBackground and changes views only in onPreExecute and
     * onPostExecute, which AsyncTask runs on the main thread. The Integer arguments reach
     * queryAccounts but are never read.
     */
    class AccountLoadTask extends AsyncTask<Integer, Integer, List<AccountTableItem>> {
        @Override
        protected List<AccountTableItem> doInBackground(Integer... integers) {
            return queryAccounts(integers);
        }

        @Override
        protected void onPostExecute(List<AccountTableItem> accountTableItems) {
            onAccountsLoaded(accountTableItems);
        }

        protected List<AccountTableItem> queryAccounts(Integer... args) {
            List<AccountTableItem> accounts = null;
            try {
                // Any exception is printed and the result stays null, which onAccountsLoaded
                // handles the same way as an empty list.
                accounts = dataBaseManager.GetAccountListData();
            } catch (Exception exp) {
                exp.printStackTrace();
            }

            return accounts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        protected void onAccountsLoaded(List<AccountTableItem> accountTableItems) {
            progressBar.setVisibility(View.GONE);
            // On a null or empty result, the progress bar is hidden while allAccounts and the list
            // are left as they were.
            if (null != accountTableItems && accountTableItems.size() > 0) {
                allAccounts = accountTableItems;

                // On a refresh, the list is rebuilt through filterAccounts with the current
                // keyword, which also updates the delete button. Otherwise the rows are passed to
                // addAccounts and the view is notified.
                if (app.isRefreshedAccount()) {
                    app.setRefreshedAccount(false);
                    filterAccounts(searchKeyword);
                } else {
                    accountAdapter.addAccounts(accountTableItems);
                    accountAdapter.notifyDataSetChanged();
                }
            } else {
                DebugLog.logLongError(TAG, "load failed...");
            }
        }
    }

    // 加载和显示账号列表
    private List<AccountTableItem> loadAccounts() {
        if (accountList == null) {
            accountList = new ArrayList<>();
        }

        // The task is handed to ExecutorManager; this method does not wait for it to finish.
        ExecutorManager.executeTask(new AccountLoadTask());
        return accountList;
    }

    /**
     * Card login posts the token as "token" to /user/login/Idcard. Otherwise the same value goes
     * as "uid" to /user/openConnect. Both requests share this one callback.
     */
    private void requestOpenConnectLogin(String token, final boolean isCardNoLogin){
        StringCallback callBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.dismissProgress();
                ToastUtil.showToastResource(AccountManageActivity.this,
                        R.string.ky_str_login_login_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                DebugLog.logDebugWithTag(TAG, "QQ或微信登录");

                // A null parse result shows the server-error toast, and a code other than "200"
                // shows the server's description. Only "200" leads to onLoginSuccess, which
                // dismisses the progress dialog itself.
                BaseEntity baseEntity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity<LoginDataEntity>>() {
                        }.getType());

                if (baseEntity == null) {
                    DialogUtils.dismissProgress();
                    ToastUtil.showToastResource(AccountManageActivity.this,
                            R.string.default_toast_server_back_error);
                } else if ("200".equals(baseEntity.getCode())) {
                    onLoginSuccess((LoginDataEntity)baseEntity.getDetail(), isCardNoLogin);
                }else {
                    DialogUtils.dismissProgress();
                    ToastUtil.showToast(AccountManageActivity.this, baseEntity.getDescription());
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

        };
        (isCardNoLogin
                ? HttpUtils.post("/user/login/Idcard").addParams(TOKEN_KEY, token)
                : HttpUtils.post("/user/openConnect").addParams(UID_KEY, token))
                .build().execute(callBack);
    }

    /**
     * Posts the stored token to /user/login. Response handling matches requestOpenConnectLogin,
     * but a failed request shows the network-failure message instead of the login-failure one.
     */
    private void loginByToken(final String token) {
        StringCallback callBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.dismissProgress();
                ToastUtil.showToastResource(AccountManageActivity.this,
                        R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                //请求成功后进行的网络解析操作
                DebugLog.logDebugWithTag(TAG, "token登录");

                BaseEntity baseEntity = HttpUtils.parse(response,
                        new TypeToken<BaseEntity<LoginDataEntity>>() {
                        }.getType());
                if (baseEntity == null) {
                    DialogUtils.dismissProgress();
                    ToastUtil.showToastResource(AccountManageActivity.this,
                            R.string.default_toast_server_back_error);
                } else if ("200".equals(baseEntity.getCode())) {
                    onTokenLoginSuccess((LoginDataEntity) baseEntity.getDetail());
                } else {
                    DialogUtils.dismissProgress();
                    ToastUtil.showToast(AccountManageActivity.this, baseEntity.getDescription());
                }

            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
        };
        HttpUtils.post("/user/login")
                .addParams(TOKEN_KEY, token)
                .build()
                .execute(callBack);
    }

    @Override
    public void onClick(View view){
        // The logout button opens a confirmation dialog. The clear button empties the text, which
        // fires afterTextChanged and so resets the filter to all accounts.
        switch (view.getId()){
            case R.id.btn_account_manage_logout:
                showLogoutDialog();
                break;
            case R.id.imgBtn_account_manage_delete:
                keywordEdit.setText("");
                break;
        }
    }

    private void showLogoutDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("");
        dialog.setMessage("您确定要退出登录吗？");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCancelButtonVisible(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog source) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog source) {
                // The order is: MIMC logout (a failure is only logged), push stopped, the current
                // row deleted, and the local tables cleared with errors caught so the later steps
                // still run. Then preferences are cleared, the BLE and step services stopped, and
                // the session cleared, before LoginActivity starts and this screen finishes.
                if (UserManager.getInstance().getUser() != null) {
                    if (!UserManager.getInstance().getUser().logout()) {
                        DebugLog.logInfoWithTag(TAG, "小米即时通讯退出失败");
                    }
                }

                JPushInterface.stopPush(getApplicationContext());

                // Deletes by currentUserId, which was captured in setupViews, not by a fresh read
                // of the login id.
                dataBaseManager.DelAccountDataItem(currentUserId);
                try {
                    clearLocalData();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                app.clearPlanPreferences();
                app.clearLogPreferences();
                LsBleManager.getInstance().stopDataReceiveService();
                NumberUtils.clear(AccountManageActivity.this);
                dialog.dismiss();

                stopService(new Intent(getApplicationContext(), StepService.class));
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginActivity.class);
                SessionManager.getInstance().clear();
                startActivity(intent);
                finish();
            }
        }).show();
    }

    /**
     * 登录成功
     *
     * @param loginDataEntity 登录返回的数据
     */
    private void onLoginSuccess(LoginDataEntity loginDataEntity, boolean isCardLogin) {
        // Clears the MIMC sessions first, then stores the new login with an empty user name and
        // the clicked row's nickname.
        MimcSessionManager.getInstance().clearAll();

        app.saveLogin("", token);
        app.setLoginId(loginDataEntity.getUserId());
        app.setBasicInfo(loginDataEntity.getIsBasicInfo().trim());
        app.setNickName(nickName);
        // Sets the login mode: "2" for card login, "1" for open connect. onTokenLoginSuccess
        // stores "0".
        if (isCardLogin){
            app.setOauthLogin("2");
        }else {
            app.setOauthLogin("1");
        }

        // login success, go home page
        stopService(new Intent(getApplicationContext(), StepService.class));

        // 登录小米的即时通讯
        loginMimc(loginDataEntity);

        // 去数据库创建个人对应的表
        createContactsTable(loginDataEntity.getUserId());

        DialogUtils.dismissProgress();

        // basicInfo "1" opens BaseInfoActivity with isFinshActivity set to "0", and "0" opens
        // MainActivity. Any other value returns here after the progress dialog is dismissed: this
        // screen stays open and the session is not cleared, although the new login is already
        // stored.
        String basicInfo = app.getBasicInfo();
        Intent mainIntent = new Intent();

        if ("1".equals(basicInfo)) {
            mainIntent.putExtra("isFinshActivity", "0");
            mainIntent.setClass(getApplicationContext(), BaseInfoActivity.class);

        } else if ("0".equals(basicInfo)) {
            mainIntent.setClass(getApplicationContext(), MainActivity.class);
        } else {
            return;
        }

        SessionManager.getInstance().clear();
        startActivity(mainIntent);
        finish();
    }

    /**
     * Called before every switch attempt. Unlike logout, it leaves log preferences, push and the
     * account rows in place.
     */
    private void clearSession(){
        app.clearPlanPreferences();
        clearLocalData();
    }

    /**
     * 登录成功
     *
     * @param loginDataEntity 登录返回的数据
     */
    private void onTokenLoginSuccess(LoginDataEntity loginDataEntity) {
        // Follows the same steps as onLoginSuccess, but saves userName with the token and does not
        // store a nickname.
        MimcSessionManager.getInstance().clearAll();

        app.saveLogin(userName, token);
        app.setLoginId(loginDataEntity.getUserId());
        app.setBasicInfo(loginDataEntity.getIsBasicInfo().trim());
        // login success, go home page
        stopService(new Intent(getApplicationContext(), StepService.class));
        // "0" marks a token login; the other routes store "1" or "2".
        app.setOauthLogin("0");

        loginMimc(loginDataEntity);

        // 去数据库创建个人对应的表
        createContactsTable(loginDataEntity.getUserId());

        DialogUtils.dismissProgress();

        String basicInfo = app.getBasicInfo();
        Intent mainIntent = new Intent();

        if ("1".equals(basicInfo)) {
            mainIntent.putExtra("isFinshActivity", "0");
            mainIntent.setClass(getApplicationContext(), BaseInfoActivity.class);
        } else if ("0".equals(basicInfo)) {
            mainIntent.setClass(getApplicationContext(), MainActivity.class);
        }

        SessionManager.getInstance().clear();
        startActivity(mainIntent);
        finish();
    }

    /**
     * Skips instant messaging when no MIMC token arrives. Otherwise UserManager creates the user,
     * and the result of login() is only logged, so a failed sign-in does not block the switch.
     */
    private void loginMimc(LoginDataEntity loginDataEntity) {
        if (TextUtils.isEmpty(loginDataEntity.getMIMCtoken())) {
            DebugLog.logDebugWithTag(TAG, "MIMCtoken为空");
            return;
        }

        MIMCUser mimcUser = UserManager.getInstance().login(loginDataEntity.getUserId(),
                loginDataEntity.getMIMCtoken());
        if (null != mimcUser) {
            if (mimcUser.login()) {
                DebugLog.logDebugWithTag(TAG, "小米即时通讯登录成功");
            } else {
                DebugLog.logDebugWithTag(TAG, "小米即时通讯登录失败");
            }
        } else {
            DebugLog.logDebugWithTag(TAG, "mimcUser为空");
        }
    }

    /**
     * 创建通信录
     *
     * @param userId
     */
    private void createContactsTable(String userId) {
        // Builds the DAO on the application context and creates the contacts table for this user
        // id after each successful switch.
        MIMCContactsDao mimcContactsDao = new MIMCContactsDao(app);
        mimcContactsDao.createTable(userId);
    }
}
