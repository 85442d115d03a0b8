/*
 * Runs the About screen: a version label, an update marker, and rows that open the terms and
 * privacy pages in WebViewActivity, open the dialer with the hotline number, open the app-market
 * listing, or check for updates. setupViews keeps the application singleton, initViews binds the
 * two views, and loadData reads them, so the views must be bound before loadData runs. Update
 * state is shared through KYunHealthApplication. When its hasNew value is "0", the screen offers
 * the update dialog at once. For any other value it asks the server, stores the returned details,
 * and then decides.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.UpdateDataEntity;
import com.quanelin.android.health.utils.AppUpdateUtils;
import com.quanelin.android.health.utils.AppUtils;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * -----------------------------------------------------------------
 * 描述: 关于我们
 * -----------------------------------------------------------------
 */
public class AboutActivity extends BaseActivity {
    /**
     * Application singleton that handleResponse writes the fetched content, force, hasNew and url
     * values into; loadData and onClick read hasNew back from the application.
     */
    private KYunHealthApplication app;
    /**
     * Only ever made visible in this class, never hidden again; its starting visibility comes from
     * the layout.
     */
    private ImageView updateStateView; //更新状态
    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void setupViews() {
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        actionbar.setTitle("关于我们");
        actionbar.setBackAction(new ActionBar.ActionBarAction(){
            @Override
            public void onAction(View v) {
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });

        // Assigned here and not in checkForUpdate, so the response callback always finds it set.
        app = KYunHealthApplication.getInstance();
    }



    @Override
    protected void initViews() {
        updateStateView = (ImageView) findViewById(R.id.imgView_about_check_for_update_state);
        versionText = (TextView) findViewById(R.id.tv_about_version);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.rlayout_about_check_for_update).setOnClickListener(this);
        findViewById(R.id.rlayout_about_user_agreement).setOnClickListener(this);
        findViewById(R.id.rlayout_about_service_hotline).setOnClickListener(this);
        findViewById(R.id.rlayout_about_good).setOnClickListener(this);
        findViewById(R.id.rlayout_about_user_privacy).setOnClickListener(this);
    }


    @Override
    protected void loadData() {
        // Uses the cached hasNew value only; no request is made when the screen opens.
        if("0".equals(KYunHealthApplication.getInstance().getHasNew())){
            updateStateView.setVisibility(View.VISIBLE);
        }

        // A version name of "1.0.5" is shown as "v1.0.5".
        versionText.setText("v" + AppUtils.getVersionName(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlayout_about_check_for_update://检查更新
                // A cached "0" skips the server check and goes straight to the update dialog, but
                // only while a network is available; otherwise a toast from a string resource is
                // shown.
                if("0".equals(KYunHealthApplication.getInstance().getHasNew())){
                    if(NetworkUtils.isNetworkAvailable(this)) {
                        AppUpdateUtils.showUpdateDialog(this);
                    } else {
                        ToastUtil.showToastResource(this, R.string.ky_str_login_login_open_net);
                    }
                } else {
                    // Any other hasNew value, including null ("0".equals(null) is false), triggers
                    // a fresh server check.
                    checkForUpdate();
                }
                break;
            case R.id.rlayout_about_user_agreement://用户服务条约
                // The terms row and the privacy row pass the same two extras: "url" for the page
                // and "useSelfTitle", which is the app name plus a fixed suffix.
                Intent mIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("url", "http://www.vendor.example/pages/user/jiankanghenanmobileServiceTerms.html");
                mBundle.putString("useSelfTitle", getString(R.string.app_name) + "服务条款");
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.rlayout_about_user_privacy://隐私条款
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.vendor.example/pages/user/jkhnmobile_privacy_policies.html");
                bundle.putString("useSelfTitle", getString(R.string.app_name) + "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rlayout_about_service_hotline://客服热线
                // ACTION_DIAL only fills in the number in the dialer, so the user still has to
                // place the call.
                Uri telUri  = Uri.parse("tel:" + this.getResources().getString(R.string.str_hotline));
                Intent intent1 = new Intent(Intent.ACTION_DIAL,telUri);
                startActivity(intent1);
                break;
            case R.id.rlayout_about_good://给我们好评
                Uri uri=Uri.parse("market://details?id="+getPackageName());
                Intent  intent2=new Intent(Intent.ACTION_VIEW,uri);
                // Starting the market intent with no activity that can handle it would throw
                // ActivityNotFoundException, so the handlers are queried first and a toast is
                // shown when none exist.
                List<ResolveInfo> infos=getPackageManager().queryIntentActivities(intent2,64);
                if(infos!=null&&infos.size()>0){
                    startActivity(intent2);
                }else{
                    ToastUtil.showToast(this,"您手机上未安装应用市场");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检测版本更新
     */
    private void checkForUpdate() {
        // The path ends with the installed version name; for version "1.0.5" the request goes to
        // "/version/jkhnUser/1.0.5".
        RequestCall requestCall = HttpUtils.get("/version/jkhnUser/" + AppUtils.getVersionName(this)).build();
        requestCall.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Covers failures of the request itself; a reply the server sends but that fails
                // to parse is handled in handleResponse.
                ToastUtil.showToastResource(AboutActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String s, int i) {
                handleResponse(s, i);
            }

            @Override
            public void onBefore(Request request, int i) {
                super.onBefore(request, i);
                // The progress dialog opened here is closed in onAfter, so the two callbacks must
                // stay paired.
                DialogUtils.showProgress(AboutActivity.this, true, "检测更新...");
            }

            @Override
            public void onAfter(int i) {
                super.onAfter(i);
                DialogUtils.dismissProgress();
            }

            public void handleResponse(String response, int what) {
                // A null result, such as from an empty response body or malformed JSON, is
                // reported as a server error below.
                BaseEntity<UpdateDataEntity> data = HttpUtils.parse(response, new TypeToken<BaseEntity<UpdateDataEntity>>() {
                }.getType());
                if (null == data) {
                    ToastUtil.showToastResource(AboutActivity.this, R.string.default_toast_server_back_error);
                } else {
                    // Only the code "200" counts as success; any other code shows the description
                    // text the server returned.
                    if ("200".equals(data.getCode())) {
                        // All four detail fields are stored before hasNew is checked, so the check
                        // below sees the value just received and not the earlier cached one.
                        app.setContent(data.getDetail().getContent()); //内容
                        app.setForce(data.getDetail().getForce()); //是否强制更新
                        app.setHasNew(data.getDetail().getHasNew()); //是否有新版本
                        app.setUrl(data.getDetail().getUrl()); //更新地址
                        if ("0".equals(KYunHealthApplication.getInstance().getHasNew())) {
                            updateStateView.setVisibility(View.VISIBLE);
                            // The marker is shown here as well, so it matches what loadData would
                            // display on the next visit.
                            AppUpdateUtils.showUpdateDialog(AboutActivity.this);
                        } else {
                            ToastUtil.showToast(AboutActivity.this, "已经是最新版本！");
                        }
                    } else {
                        ToastUtil.showToast(AboutActivity.this, data.getDescription());
                    }
                }
            }
        });
    }
}
