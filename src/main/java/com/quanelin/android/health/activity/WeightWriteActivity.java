/*
 * Lets the user type in a body weight, checks it, compares it with the last stored weight and
 * posts it to the server, then shows the server's verdict. submitWeight validates the text and
 * works out the percentage change. Above 10 percent it asks for confirmation through
 * showFluctuationDialog, otherwise it calls uploadWeight directly. uploadWeight posts the weight
 * with the login id read in loadData and fills resultView from the reply. The action bar opens a
 * help page, and two rows open the history and statistics screens.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.WeightHistoryActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.WeightWriteEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;

import okhttp3.Call;


public class WeightWriteActivity extends BaseActivity {
    /**
     * Application instance set in loadData. It supplies the login id and the last stored weight
     * that submitWeight compares against.
     */
    private KYunHealthApplication app;
// 测量结果
    private TextView resultView;
    /**
     * Made non-clickable while an upload is pending. The network error, no-network and
     * parsed-reply paths make it clickable again.
     */
    private Button postButton;
    // 提交的体重数据
    private String weightText;


    /**
     * Login id read in loadData and sent as userId with each upload.
     */
    private String userId;
    // 录入体重
    private EditText inputWeight;

    // 上次体重的波动的范围
    private double weightChangePercent;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_weight_write;
    }

    @Override
    protected void setupViews() {

        ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle("体重体脂录入");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                return -1;
            }
            @Override
            public void onAction(View v) {
                finish();
            }
        });
        // The plus action shows the help icon and opens WebViewActivity with a help page address,
        // a title and a TAG of "0".
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getIconRes() {
                return R.drawable.actionbar_right_help_selector;
            }

            @Override
            public void onAction(View view) {
                Intent intent = new Intent(WeightWriteActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.vendor.example/front/help/article/5");
                bundle.putString("title", "体脂仪使用说明");
                bundle.putString("useSelfTitle", "体脂仪使用说明");
                bundle.putString("TAG", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        // 录入体重
        inputWeight = (EditText) findViewById(R.id.weight_record);
        // 测量结果
        resultView = (TextView) findViewById(R.id.weight_result);
        resultView.setVisibility(View.GONE);
        postButton = (Button) findViewById(R.id.post_data);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWeight();
            }
        });
        // 限制小数点后一位
        StringValidator.limitDecimalDigits(inputWeight, 1);
        ((LinearLayout) findViewById(R.id.history_weight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WeightWriteActivity.this, WeightHistoryActivity.class));
            }
        });
        ((LinearLayout) findViewById(R.id.data_line_weight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WeightWriteActivity.this,WeightDataCountActivity.class));
            }
        });
    }

    private void submitWeight() {
        // The trimmed text is stored in a field because uploadWeight sends this field rather than
        // reading the input again, including when it runs later from the fluctuation dialog.
        weightText = inputWeight.getText().toString().trim();
        // The checks run in order: empty, then more than one decimal digit, then range. For
        // example, "60.25" splits on the dot into "60" and "25". The second part has two digits,
        // so the one-decimal toast is shown and nothing is sent.
        if (StringValidator.isEmptyOrNull(weightText)) {
            ToastUtil.showToast(this, "体重输入应在1-500之间");
        } else if (weightText.split("\\.").length == 2
                && weightText.split("\\.")[1].length() > 1) {
            ToastUtil.showToast(this, "请输入一位小数");
        } else if(!(NumberUtils.toDouble(weightText) < 1) && !(NumberUtils.toDouble(weightText) > 500)){
                    // 获取上次测量体重数据
                    String lastWeightText = app.getShareWeight();
                    // Percentage change relative to the last weight, rounded to one decimal place.
                    // Example: last 60, now 67 gives 7/60*100 = 11.666..., rounded to 11.7, which
                    // is over 10 and triggers the dialog. With no last weight there is no change.
                    try {
                        weightChangePercent = roundDouble(1, Math.abs(Double.parseDouble(lastWeightText) - Double.parseDouble(weightText)) / Double.parseDouble(lastWeightText) * 100);
                    } catch (NumberFormatException e) {
                        weightChangePercent = 0;
                    }
                    // Only a rounded change above 10 opens the dialog. For example, a raw change
                    // of 10.04 rounds to 10.0 and uploads directly.
                    if (weightChangePercent > 10){
                        showFluctuationDialog();
                    }else {
                        // Blocking the button before the request stops repeated taps from posting
                        // the same weight again until a callback restores it.
                        postButton.setClickable(false);
                        // data upload to server
                        uploadWeight();
                    }
                } else {
                    // Reached when the value is below 1 or above 500. The negated comparisons
                    // accept both bounds, so 1 and 500 are sent.
                    ToastUtil.showToast(this, "体重输入应在1-500之间");
                }
            }
    /**
     * 四舍五入方法
     */
    public static double roundDouble(int number, double data) {
        // The double is turned into a BigDecimal and rounded to the given number of decimal places
        // with HALF_UP. For example, roundDouble(1, 3.14159) returns 3.1.
        return new BigDecimal(data).setScale(number, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Shows the rounded percentage computed just before by submitWeight. Cancel only dismisses the
     * dialog, while confirm dismisses it and uploads the same weightText.
     */
    private void showFluctuationDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("结果值波动提醒");
        dialog.setMessage("您本次体重测量结果和上次相差>" + weightChangePercent + "%！");
        dialog.setCancelText("取消上传");
        dialog.setConfirmText("确定上传");
        dialog.setCancelButtonVisible(true);
        dialog.setCancelListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog1) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(ConfirmDialog dialog1) {
                dialog.dismiss();
                uploadWeight();
            }
        });
        dialog.show();
    }

    /**
     * Posts weight and userId to /weight/manual. The asynchronous callback then updates resultView
     * or shows a toast.
     */
    private void uploadWeight(){
        // With no network nothing is sent, and the button is made clickable again.
        if (NetworkUtils.isNetworkAvailable((Context) this)) {
            HttpUtils.post("/weight/manual").addParams("weight",weightText)
                    .addParams("userId",userId)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    postButton.setClickable(true);
                    ToastUtil.showToastResource(WeightWriteActivity.this,
                            R.string.default_toast_net_request_failed);
                }

                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                // Parses the reply as a BaseEntity wrapping a WeightWriteEntity. Malformed JSON
                // goes to onError with a null call, which makes the button clickable again and
                // shows the request-failed toast.
                public void handleResponse(String response, int id) {
                    BaseEntity entity;
                    try {
                        entity = new Gson().fromJson(response,
                                new TypeToken<BaseEntity<WeightWriteEntity>>() {
                                }.getType());
                    } catch (JsonParseException e) {
                        onError(null, e, id);
                        return;
                    }
                    // Made clickable again once the reply parses, whatever code it carries.
                    postButton.setClickable(true);
                    // Only code "200" shows the result, and any other code shows the entity's own
                    // description as a toast.
                    if ("200".equals( entity.getCode())) {
                        WeightWriteEntity weight = (WeightWriteEntity) entity.getDetail();
                        String status = weight.getType();
                        resultView.setVisibility(View.VISIBLE);
                        resultView.setText("您的体重：" + weight.getDescription());
                        // A point value other than "0" is handed to DialogUtils.showPointAlert.
                        if (!"0".equals(weight.getPoint())) {
                            DialogUtils.showPointAlert(weight.getPoint(), WeightWriteActivity.this);
                        }
                        // Status "0" to "3" pick the regular, high, low and danger backgrounds.
                        // Any other status leaves the background unchanged.
                        if ("0".equals(status)) {
                            resultView
                                    .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_regular);
                        } else if ("1".equals(status)) {
                            resultView
                                    .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_high);
                        } else if ("2".equals(status)) {
                            resultView
                                    .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_low);
                        } else if ("3".equals(status)) {
                            resultView
                                    .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_danger);
                        }
                    } else {
                        ToastUtil.showToast(WeightWriteActivity.this, entity.getDescription());
                    }
                }
            });
        } else {
            postButton.setClickable(true);
            ToastUtil.showToastResource(WeightWriteActivity.this, R.string.connect_failuer_toast);
        }

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {
        // Provides the application instance and login id that submitWeight and uploadWeight use.
        app = KYunHealthApplication.getInstance();
        userId = app.getLoginId();
    }

    /**
     * Clicks on this screen go to the anonymous listeners set in initViews, so this override is
     * empty.
     */
    @Override
    public void onClick(View v) {
    }
}
