/*
 * Shows a group's avatar, name and invite code, and shares a snapshot of the share area to one of
 * four social platforms. loadData fills the views from the groupAvatar, groupName and invite
 * intent extras, loading the avatar with Glide only when a URL is present and the network is up.
 * The four platform rows use this activity as their click listener. onClick saves the shareLayout
 * view to a cache file, wraps it as a UMImage and passes it to UmengShareUtil with the platform
 * chosen by view id. onResume and onActivityResult link the share flow back to this screen when
 * the user returns.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.utils.ScreenShotUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.utils.UmengShareUtil;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.view.ActionBar;
import de.hdodenhof.circleimageview.CircleImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 邀请好友
 */

public class InviteFriendActivity extends BaseActivity {
    private CircleImageView groupIcon;
    private TextView groupNameText;
    private TextView inviteCodeText;
    private LinearLayout shareLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected void setupViews() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("邀请好友");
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
    }

    @Override
    protected void initViews() {
        groupIcon = (CircleImageView) findViewById(R.id.group_icon);
        groupNameText = (TextView) findViewById(R.id.group_name);
        inviteCodeText = (TextView) findViewById(R.id.invite_code);

        LinearLayout weixinLayout = (LinearLayout) findViewById(R.id.weixin);
        LinearLayout friendLayout = (LinearLayout) findViewById(R.id.friend);
        LinearLayout weiboLayout = (LinearLayout) findViewById(R.id.weibo);
        LinearLayout qqLayout = (LinearLayout) findViewById(R.id.qq);
        // Each row is routed to onClick, which tells the rows apart by id.
        weixinLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.share);

    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        String groupAvatar = intent.getStringExtra("groupAvatar");
        String groupName = intent.getStringExtra("groupName");
        String inviteCode = intent.getStringExtra("invite");
        // An empty or null avatar leaves the default image; with no network a toast is shown
        // instead of starting a load.
        if (!StringValidator.isEmptyOrNull(groupAvatar)) {
            if (NetworkUtils.isNetworkAvailable((Context) this)) {
                Glide.with(this).load(groupAvatar).centerCrop().into(groupIcon);

            } else {
                ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
            }
        }

        groupNameText.setText(groupName);
        inviteCodeText.setText(inviteCode);

    }

    public void onClick(View v) {
        // The snapshot is taken on every click, before the platform switch, so the shared image
        // shows the group details as they are currently displayed; the UMImage points at
        // share_img_temp.cache under saveDir.
        ScreenShotUtils.saveViewCache(shareLayout);
        UMImage image = new
                UMImage(this, new File(ScreenShotUtils.saveDir + "share_img_temp.cache"));
        // Ids that are not among the four rows pass through without sharing.
        switch (v.getId()) {
            case R.id.weixin:
                UmengShareUtil.shareMediaToPlatform(InviteFriendActivity.this, image,"0", SHARE_MEDIA.WEIXIN);
                break;
            case R.id.friend:

                UmengShareUtil.shareMediaToPlatform(InviteFriendActivity.this, image,"0", SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.weibo:
                UmengShareUtil.shareMediaToPlatform(InviteFriendActivity.this, image,"0", SHARE_MEDIA.SINA);
                break;
            case R.id.qq:
                UmengShareUtil.shareMediaToPlatform(InviteFriendActivity.this, image,"0", SHARE_MEDIA.QQ);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user comes back, for example from a share app, and closes the share
        // helper's progress dialog.
        UmengShareUtil.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI, which the Umeng share SDK needs in order to deliver
        // callbacks for platforms that return through onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

}
