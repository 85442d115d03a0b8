/*
 * Lets the logged-in user create a chat group by name. A tap on the create button goes to onClick,
 * which checks that the name is 1 to 10 characters long. createGroup then posts groupName and
 * userId to "/group", but only when a network is available. A "200" code in the parsed reply opens
 * GroupInfoActivity with the new group id and closes this screen. Any other code shows the
 * server's description in a confirm dialog, while request or parse failures show a network-failure
 * toast. finish is overridden so the soft keyboard is hidden on every way out.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.GroupIdEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class CreateGroupActivity extends BaseActivity {
    private EditText nameInput;
    private Button createButton;
    /**
     * Read in loadData and read again before each request, so the current login id is the one
     * sent.
     */
    private String userId;
    /**
     * Set in loadData. createGroup uses it, so loadData must run before the first tap on create.
     */
    private KYunHealthApplication app;
    /**
     * Its selected state follows the name field's focus.
     */
    private View selectView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void setupViews() {
        ImageView imageView = (ImageView) findViewById(R.id.tv_group_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    protected void initViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        createButton = (Button) findViewById(R.id.crete_group);
        createButton.setOnClickListener(this);
        selectView = findViewById(R.id.select_view);



    }

    @Override
    protected void setListeners() {
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                selectView.setSelected(hasFocus);
            }
        });
    }

    @Override
    protected void loadData() {
        app = KYunHealthApplication.getInstance();
        userId = app.getLoginId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.crete_group:
                String groupName = nameInput.getText().toString();
                // An empty or null name and a length outside 1-10 both give the same toast. For
                // example, an 11-character name passes the first test and fails the second.
                if(StringValidator.isEmptyOrNull(groupName)){
                    ToastUtil.showToast(this,"\u8bf7\u8f93\u51651-10\u4f4d\u7fa4\u7ec4\u540d\u79f0");
                }else if(groupName.length() < 1 || groupName.length() > 10){
                    ToastUtil.showToast(this,"\u8bf7\u8f93\u51651-10\u4f4d\u7fa4\u7ec4\u540d\u79f0");
                } else {
                    createGroup(groupName);
                }
            break;
        }
    }

    private void createGroup(String groupName) {
        userId = app.getLoginId();
        // With no network the method returns without a request or any message.
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/group")
                    .addParams("groupName", groupName)
                    .addParams("userId", userId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtil.showToastResource(CreateGroupActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The reply is parsed as a BaseEntity wrapping a GroupIdEntity. A null
                            // result is treated the same as a failed request.
                            BaseEntity entity = HttpUtils.parse(response, new TypeToken<BaseEntity<GroupIdEntity>>() {
                            }.getType());
                            if (entity == null) {
                                ToastUtil.showToastResource(CreateGroupActivity.this, R.string.default_toast_net_request_failed);
                                return;
                            }
                            // Success is the string "200". Because the literal is on the left, a
                            // null code simply takes the else branch.
                            if ("200".equals(entity.getCode())) {
                                Intent intent = new Intent();
                                // Adding "" turns the group id into a String extra.
                                intent.putExtra("groupId",((GroupIdEntity)entity.getDetail()).getGroupId()+ "" );
                                intent.setClass(CreateGroupActivity.this,GroupInfoActivity.class);
                                startActivity(intent);
                                // This call also hides the keyboard, through the finish override
                                // below.
                                finish();
                            } else {
                                // dialog is final so the listener can dismiss it; the listener's
                                // own argument is not used.
                                final ConfirmDialog dialog = new ConfirmDialog(CreateGroupActivity.this);
                                dialog.setTitleText("\u6e29\u99a8\u63d0\u793a");
                                dialog.setMessage(entity.getDescription());
                                dialog.setConfirmText("\u77e5\u9053\u4e86");
                                dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
                                    @Override
                                    public void onClick(ConfirmDialog confirmDialog) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
        }
    }

    @Override
    public void finish() {
        // Hiding input for the decor view's window token closes the keyboard for the whole window
        // before the activity closes. The null check covers a missing service.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
        super.finish();
    }
}
