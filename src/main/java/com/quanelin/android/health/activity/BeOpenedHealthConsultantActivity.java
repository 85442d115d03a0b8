/*
 * Shows a pending health-consultant service offer to the logged-in user and lets them accept or
 * decline it. If an IsVipEntity arrives in the intent under "isVipEntity", it is used directly.
 * Otherwise loadData fetches one from /rest/vip/isVipNew and routes by its status: "1" fills this
 * screen, "2" opens MyHealthConsultantActivity, and anything else opens EmptyActivity. Both
 * buttons go through submitConfirm, which posts result "1" or "0" to /rest/vip/confirmNew; a reply
 * with data status "1" moves on to the next screen. updateView reads the shared vipEntity field,
 * so it needs initViews to have found the views and vipEntity to be non-null.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.IsAgreeVip;
import com.quanelin.android.health.entity.IsVipEntity;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/***
 * 我的健康顾问(问诊服务开通的前端页面)
 */

public class BeOpenedHealthConsultantActivity extends BaseActivity {
    /**
     * Views looked up in initViews. The back control is a TextView, and its clicks reach the same
     * onClick as the two buttons.
     */
    private TextView backButton;
    private ImageView logoImageView;
    private TextView titleTextView;
    private TextView startTimeTextView;
    private Button confirmButton;
    private Button rejectButton;

    //只在"2".equals(vipEntity.getStatus())时显示
    private TextView otimeToTextView;
    /**
     * Paired with otimeToTextView: both are hidden together whenever the status is not "2".
     */
    private TextView endTimeTextView;

