/*
 * Lets a user enter four blood-lipid readings, checks each against its range and decimal places,
 * posts them to the server and shows whether the result is normal. TC and TG are required, while
 * LDL-C and HDL-C may be left empty. A successful reply is kept in lipidEntity, handed back to the
 * caller through setResult with code 101, and reveals the result label, whose tap opens a detail
 * screen with the last accepted values. Alerts about points and abnormal results follow the reply,
 * one of them after a two-second timer that posts through handler to the main thread, and the
 * finished flag stops that timer from being scheduled while the screen is paused or closing.
 */
package com.quanelin.android.health.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.BloodLipidHistoryActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodLipidEntity;
import com.quanelin.android.health.entity.EveryDayEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class BloodLipidRecordActivity extends BaseActivity {
    private EditText tcEdit;
    private EditText tgEdit;
    private EditText ldlEdit;
    private EditText hdlEdit;
    private Button submitButton;
    private TextView completenessView; // 记录完整性
    private LinearLayout historyLayout; // 历史记录
    private LinearLayout dataLineLayout; // 历史数据
    private String tcText;
    private String tgText;
    private String ldlText;
    private String hdlText;

    /**
     * These hold the readings from the last successful submission only and start empty; they go to
     * the result screen, so edits made after a submit do not change what that screen shows.
     */
    private String lastTc = "";
    private String lastTg = "";
    private String lastLdl = "";
    private String lastHdl = "";
    /**
     * Holds the server detail from the last successful submission and is null until then, which is
     * why the label that reads it stays hidden until a success.
     */
    private BloodLipidEntity lipidEntity;
    /**
     * Set in onPause and in finish, so the delayed alert is not scheduled once the screen is
     * leaving; cleared again in onResume.
     */
    private boolean finished = false;
    private KYunHealthApplication app;
    /**
     * Created as a field on the main thread, so messages sent from the Timer's background thread
     * are handled on the main thread, where the dialog can be shown. Message 1 is the delayed
     * abnormal-lipid alert and needs lipidEntity and app to be set already.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DialogUtils.showBloodLipidAlert(lipidEntity
                                    .getDescription(), BloodLipidRecordActivity.this,
                            app.getLoginId());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_lipid_record;
    }

    @Override
    protected void setupViews() {
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        actionbar.setTitle("血脂数据录入");
        actionbar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return -1;
            }

            @Override
            public void onAction(View v) {
                finish();
            }
        });
        actionbar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.actionbar_right_help_selector;
            }

            @Override
            public void onAction(View v) {
                // Help opens an in-app web view, with the article address and its titles passed as
                // bundle extras.
                Intent intent = new Intent(BloodLipidRecordActivity.this, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url", "http://cms.vendor.example/front/help/article/3");
                b.putString("title", "血脂仪使用说明");
                b.putString("TAG", "0");
                b.putString("useSelfTitle", "血脂仪使用说明");
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        tcEdit = (EditText) this.findViewById(R.id.ky_blood_lipid_tc_edit);
        tgEdit = (EditText) this.findViewById(R.id.ky_blood_lipid_tg_edit);
        ldlEdit = (EditText) this.findViewById(R.id.ky_blood_LDL_C_edit);
        hdlEdit = (EditText) this.findViewById(R.id.ky_blood_lipid_hdl_c_edit);
        // The fields are limited to two decimal places as typed; submitRecord still checks the
        // decimal places itself on the trimmed text.
        StringValidator.limitDecimalDigits(tcEdit, 2);
        StringValidator.limitDecimalDigits(tgEdit, 2);
        StringValidator.limitDecimalDigits(ldlEdit, 2);
        StringValidator.limitDecimalDigits(hdlEdit, 2);
        submitButton = (Button) this.findViewById(R.id.ky_blood_lipid_enter_submit_btn);
        submitButton.setOnClickListener(this);

        completenessView = (TextView) this.findViewById(R.id.ky_blood_lipid_goal_completeness);
        // Hidden until a submission succeeds, since its click reads lipidEntity.
        completenessView.setVisibility(View.GONE);
        completenessView.setOnClickListener(this);

        historyLayout = (LinearLayout) this.findViewById(R.id.history);
        dataLineLayout = (LinearLayout) this.findViewById(R.id.data_line);
        historyLayout.setOnClickListener(this);
        dataLineLayout.setOnClickListener(this);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        // app must be set here before submitRecord or the handler calls app.getLoginId().
        app = KYunHealthApplication.getInstance();
    }

    @Override
    public void onClick(View v) {
        // initViews registers this activity as the listener for the history row, the statistics
        // row, the submit button and the result label, so all four route here.
        switch (v.getId()) {
            // 历史记录
            case R.id.history:
                Intent intent = new Intent(this, BloodLipidHistoryActivity.class);
                startActivity(intent);
                break;
            // 数据统计
            case R.id.data_line:
                Bundle bundle = new Bundle();
                bundle.putInt("graph", 10);
                bundle.putString("title", "血脂数据统计");
                bundle.putString("sharePoint", "12");
                openActivity(GraphActivity.class, bundle);
                break;
            case R.id.ky_blood_lipid_enter_submit_btn:
                submitRecord();
                break;
            // 血脂结果
            case R.id.ky_blood_lipid_goal_completeness:
                // The single entity is wrapped in a list for the "blood" extra, while the tc, tg,
                // ldl and hdl extras carry the last accepted readings rather than the current
                // field text.
                ArrayList<BloodLipidEntity> blood = new ArrayList<>();
                blood.add(lipidEntity);
                startActivity(new Intent(this, BloodLipidResultActivity.class).putExtra("blood", blood)
                        .putExtra("tc", lastTc).putExtra("tg", lastTg).putExtra("ldl", lastLdl).putExtra("hdl", lastHdl));
                break;
            default:
                break;
        }
    }

    private void submitRecord() {
        // The trimmed text goes into instance fields because the response callback later copies
        // these same strings into the result bean.
        tcText = tcEdit.getText().toString().trim();
        tgText = tgEdit.getText().toString().trim();
        ldlText = ldlEdit.getText().toString().trim();
        hdlText = hdlEdit.getText().toString().trim();
        if (StringValidator.isEmptyOrNull(tcText)) {
            ToastUtil.showToast(this, "TC值输入应在0.01-15.00之间");
            return;
        }
        // Bounds are inclusive: 0.01 and 15 pass, while 0 or 15.01 fail with the same message as
        // an empty field.
        if (NumberUtils.toDouble(tcText) < 0.01
                || NumberUtils.toDouble(tcText) > 15) {
            ToastUtil.showToast(this, "TC值输入应在0.01-15.00之间");
            return;
        }
        // The decimal check splits on the point. "3.456" gives two parts and the second has three
        // characters, so it is refused; "3." and "3" each split to one part, so neither is checked
        // here.
        if (tcText.split("\\.").length == 2) {
            if (tcText.split("\\.")[1].length() > 2) {
                ToastUtil.showToast(this, "请输入两位小数");
                return;
            }
        }
        if (StringValidator.isEmptyOrNull(tgText)) {
            ToastUtil.showToast(this, "TG值输入应在0.01-10.00之间");
            return;
        }
        if (NumberUtils.toDouble(tgText) < 0.01
                || NumberUtils.toDouble(tgText) > 10) {
            ToastUtil.showToast(this, "TG值输入应在0.01-10.00之间");
            return;
        }
        if (tgText.split("\\.").length == 2) {
            if (tgText.split("\\.")[1].length() > 2) {
                ToastUtil.showToast(this, "请输入两位小数");
                return;
            }
        }
        // LDL-C and HDL-C are optional: an empty field skips all of its checks and is still
        // posted, as an empty string.
        if (!StringValidator.isEmptyOrNull(ldlText)) {
            if (NumberUtils.toDouble(ldlText) < 0.01
                    || NumberUtils.toDouble(ldlText) > 10) {
                ToastUtil.showToast(this, "LDL-C值输入应在0.01-10.00之间");
                return;
            }
            if (ldlText.split("\\.").length == 2) {
                if (ldlText.split("\\.")[1].length() > 2) {
                    ToastUtil.showToast(this, "请输入两位小数");
                    return;
                }
            }
        }
        if (!StringValidator.isEmptyOrNull(hdlText)) {
            if (NumberUtils.toDouble(hdlText) < 0.01
                    || NumberUtils.toDouble(hdlText) > 5) {
                ToastUtil.showToast(this, "HDL-C值输入应在0.01-5.00之间");
                return;
            }
            if (hdlText.split("\\.").length == 2) {
                if (hdlText.split("\\.")[1].length() > 2) {
                    ToastUtil.showToast(this, "请输入两位小数");
                    return;
                }
            }
        }

        // The button stays unclickable while the request is in flight so repeated taps do not post
        // duplicates. Each exit below (error, parsed reply, no network) makes it clickable again.
        submitButton.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/bloodLipid/manual")
                    .addParams("tc", tcText).addParams("tg", tgText)
                    .addParams("ldl", ldlText).addParams("hdl", hdlText)
                    .addParams("userId", app.getLoginId())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            submitButton.setClickable(true);
                            ToastUtil.showToastResource(BloodLipidRecordActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        public void handleResponse(String resultStr, int id) {
                            submitButton.setClickable(true);

                            // A null parse result is treated like a network failure, and any code
                            // other than "200" shows the server's description instead.
                            BaseEntity result = HttpUtils.parse(resultStr, new TypeToken<BaseEntity<BloodLipidEntity>>() {
                            }.getType());
                            if (result == null) {
                                ToastUtil.showToastResource(BloodLipidRecordActivity.this, R.string.default_toast_net_request_failed);
                                return;
                            }
                            if ("200".equals(result.getCode())) {
                                //成功
                                lipidEntity = (BloodLipidEntity) result.getDetail();
                                EveryDayEntity.BloodLipidBean bean = new EveryDayEntity.BloodLipidBean();
                                bean.setHdl(hdlText);
                                bean.setLdl(ldlText);
                                bean.setTc(tcText);
                                bean.setTg(tgText);
                                bean.setHdlType(lipidEntity.getHdlType());
                                bean.setLdlType(lipidEntity.getLdlType());
                                bean.setTcType(lipidEntity.getTcType());
                                bean.setTgType(lipidEntity.getTgType());
                                // The bean pairs the submitted text with the server's per-reading
                                // type flags and is returned as extra "lipid" with result code 101
                                // to whichever screen started this one.
                                Intent intent = new Intent();
                                intent.putExtra("lipid", bean);
                                setResult(101, intent);
                                String type = lipidEntity.getType();
                                completenessView.setVisibility(View.VISIBLE);
                                String point = lipidEntity.getPoint();
                                if (!"0".equals(point)) {
                                    DialogUtils.showPointAlert(point, BloodLipidRecordActivity.this);
                                }
                                if ("0".equals(type)) {
                                    completenessView.setText("您的血脂：正常");
                                    completenessView
                                            .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_regular);
                                } else {
                                    completenessView.setText("您的血脂：异常");
                                    completenessView
                                            .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_danger);
                                    // For an abnormal result, the lipid alert appears at once when
                                    // no points dialog was shown; otherwise it waits 2000 ms so it
                                    // comes after the points dialog.
                                    if ("0".equals(point)) {
                                        DialogUtils.showBloodLipidAlert(lipidEntity
                                                        .getDescription(), BloodLipidRecordActivity.this,
                                                app.getLoginId());
                                    } else {
                                        // The timer thread only sends message 1, and the handler
                                        // shows the dialog on the main thread. If the screen is
                                        // already paused or finishing, no task is scheduled and
                                        // the alert is not shown.
                                        Timer timer = new Timer();
                                        if (!finished) {
                                            timer.schedule(new TimerTask() {

                                                @Override
                                                public void run() {
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }, 2000); // 2秒
                                        }
                                    }
                                }
                                // Saved only on success, so the result label opens with this
                                // submission's values.
                                lastTc = tcText;
                                lastTg = tgText;
                                lastLdl = ldlText;
                                lastHdl = hdlText;
                            } else {
                                //失败
                                ToastUtil.showToast(BloodLipidRecordActivity.this, result.getDescription());
                            }
                        }
                    });
        } else {
            // Without a network no request is made, so the button is released right away.
            submitButton.setClickable(true);
            ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen allows delayed alerts to be scheduled again.
        finished = false;
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so a response that arrives while the screen is paused skips the
        // delayed alert.
        finished = true;
        super.onPause();
    }

    @Override
    public void finish() {
        // Also set here so a response handled between finish and onPause schedules no alert.
        finished = true;
        super.finish();
    }

}
