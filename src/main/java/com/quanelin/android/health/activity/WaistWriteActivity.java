/*
 * Collects a waist circumference in cm, validates it locally and posts it with the logged-in
 * user's id to /waistline/manual, then shows the server's assessment in a result box coloured by
 * the returned type. setupViews builds the action bar with back and help actions. initViews
 * relabels the shared weight-entry layout and wires the submit, history and graph entries, and
 * checkAndSubmit decides whether submitWaist runs. While a request runs the submit button is
 * unclickable, and every outcome makes it clickable again.
 */
package com.quanelin.android.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.WaistHistoryActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodLipidEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class WaistWriteActivity extends BaseActivity {

    /**
     * Application singleton, fetched in setupViews and read in submitWaist for the login id.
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
        // waist fields.
        return R.layout.activity_weight_write;
    }

    @Override
    protected void setupViews() {
        application = KYunHealthApplication.getInstance();
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("腰围数据录入");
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
                Intent intent = new Intent(WaistWriteActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                // Extras under these four keys are handed to WebViewActivity along with the
                // intent.
                bundle.putString("url", "http://cms.example/front/help/article/13");
                bundle.putString("title", "腰围尺使用说明");
                bundle.putString("TAG", "0");
                bundle.putString("useSelfTitle", "腰围尺使用说明");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initViews() {
        TextView hint = (TextView) findViewById(R.id.hint);
        hint.setText("腰围");

        TextView unit = (TextView) findViewById(R.id.unit);
        unit.setText("cm");

        // No length filter or decimal limit is set in this method, so checkAndSubmit alone
        // enforces one decimal and the 10-200 range.
        valueInput = (EditText) findViewById(R.id.weight_record);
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

        final LinearLayout history = (LinearLayout) findViewById(R.id.history_weight);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WaistWriteActivity.this, WaistHistoryActivity.class));
            }
        });

        /**
         * 跳转到腰围图形页面
         */
        final LinearLayout data_line = (LinearLayout) findViewById(R.id.data_line_weight);
        data_line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Graph type 13 and share point "42" are passed unchanged for GraphActivity to
                // use.
                bundle.putInt("graph", 13);
                bundle.putString("title","腰围数据统计");//设置点进去后的title是什么
                bundle.putString("sharePoint", "42");
                openActivity(GraphActivity.class,bundle);
            }
        });

    }

    /**
     * 提交腰围，进行输入校验
     */
    private void checkAndSubmit() {
        // Trimmed so surrounding spaces neither count as content nor reach the server.
        String waist = valueInput.getText().toString().trim();

        // Empty input gets the range message rather than a separate message asking for a value.
        if(StringValidator.isEmptyOrNull(waist)){
            ToastUtil.showToast(WaistWriteActivity.this, "腰围输入应在10-200之间");
        } else if(waist.split("\\.").length==2 && waist.split("\\.")[1].length()>1){
            ToastUtil.showToast(WaistWriteActivity.this, "请输入一位小数");
        } else if (NumberUtils.toDouble(waist) < 10 || NumberUtils.toDouble(waist) > 200) {
            ToastUtil.showToast(WaistWriteActivity.this, "腰围输入应在10-200之间");
        }else {
            // The trimmed string, not a parsed number, is what gets sent.
            submitWaist(waist);
        }
    }

    /**
     * 提交腰围
     */
    private void submitWaist(final String waist) {
        // Blocks repeat taps while the request is pending; the error, response and no-network
        // branches below each restore it.
        submitButton.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.post("/waistline/manual")
                    .addParams("userId", application.getLoginId())
                    .addParams("waistline", waist)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    submitButton.setClickable(true);
                    ToastUtil.showToastResource(WaistWriteActivity.this, R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    // Re-enabled before parsing so an unreadable or rejected reply still lets the
                    // user retry.
                    submitButton.setClickable(true);

                    // The reply is parsed as a BaseEntity wrapping BloodLipidEntity; a null result
                    // counts as a server reply error.
                    BaseEntity<BloodLipidEntity> baseEntity = HttpUtils.parse(response, new TypeToken<BaseEntity<BloodLipidEntity>>() {
                    }.getType());
                    if (baseEntity == null) {
                        ToastUtil.showToastResource(WaistWriteActivity.this, R.string.default_toast_server_back_error);
                    } else {
                        // Success is the string code "200"; any other code shows the server's own
                        // description as a toast.
                        if ("200".equals(baseEntity.getCode())) {
                            BloodLipidEntity bloodLipidEntity = baseEntity.getDetail();

                            /**
                             * 展示结果区显示
                             */
                            resultView.setVisibility(View.VISIBLE);

                            // The displayed text comes from the server's description, not from the
                            // typed value.
                            resultView.setText("您的腰围：" +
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
                                DialogUtils.showPointAlert(bloodLipidEntity.getPoint(), WaistWriteActivity.this);
                            }
                        } else {
                            ToastUtil.showToast(WaistWriteActivity.this, baseEntity.getDescription());
                        }
                    }
                }
            });
        } else {
            // With no network nothing is sent and the button is re-enabled at once.
            submitButton.setClickable(true);
            ToastUtil.showToastResource(WaistWriteActivity.this, R.string.connect_failuer_toast);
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