    /**
     * Offer shown on this screen. It is set from the intent in setupViews or from a status-"1"
     * response in loadData, and it stays null until one of those sets it.
     */
    private IsVipEntity vipEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_be_opened_health_consultant;
    }

    @Override
    protected void setupViews() {
        // Null when the launcher passes no extra. loadData takes null as the cue to ask the
        // server, so this must run before loadData.
        vipEntity = (IsVipEntity) getIntent().getSerializableExtra("isVipEntity");
    }

    @Override
    protected void initViews() {
        backButton = (TextView) findViewById(R.id.actionbar_be_opened_ha_back);
        logoImageView =  (ImageView) findViewById(R.id.imgView_be_opened_ha_logo);
        titleTextView =  (TextView) findViewById(R.id.tv_be_opened_ha_title);
        startTimeTextView =  (TextView) findViewById(R.id.tv_be_opened_ha_start_time);
        confirmButton =  (Button) findViewById(R.id.btn_be_opened_ha_confirm);
        rejectButton =  (Button) findViewById(R.id.btn_be_opened_ha_reject);

        //只在"2".equals(vipEntity.getStatus())时显示
        otimeToTextView =  (TextView) findViewById(R.id.tv_be_opened_ha_otime_to);
        endTimeTextView =  (TextView) findViewById(R.id.tv_be_opened_ha_end_time);


    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // With no entity from the intent, the server decides which screen to show. With one, the
        // views are filled at once and no request is made.
        if(vipEntity==null){
            HttpUtils.get("/rest/vip/isVipNew")
                     .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                     .build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            // The raw body goes to handleResponse, which parses it as
                            // ServerBaseEntity<IsVipEntity>.
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network failure only shows a toast, and the screen keeps its
                            // unfilled views.
                            ToastUtil.showToastResource(BeOpenedHealthConsultantActivity.this,R.string.default_toast_net_request_failed);
                        }

                        public void handleResponse(String response, int id){
                            ServerBaseEntity<IsVipEntity> entity = HttpUtils.parse(response,
                                    new TypeToken<ServerBaseEntity<IsVipEntity>>(){}.getType());
                            // A null from parse is treated as a reply the app could not read.
                            if(entity==null){
                                ToastUtil.showToastResource(BeOpenedHealthConsultantActivity.this,R.string.default_toast_server_back_error);
                            }else{
                                // The outer status says whether the call succeeded. The inner data
                                // status then picks the route, and getData() is used without a
                                // null check.
                                if ("success".equals(entity.getStatus())) {
                                    //1待确认 2已确认 其他不开通
                                    if("1".equals(entity.getData().getStatus())){
                                        vipEntity=entity.getData();
                                        updateView();
                                    }else if("2".equals(entity.getData().getStatus())){
                                        startActivity(new Intent(BeOpenedHealthConsultantActivity.this, MyHealthConsultantActivity.class));
                                        // finish removes this screen, so pressing back from the
                                        // next screen does not return to it.
                                        finish();
                                    }else{
                                        startActivity(new Intent(BeOpenedHealthConsultantActivity.this, EmptyActivity.class));
                                        finish();
                                    }
                                } else {
                                    // A non-success reply shows the server's own error text.
                                    ToastUtil.showToast(BeOpenedHealthConsultantActivity.this,entity.getErrorMsg());
                                }
                            }
                        }

                    });
        }else{
            updateView();
        }

    }

    /**
     * Fills the views from vipEntity. For example, status "2" shows the start and end times and
     * hides both buttons. Status "1" with duration 6 shows "6个月" in the start-time view and hides
     * the "to" label and the end time.
     */
    private void updateView(){
        // Glide loads the logo and falls back to the default head image on error. An empty or null
        // URL skips Glide and sets that image directly.
        if(!TextUtils.isEmpty(vipEntity.getOrgLogoUrl())){
            Glide.with(this).load(vipEntity.getOrgLogoUrl()).error(R.drawable.ic_be_opened_health_consultant_head).centerCrop().into(logoImageView);
        }else{
            logoImageView.setImageResource(R.drawable.ic_be_opened_health_consultant_head);
        }
        // A null or empty name becomes "" instead of the text "null".
        titleTextView.setText(TextUtils.isEmpty(vipEntity.getOrgName())?"":vipEntity.getOrgName());

        if("2".equals(vipEntity.getStatus())){
            startTimeTextView.setText(vipEntity.getStartTime());
            endTimeTextView.setText(vipEntity.getEndTime());
            confirmButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
        }else{
            startTimeTextView.setText(vipEntity.getDuration()+"个月");
            otimeToTextView.setVisibility(View.GONE);
            endTimeTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.actionbar_be_opened_ha_back:
                finish();
                break;
            case R.id.btn_be_opened_ha_confirm:
                submitConfirm(true);
                break;
            case R.id.btn_be_opened_ha_reject:
                submitConfirm(false);
                break;
            default:
                break;
        }

    }

    /**
     * 提交是否同意开通
     * @param isConfirm true表示同意开通(result为1) false表示不同意(result为0)
     */
    private void submitConfirm(final boolean isConfirm){
        // isConfirm is final so that the anonymous callback can read it later to choose the next
        // screen.
        HttpUtils.post("/rest/vip/confirmNew")
                .addParams("userId", KYunHealthApplication.getInstance().getLoginId())
                .addParams("result", isConfirm?"1":"0")
                .build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToastResource(BeOpenedHealthConsultantActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The progress dialog is shown before the request is sent, and onAfter
                        // dismisses it once the request ends.
                        DialogUtils.showProgress(BeOpenedHealthConsultantActivity.this, true, "提交中...");
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        DialogUtils.dismissProgress();
                    }

                    public void handleResponse(String response, int id){
                        ServerBaseEntity<IsAgreeVip> entity = HttpUtils.parse(response,
                                new TypeToken<ServerBaseEntity<IsAgreeVip>>(){}.getType());
                        if(entity==null){
                            ToastUtil.showToastResource(BeOpenedHealthConsultantActivity.this,R.string.default_toast_server_back_error);
                        }else{
                            if ("success".equals(entity.getStatus())) {
                                // The server's message is shown on every success reply. Only a
                                // data status of "1" leaves this screen; otherwise the user stays
                                // and can press again.
                                ToastUtil.showToast(BeOpenedHealthConsultantActivity.this, entity.getData().getMsg());
                                if("1".equals(entity.getData().getStatus())){
                                    // Accepting opens MyHealthConsultantActivity, and declining
                                    // opens ZxingSearchDoctorActivity.
                                    if(isConfirm){
                                        startActivity(new Intent(BeOpenedHealthConsultantActivity.this, MyHealthConsultantActivity.class));
                                    }else{
                                        startActivity(new Intent(BeOpenedHealthConsultantActivity.this, ZxingSearchDoctorActivity.class));
                                    }
                                    finish();
                                }
                            } else {
                                ToastUtil.showToast(BeOpenedHealthConsultantActivity.this,entity.getErrorMsg());
                            }
                        }
                    }

            });
    }

}
