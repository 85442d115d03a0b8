/*
 * Shows the saved accounts passed in as JSON under the "accountList" extra, leaves out the
 * logged-in user, and lets each remaining account be deleted after confirmation. setupViews
 * decodes the list. initViews filters it and binds an AccountManageAdapter that starts in edit
 * mode. The adapter reports delete taps through onDelete. A confirmed delete removes that user's
 * stored data through DataBaseManager, then drops the row from the adapter and sets the
 * application's refreshed-account flag.
 */
package com.quanelin.android.health.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.AccountManageAdapter;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.db.AccountTableItem;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import java.util.Iterator;
import java.util.List;

public class AccountDeleteActivity extends BaseActivity implements AccountManageAdapter.OnAccountDeleteListener {
    private KYunHealthApplication app;
    /**
     * Decoded in setupViews and filtered in place by removeCurrentUserAccount before the adapter
     * is built from it.
     */
    private List<AccountTableItem> accounts;
    private AccountManageAdapter adapter;
    private ListView listView;
    private DataBaseManager dataBaseManager;
    private ActionBar actionBar;

    @Override
    protected int getLayoutId() {
        return R.layout.kyun_activity_more_account_manage;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();
        // Singleton used only by the confirm handler in onDelete to delete account data.
        dataBaseManager = DataBaseManager.getInstance();


        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("删除账号");
        actionBar.setBackAction(new ActionBar.ActionBarAction(){
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                AccountDeleteActivity.this.finish();
            }
        });


        // ==解析参数
        Bundle b = getIntent().getExtras();
        // Without extras or "accountList" the list stays null and finish() is requested; initViews
        // then skips building the list.
        if(null != b){
            // --恢复账户列表
            accounts = new Gson().fromJson(b.getString("accountList")
                    , new TypeToken<List<AccountTableItem>>() {
                    }.getType());
        }
        if(null == accounts){
            ToastUtil.showToast(this,"没有可删除数据！");
            finish();
        }
    }

    @Override
    protected void initViews() {
        listView = (ListView) this.findViewById(R.id.ky_health_account_manage_lsitview);
        if (accounts == null) {
            return;
        }

        // Must run before the adapter is created, so the logged-in account never appears as a
        // deletable row; every entry whose userId matches the login id is removed, duplicates
        // included.
        removeCurrentUserAccount();

        adapter = new AccountManageAdapter(this, accounts);

        adapter.setListener(this);

        // The list opens directly in edit mode, with no toggle on this screen.
        adapter.setEditModeSilently(true);

        listView.setAdapter(adapter);
    }

    /**
     * 移除当前登录用户账户
     */
    private synchronized void removeCurrentUserAccount() {
        // Removing through the iterator avoids the ConcurrentModificationException that list
        // removal inside a for-each loop would throw.
        Iterator<AccountTableItem> it = accounts.iterator();
        while (it.hasNext()) {
            AccountTableItem item = it.next();

            if (item.getUserId().equals(app.getLoginId())) {
                it.remove();
            }
        }
    }



    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDelete(final int position) {
        //显示Dialog
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("是否删除此用户");
        dialog.setMessage("将会清空此用户本地所有数据。");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCancelButtonVisible(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog d) {
                dialog.dismiss();
            }
        });

        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog d) {

                try {
                    // The account is looked up in the adapter at click time by position, and
                    // deletion is keyed by its userId. A result of -1 leaves both the row and the
                    // application flag unchanged.
                    long rows = dataBaseManager.DelAccountDataItem(adapter.getAccount(position).getUserId());
                    if(rows != -1){
                        adapter.removeAccount(position);
                        app.setRefreshedAccount(true);
                    }
                } catch (Exception e) {
                    // A thrown exception is only printed; the row stays and the dialog still
                    // closes below.
                    e.printStackTrace();
                }

                // Runs after success, a -1 result, or an exception alike, so the dialog never
                // stays open.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
