/*
 * Shows the logged-in user's avatar and nickname from the application singleton, fetches the
 * user's invite code from "/user/inviteCode", and lets the user share an invite link to WeChat,
 * WeChat Moments, Weibo or QQ through UmengShareUtil. The InviteFriendEntity from that request is
 * the state the methods share: the response callback stores it, showInviteCode displays its code,
 * and onClick reads its share URL and code. Until the request succeeds that field stays null and
 * share clicks are ignored. onActivityResult passes results on to UMShareAPI so the share SDK sees
 * the outcome of the platform screens it opened.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.InviteFriendEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.view.ActionBar;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 邀请好友注册页面
 */
public class InviteFriendRegisterActivity extends BaseActivity {

    private ImageView headImageView;
    private TextView inviteCodeText;
    private TextView nicknameText;
    /**分享数据*/
    private InviteFriendEntity inviteFriendEntity;
    private boolean inviteReady = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend_register;
    }

    @Override
    protected void setupViews() {
        ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        bar.setTitle("邀请好友");
        bar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {

                return -1;
            }

            @Override
            public void onAction(View view) {

                InviteFriendRegisterActivity.this.finish();
            }
        });
    }

    @Override
    protected void initViews() {
        headImageView = (ImageView)findViewById(R.id.imgView_invite_friend_register_head);
        inviteCodeText = (TextView)findViewById(R.id.tv_invite_friend_register_code);
        nicknameText = (TextView)findViewById(R.id.tv_invite_friend_register_nickname);
    }

    @Override
    protected void setListeners() {
        // The four share buttons all use this activity as their listener, so every tap ends up in
        // onClick below.
        findViewById(R.id.weixin_invite_friend_register).setOnClickListener(this);
        findViewById(R.id.friend_invite_friend_register).setOnClickListener(this);
        findViewById(R.id.weibo_invite_friend_register).setOnClickListener(this);
        findViewById(R.id.qq_invite_friend_register).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // loadData reads headImageView and nicknameText, so initViews must already have assigned
        // them. TextUtils.isEmpty is true for both null and "", so either case shows the bundled
        // default head photo.
        if (TextUtils.isEmpty(KYunHealthApplication.getInstance().getShareAvatar())) {
            headImageView.setImageResource(R.drawable.ic_search_doctor_head_photo);
        } else {
            // The same drawable is used as the Glide placeholder while the URL loads, and
            // dontAnimate drops the fade so the placeholder is swapped without a transition.
            Glide.with(this)
                    .load(KYunHealthApplication.getInstance().getShareAvatar())
                    .placeholder(R.drawable.ic_search_doctor_head_photo)
                    .dontAnimate()
                    .into(headImageView);
        }
        nicknameText.setText(KYunHealthApplication.getInstance().getChatNickName());
        //获取邀请码
        HttpUtils.get("/user/inviteCode")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The progress dialog opens before the request is sent, and onAfter closes
                        // it once the request has ended.
                        DialogUtils.showProgress(InviteFriendRegisterActivity.this, true, "正在获取邀请码...");
                    }
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        DialogUtils.dismissProgress();
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // onError covers transport failures. A reply that arrives but cannot be
                        // parsed is handled in onResponse with a different toast.
                        ToastUtil.showToastResource(InviteFriendRegisterActivity.this,
                                R.string.default_toast_net_request_failed);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity<InviteFriendEntity> entity = HttpUtils.parse(response,
                                new TypeToken<BaseEntity<InviteFriendEntity>>(){}.getType());
                        // A null parse result is reported as a server error rather than a network
                        // failure.
                        if (entity == null) {
                            ToastUtil.showToastResource(InviteFriendRegisterActivity.this, R.string.default_toast_server_back_error);
                            return;
                        }
                        // The code is compared as the string "200". Calling equals on the literal
                        // keeps a null code out of the success branch without throwing.
                        if ("200".equals(entity.getCode())) {
                            // Storing the entity is what turns the share buttons on, because
                            // onClick returns early while this field is null.
                            inviteFriendEntity = entity.getDetail();
                            showInviteCode(inviteFriendEntity);
                        } else {
                            ToastUtil.showToast(InviteFriendRegisterActivity.this, entity.getDescription());
                        }
                    }
                });
    }

    /**
     * 显示邀请码
     */
    private void showInviteCode(InviteFriendEntity entity) {
        inviteCodeText.setText(entity.getInviteCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress dialog UmengShareUtil still has open when the user comes back to
        // this screen, for example from a share target app.
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the share SDK would not get the results of the platform
        // activities it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A tap before the invite code has loaded does nothing: there is no toast and no share.
        if (inviteFriendEntity == null) {
            //不做响应
            return;
        }
        switch (v.getId()) {
            case R.id.weixin_invite_friend_register: //微信
                // WeChat, Moments and QQ all share the same title and a two-line text made of the
                // app name and a slogan. Each share passes the server's share URL and the same
                // last argument.
                UmengShareUtil.shareLinkToPlatform(this, SHARE_MEDIA.WEIXIN, "邀请好友",
                        getString(R.string.app_name) + "\n" + "最专业的健康管理软件", inviteFriendEntity.getShareUrl(), "22");
                break;
            case R.id.friend_invite_friend_register: //朋友圈
                UmengShareUtil.shareLinkToPlatform(this, SHARE_MEDIA.WEIXIN_CIRCLE, "邀请好友",
                        getString(R.string.app_name) + "\n" + "最专业的健康管理软件", inviteFriendEntity.getShareUrl(), "22");
                break;
            case R.id.weibo_invite_friend_register: //微博
                // Weibo uses a longer message instead, with the invite code in quotes in the text,
                // for example '…邀请码'AB12'…'. The link is still the same share URL.
                UmengShareUtil.shareLinkToPlatform(this, SHARE_MEDIA.SINA, "邀请好友",
                        "我正在使用"+getString(R.string.app_name)+"APP进行健康管理哦！"+getString(R.string.app_name)
                                +"不仅可以管理慢病还可以帮助你查看每天的身体状况！这是我给你的邀请码'"+inviteFriendEntity.getInviteCode()+"'你也快来试试吧~~", inviteFriendEntity.getShareUrl(), "22");
                break;
            case R.id.qq_invite_friend_register: //QQ
                UmengShareUtil.shareLinkToPlatform(this, SHARE_MEDIA.QQ, "邀请好友",
                        getString(R.string.app_name) + "\n" + "最专业的健康管理软件", inviteFriendEntity.getShareUrl(), "22");
                break;
        }
    }
}
