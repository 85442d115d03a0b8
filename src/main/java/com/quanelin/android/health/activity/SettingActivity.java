/*
 * Settings screen that shows the signed-in user's avatar, nickname, phone and a hint icon, all
 * read from the application object. These views are filled again on each onResume, so changes made
 * on other screens show up on return. initViews registers ten rows with the activity itself as
 * click listener. onClick then opens a screen or a WebViewActivity page for each row. Activity
 * results are also passed to the Umeng share API.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.personal.AlertPersonalInfoActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import de.hdodenhof.circleimageview.CircleImageView;
import com.umeng.socialize.UMShareAPI;

/**
 * 设置Activity
 */
public class SettingActivity extends BaseActivity {

    private KYunHealthApplication app;
    private CircleImageView avatar;
    private TextView userName;
    private TextView userPhone;
    private ImageView hintIcon;

    @Override
    protected int getLayoutId() {
        // Storing the application instance here is a side effect that onResume relies on when it
        // reads the profile values.
        app = KYunHealthApplication.getInstance();
        return R.layout.activity_setting;
    }

    @Override
    protected void setupViews() {
        ActionBar actionType = (ActionBar) findViewById(R.id.actionbar);
        actionType.setTitle("设置");
        actionType.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        avatar = (CircleImageView) findViewById(R.id.avatar);
        hintIcon = (ImageView) findViewById(R.id.iv_hint);
        userName = (TextView) findViewById(R.id.user_name);
        userPhone = (TextView) findViewById(R.id.user_phone);
        findViewById(R.id.ll_personal).setOnClickListener(this);
        findViewById(R.id.ll_account).setOnClickListener(this);
        findViewById(R.id.ll_alert_psd).setOnClickListener(this);
        findViewById(R.id.ll_msg).setOnClickListener(this);
        findViewById(R.id.ll_home).setOnClickListener(this);
        findViewById(R.id.ll_help).setOnClickListener(this);
        findViewById(R.id.ll_friend).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_bind_device).setOnClickListener(this);
        // Every row uses this activity as its listener, so a new row needs a matching case in
        // onClick.
        findViewById(R.id.ll_unregister).setOnClickListener(this);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        // With no avatar URL, Glide is not called and the view keeps whatever image it already
        // has.
        if(!StringValidator.isEmptyOrNull(app.getShareAvatar())) {
            Glide.with(this).load(app.getShareAvatar()).into(avatar);
        }
        userName.setText(app.getChatNickName());
        userPhone.setText(app.getShareMobile());
        // The hint icon shows only when the VIP flag is exactly "0". Any other value, including
        // null, hides it, and calling equals on the literal avoids a null dereference.
        if ("0".equals(app.getShareIsVip())) {
            hintIcon.setVisibility(View.VISIBLE);
        } else {
            hintIcon.setVisibility(View.GONE);
        }
        super.onResume();
        // Runs after super.onResume, once the profile views have been refilled.
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //友盟回调
        UMShareAPI.get(SettingActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Ids with no matching case are ignored.
        switch (v.getId()) {
            /** 个人资料 **/
            case R.id.ll_personal:
                startActivity(new Intent(SettingActivity.this, AlertPersonalInfoActivity.class));
                break;
            /** 账户管理 **/
            case R.id.ll_account:
                openActivity(AccountManageActivity.class);
                break;
            /** 修改密码 **/
            case R.id.ll_alert_psd:
                // Password change is offered only when the account has a login name. Otherwise the
                // toast says third-party sign-in accounts cannot change their password.
                if(!StringValidator.isEmptyOrNull(app.getLoginName())){
                    openActivity(FindPasswordActivity.class);
                }else {
                    ToastUtil.showToast(this, "第三方登录不能修改密码！");
                }

                break;
            /** 消息设置 **/
            case R.id.ll_msg:
                openActivity(ChattingSettingActivity.class);
                break;
            /** 绑定设备 **/
            case R.id.ll_bind_device:
                openActivity(BindingDeviceActivity.class);
                break;
            /** 家人关怀 **/
            case R.id.ll_home:
                // WebViewActivity reads the page title from "useSelfTitle" and the address from
                // "url".
                Intent intentHome =new Intent(this,WebViewActivity.class);
                Bundle bundleHome =new Bundle();
                bundleHome.putString("useSelfTitle","家人关怀");
                bundleHome.putString("url","http://www.healthsite.example/pages/html/care/careprocess.html");
                intentHome.putExtras(bundleHome);
                startActivity(intentHome);
                break;
            /** 使用帮助 **/
            case R.id.ll_help:
                Intent intentHelp =new Intent(this,WebViewActivity.class);
                Bundle bundleHelp =new Bundle();
                bundleHelp.putString("useSelfTitle","使用帮助");
                bundleHelp.putString("url","http://cms.healthsite.example/front/help/article/10");
                intentHelp.putExtras(bundleHelp);
                startActivity(intentHelp);
                break;
            /** 邀请好友 **/
            case R.id.ll_friend:
                openActivity(InviteFriendRegisterActivity.class);
                break;
            /** 关于 **/
            case R.id.ll_about:
                openActivity(AboutActivity.class);
                break;
            /** 注销账户 **/
            case R.id.ll_unregister:
                openActivity(UnregisterActivity.class);
                break;
        }
    }
}
