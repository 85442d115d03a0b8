/*
 * Lets the user type a uric acid reading in umol/L, checks it locally, and posts it with the
 * logged-in user's id to /uricAcid/manual. The server's verdict then fills a result box whose
 * background follows the returned type. setupViews builds the action bar with a back action and a
 * help page shown in WebViewActivity. initViews relabels a shared weight-entry layout and wires
 * the submit, history and graph entries, and checkAndSubmit decides whether submitUricAcid runs.
 * The submit button is made unclickable while a request runs and clickable again on every outcome.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.UricAcidHistoryActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodLipidEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.DebugLog;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class UricAcidWriteActivity extends BaseActivity{
    /**
     * Application singleton, fetched in setupViews and read in submitUricAcid for the login id and
     * to hand over an accepted reading.
     */
    private KYunHealthApplication application;

    private EditText valueInput; //用户输入区
    /**
     * Hidden until a successful response arrives; its text and background are replaced on each
     * success.
     */
    private TextView resultView; //测量结果区
    private Button submitButton; //提交按钮

    @Override
    protected int getLayoutId() {
        // Reuses the weight entry layout, so the weight_* view ids below refer to this screen's
        // uric acid fields.
        return R.layout.activity_weight_write;
    }

    @Override
    protected void setupViews() {
        application = KYunHealthApplication.getInstance();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("尿酸数据录入");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                // Returns -1 instead of a drawable id; onAction simply finishes the activity.
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.actionbar_right_help_selector;
            }

            @Override
            public void onAction(View view) {
                Intent intent = new Intent(UricAcidWriteActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // Extras under these four keys are handed to WebViewActivity along with the
                // intent.
                bundle.putString("url", "http://cms.example/front/help/article/12");
                bundle.putString("title", "尿酸检测仪使用说明");
                bundle.putString("TAG", "0");
                bundle.putString("useSelfTitle", "尿酸检测仪使用说明");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initViews() {
        TextView hint = (TextView) findViewById(R.id.hint);
        hint.setText("尿酸");

        TextView unit = (TextView) findViewById(R.id.unit);
        unit.setText("umol/L");

        valueInput = (EditText) findViewById(R.id.weight_record);
        // Caps the text at six characters, so the largest accepted value with a decimal, 2000.0,
        // just fits, while 2000.05 cannot be typed at all.
        valueInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        resultView = (TextView) findViewById(R.id.weight_result);
        /**
         * "测量结果区"初始隐藏
         */
        resultView.setVisibility(View.GONE);


        submitButton = (Button) findViewById(R.id.post_data);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });

        // checkAndSubmit still rejects more than one decimal digit, so the rule holds whatever
        // typing allowed.
        StringValidator.limitDecimalDigits(valueInput, 1);
        // Shows the view with id waist; the waist entry screen leaves that view as the layout
        // defines it.
        findViewById(R.id.waist).setVisibility(View.VISIBLE);
        TextView text = (TextView) findViewById(R.id.tv_title_msg);
        // Tells users of mmol/L meters to multiply by 1000, for example 0.42 mmol/L is entered as
        // 420, since only umol/L values from 50 to 2000 pass checkAndSubmit.
        text.setText("尿酸是人体内嘌呤的代谢产物,如您使用的是单位为mmol/L的机型，请在录入时用检测数值*1000换算成umol/L录入");

        final LinearLayout history = (LinearLayout) findViewById(R.id.history_weight);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UricAcidWriteActivity.this, UricAcidHistoryActivity.class));
            }
        });

        /**
         * 跳转到尿酸图形页面
         */
        final LinearLayout data_line = (LinearLayout) findViewById(R.id.data_line_weight);
        data_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Graph type 12 and share point "41" are passed unchanged for GraphActivity to
                // use.
                bundle.putInt("graph", 12);
                bundle.putString("title","尿酸数据统计");//设置点进去后的title是什么
                bundle.putString("sharePoint", "41");
                openActivity(GraphActivity.class,bundle);
            }
        });

    }


    /**
     * 提交尿酸，进行输入校验
     */
    private void checkAndSubmit() {
        // Trimmed so surrounding spaces neither count as content nor reach the server.
        String ua = valueInput.getText().toString().trim();

        // Empty input gets the range message rather than a separate message asking for a value.
        if(StringValidator.isEmptyOrNull(ua)){
            ToastUtil.showToast(UricAcidWriteActivity.this, "尿酸输入应在50-2000之间");
        } else if(ua.split("\\.").length==2 && ua.split("\\.")[1].length()>1){
            ToastUtil.showToast(UricAcidWriteActivity.this, "请输入一位小数");
        } else if (NumberUtils.toDouble(ua) < 50 || NumberUtils.toDouble(ua) > 2000) {
            ToastUtil.showToast(UricAcidWriteActivity.this, "尿酸输入应在50-2000之间");
        }else {
            // The trimmed string, not a parsed number, is sent, so "120" and "120.0" reach the
            // server exactly as typed.
            submitUricAcid(ua);
        }
    }

    /**
     * 提交尿酸
     */
    private void submitUricAcid(final String ua) {
        // Blocks repeat taps while the request is pending; the error, response and no-network
        // branches below each restore it.
        submitButton.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Sends userId and uricAcid as request parameters; the callback then runs onError or
            // onResponse.
            HttpUtils.post("/uricAcid/manual")
                    .addParams("userId", application.getLoginId())
                    .addParams("uricAcid", ua)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    submitButton.setClickable(true);
                    ToastUtil.showToastResource(UricAcidWriteActivity.this, R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    DebugLog.logInfoWithTag("UricAcidWriteActivity", "尿酸结果:" + response);
                    // Re-enabled before parsing so an unreadable or rejected reply still lets the
                    // user retry.
                    submitButton.setClickable(true);

                    // The reply is parsed as a BaseEntity wrapping BloodLipidEntity; a null result
                    // counts as a server reply error.
                    BaseEntity<BloodLipidEntity> baseEntity = HttpUtils.parse(response, new TypeToken<BaseEntity<BloodLipidEntity>>() {
                    }.getType());
                    if (baseEntity == null) {
                        ToastUtil.showToastResource(UricAcidWriteActivity.this, R.string.default_toast_server_back_error);
                    } else {
                        // Success is the string code "200"; any other code shows the server's own
                        // description as a toast.
                        if ("200".equals(baseEntity.getCode())) {
                            // Only an accepted value is passed to setUa, so a rejected reading is
                            // not handed to the application.
                            application.setUa(ua);
                            BloodLipidEntity bloodLipidEntity = baseEntity.getDetail();

                            /**
                             * 展示结果区显示
                             */
                            resultView.setVisibility(View.VISIBLE);

                            // The displayed text comes from the server's description, not from the
                            // typed value.
                            resultView.setText("您的尿酸:" +
                                            bloodLipidEntity.getDescription());

                            // Types "0", "1" and "2" select the regular, high and low backgrounds;
                            // any other type leaves whatever background the view already had.
                            String resultCode = bloodLipidEntity.getType();
                            if ("0".equals(resultCode) ) {
                                resultView.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_regular);
                            } else if ("1".equals(resultCode)) {
                                resultView.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_high);
                            } else if( "2".equals(resultCode)){
                                resultView.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_low);
                            }

                            // Any point value other than "0", including null, opens the point
                            // alert with that value.
                            if(!"0".equals(bloodLipidEntity.getPoint())) {
                                DialogUtils.showPointAlert(bloodLipidEntity.getPoint(), UricAcidWriteActivity.this);
                            }

                        } else {
                            ToastUtil.showToast(UricAcidWriteActivity.this, baseEntity.getDescription());
                        }
                    }
                }
            });
        } else {
            // With no network nothing is sent and the button is re-enabled at once.
            submitButton.setClickable(true);
            ToastUtil.showToastResource(UricAcidWriteActivity.this, R.string.connect_failuer_toast);
        }

    }

    /**
     * All listeners are set in initViews, so this hook and loadData do no work.
     */
    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Clicks are handled by the anonymous listeners set in initViews, not here.
     */
    @Override
    public void onClick(View v) {

    }
}
