/*
 * Lets the user type a body temperature, checks it locally, posts it to the server and shows the
 * returned assessment in a colored result box. The layout's hint and unit labels are relabeled for
 * temperature, and the action bar's extra button opens a help article. Two rows open the
 * temperature history list and the statistics graph. submitTemperature validates the text and
 * hands it to postTemperature, which makes the submit button unclickable for the request and
 * restores it on error, on response and when offline.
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
import com.quanelin.android.health.activity.history.TemperatureHistoryActivity;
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

/**
 * 体温数据记录
 *
 */
public class TemperatureWriteActivity extends BaseActivity {

    /**
     * Hidden until a successful response fills it with the server's description and a background
     * chosen by the returned type.
     */
    private TextView resultView;
    private EditText temperatureInput;
    private Button submitButton;
    private KYunHealthApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weight_write;
    }

    @Override
    protected void setupViews() {
        app = KYunHealthApplication.getInstance();

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("体温数据录入");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public int getIconRes() {
                // Returns -1 rather than a drawable id; tapping the back action only finishes this
                // screen.
                return -1;
            }

            @Override
            public void onAction(View view) {
                finish();
            }
        });

        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {

            @Override
            public void onAction(View view) {
                Intent intent = new Intent(TemperatureWriteActivity.this,
                        WebViewActivity.class);
                Bundle bundle = new Bundle();
                // The help page is opened in WebViewActivity with the URL, title and self-title
                // passed through the bundle.
                bundle.putString("url", "http://cms.healthcare.example/front/help/article/14");
                bundle.putString("title", "体温计使用说明");
                bundle.putString("TAG", "0");
                bundle.putString("useSelfTitle", "体温计使用说明");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public int getIconRes() {
                return R.drawable.actionbar_right_help_selector;
            }
        });
    }

    @Override
    protected void initViews() {
        ((TextView) this.findViewById(R.id.hint)).setText("体温");
        ((TextView) this.findViewById(R.id.unit)).setText("℃");
        temperatureInput = (EditText) this.findViewById(R.id.weight_record);
        // Caps the entry at four characters, enough for a value such as "36.5" but not "36.55".
        temperatureInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter
                (4)});
        resultView = (TextView) this.findViewById(R.id.weight_result);
        // Starts hidden so no stale assessment shows before the first submission.
        resultView.setVisibility(View.GONE);
        submitButton = (Button) this.findViewById(R.id.post_data);
        findViewById(R.id.waist).setVisibility(View.VISIBLE);
        // Tapping submit only validates and posts; a rejected entry shows a toast and sends
        // nothing.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitTemperature();
            }
        });
        ((LinearLayout) this.findViewById(R.id.history_weight))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(
                                TemperatureWriteActivity.this,
                                TemperatureHistoryActivity.class));
                    }
                });

        ((LinearLayout) this.findViewById(R.id.data_line_weight))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The graph selector and share point are passed to GraphActivity as given,
                        // together with the statistics title.
                        bundle.putInt("graph", 14);
                        bundle.putString("title", "体温数据统计");
                        bundle.putString("sharePoint", "43");
                        openActivity(GraphActivity.class, bundle);
                    }
                });
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    // 提交数据
    private void submitTemperature() {
        // The text is trimmed, and the checks run in order, each returning after its toast. An
        // empty entry shows the range message. A fractional part longer than one digit is
        // rejected, so "36.55" splits into "36" and "55" and fails. Finally, values below 35 or
        // above 45 are rejected, so "34.9" fails while "35" and "45" pass because both bounds are
        // inclusive.
        String resultString = temperatureInput.getText().toString().trim();
        if (StringValidator.isEmptyOrNull(resultString)) {
            ToastUtil.showToast(this, "体温输入应在35-45之间");
            return;
        } else if ((resultString.split("\\.")).length == 2 && resultString
                .split("\\.")[1].length() > 1) {
            ToastUtil.showToast(this, "请输入一位小数");
            return;
        } else if (NumberUtils.toDouble(resultString) < 35 || NumberUtils.toDouble
                (resultString) > 45) {
            ToastUtil.showToast(this, "体温输入应在35-45之间");
            return;
        }
        // Only text that passed all three checks reaches the request, sent exactly as typed after
        // trimming.
        postTemperature(resultString);
    }

    private void postTemperature(String resultString) {
        // 提交体温
        submitButton.setClickable(false);// 避免多次提交
        if (NetworkUtils.isNetworkAvailable(TemperatureWriteActivity
                .this)) {
            // Posts the logged-in user's id and the temperature text as form parameters.
            HttpUtils.post("/temperature/manual")
                    .addParams("userId", app.getLoginId()).addParams
                    ("temperature", resultString).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call arg0, Exception arg1,
                                            int arg2) {
                            submitButton.setClickable(true);
                            ToastUtil
                                    .showToastResource(
                                            TemperatureWriteActivity.this,
                                            R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int arg1) {
                            // Restored before parsing, so a bad or rejected reply still leaves the
                            // button usable.
                            submitButton.setClickable(true);
                            BaseEntity<BloodLipidEntity> result = HttpUtils.parse(
                                            response,
                                            new TypeToken<BaseEntity<BloodLipidEntity>>() {
                                            }.getType());
                            if (result == null) {
                                ToastUtil
                                        .showToastResource(
                                                TemperatureWriteActivity.this,
                                                R.string.default_toast_server_back_error);
                            } else if ("200".equals(result.getCode())) {
                                BloodLipidEntity data = result.getDetail();
                                // A 200 reply shows the description. Type "0" to "3" picks one of
                                // four backgrounds; any other type keeps the previous background.
                                resultView.setVisibility(View.VISIBLE);
                                resultView.setText("您的体温：" + data.getDescription());
                                String type = data.getType();
                                if ("0".equals(type)) {
                                    resultView
                                            .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_regular);
                                } else if ("1".equals(type)) {
                                    resultView
                                            .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_high);
                                } else if ("2".equals(type)) {
                                    resultView
                                            .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_low);
                                } else if ("3".equals(type)) {
                                    resultView
                                            .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_danger);
                                }

                                // Any point value other than "0" is shown in a point alert; "0"
                                // shows nothing.
                                if (!"0".equals(data.getPoint())) {
                                    DialogUtils.showPointAlert(
                                            data.getPoint(),
                                            TemperatureWriteActivity.this);
                                }
                            } else {
                                // Non-200 replies show the server's description as a toast and
                                // leave the result box as it was.
                                ToastUtil.showToast(
                                        TemperatureWriteActivity.this,
                                        result.getDescription());
                            }
                        }
                    });
        } else {
            // Without a network, the request is not sent; the toast appears and the button becomes
            // clickable again.
            ToastUtil.showToastResource(TemperatureWriteActivity.this, R.string.connect_failuer_toast);
            submitButton.setClickable(true);
        }
    }
}
