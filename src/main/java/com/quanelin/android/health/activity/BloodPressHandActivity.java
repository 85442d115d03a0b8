/*
 * Lets the user type in one blood pressure reading by hand, checks it, sends it to the server and
 * shows the condition that comes back. The complete button drives this flow. onClick checks the
 * three fields, disables the button and shows the action bar progress, and then
 * submitManualReading either posts the values or restores the button at once when offline. On the
 * network paths, onError or handleResponse turns the progress off and makes the button clickable
 * again. A successful reply fills dataMap, may raise a points dialog, sets the condition banner
 * through showCondition, and stores the type and the trimmed readings on the application object.
 * The two bottom panels open the history list and the statistics graph.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.KYHistoryBloodPressureActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodRedEntity.BloodRedDataMap;
import com.quanelin.android.health.utils.DebugLog;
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
 * 血压手动添加页面
 */
public class BloodPressHandActivity extends BaseActivity implements View.OnClickListener {

    private EditText highPressEdit = null;
    private EditText lowPressEdit = null;
    private EditText pulseEdit = null;
    private Button completeButton;
    private TextView overallConditionText = null;
    private ActionBar actionBar;
    /**
     * Application instance that supplies the login id and receives the last type, high, low and
     * pulse values after a successful submit.
     */
    private KYunHealthApplication app;
    /**
     * Set in setupViews. hideKeyboard2 relies on it, so the back action needs setupViews to have
     * run.
     */
    private InputMethodManager inputMethodManager = null;
    /**
     * Holds the detail of the latest successful response: point, type and description.
     */
    private BloodRedDataMap dataMap;
    private RelativeLayout leftBottomLayout, rightBottomLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kyun_activity_blood_press_hand;
    }

    @Override
    protected void setupViews() {
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        app = KYunHealthApplication.getInstance();
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.ky_str_blood_pressure_hand);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public void onAction(View view) {
                // Hides the soft keyboard before finishing, so it does not stay open over the
                // previous screen.
                hideKeyboard2();
                finish();
            }

            @Override
            public int getIconRes() {
                return -1;
            }
        });
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initViews() {
        highPressEdit = (EditText) findViewById(R.id.edt_blood_press_num);
        lowPressEdit = (EditText) findViewById(R.id.edt_blood_press_num_low);
        pulseEdit = (EditText) findViewById(R.id.edt_blood_press_num_pulse);
        completeButton = (Button) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);
        overallConditionText = (TextView) findViewById(R.id.ky_blood_press_overall_condition_tv);

        leftBottomLayout = (RelativeLayout) findViewById(R.id.rl_left_bottom);
        leftBottomLayout.setOnClickListener(this);
        rightBottomLayout = (RelativeLayout) findViewById(R.id.rl_right_bottom);
        rightBottomLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    /**
     * Handles the two bottom panels and the complete button. The layouts and the button all
     * register this activity as their listener in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_bottom:
                startActivity(new Intent(this, KYHistoryBloodPressureActivity.class));
                break;
            case R.id.rl_right_bottom:
                // Opens GraphActivity with graph 0, a fixed title, sharePoint "10" and
                // isSportOrSleep false.
                Bundle mbundle = new Bundle();
                mbundle.putInt("graph", 0);
                mbundle.putString("title", "血压数据统计");
                mbundle.putString("sharePoint", "10");
                mbundle.putBoolean("isSportOrSleep", false);
                openActivity(GraphActivity.class, mbundle);
                break;
            case R.id.btn_complete:
                // All three fields are parsed up front. The parsed numbers are only compared after
                // the emptiness check for the same field has passed.
                int intHigh = NumberUtils.toInt(highPressEdit.getText().toString().trim());
                int intLow = NumberUtils.toInt(lowPressEdit.getText().toString().trim());
                int intPulse = NumberUtils.toInt(pulseEdit.getText().toString().trim());
                // Checks run in a fixed order, and only the first failure shows a toast. Allowed
                // ranges are 1 to 300 for high pressure, 1 to 200 for low pressure and 1 to 300
                // for pulse.
                if ("".equals(highPressEdit.getText().toString().trim())) {
                    ToastUtil.showToastResource(BloodPressHandActivity.this, R.string.ky_toast_enter_high_press);
                } else if (intHigh > 300 || intHigh <= 0) {
                    ToastUtil.showToastResource(BloodPressHandActivity.this, R.string.ky_toast_enter_high_press_limit);
                } else if ("".equals(lowPressEdit.getText().toString().trim())) {
                    ToastUtil.showToastResource(BloodPressHandActivity.this, R.string.ky_toast_enter_low_press);
                } else if (intLow > 200 || intLow <= 0) {
                    ToastUtil.showToastResource(BloodPressHandActivity.this, R.string.ky_toast_enter_low_press_limit);
                } else if ("".equals(pulseEdit.getText().toString().trim())) {
                    ToastUtil.showToastResource(BloodPressHandActivity.this, R.string.ky_toast_enter_pulse_press);
                } else if (intPulse > 300 || intPulse <= 0) {
                    ToastUtil.showToastResource(BloodPressHandActivity.this, R.string.ky_toast_enter_pulse);
                } else if (intHigh < intLow) {
                    ToastUtil.showToast(BloodPressHandActivity.this, "高压值应大于低压值");
                } else {
                    // The button stays unclickable and the progress stays visible until one of the
                    // paths in submitManualReading resets them, which prevents a second submit
                    // while one is pending.
                    completeButton.setClickable(false);
                    actionBar.setProgressBarVisibility(true);
                    // Sends the raw field text. Later, handleResponse stores the trimmed text on
                    // the application object.
                    submitManualReading(highPressEdit.getText().toString(), lowPressEdit.getText().toString(), pulseEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * 提交手动输入数据
     */
    private void submitManualReading(String highPress, String lowPress, String pulse) {
        // When offline, nothing is sent. The button and progress are restored here, because no
        // callback will run.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetworkAvailable) {

            // Posts userId, highPress, lowPress and pulse as form parameters, and handles the
            // reply in the callback below.
            HttpUtils
                    .post("/bloodPressure/manual")
                    .addParams("userId", app.getLoginId())
                    .addParams("highPress", highPress)
                    .addParams("lowPress", lowPress)
                    .addParams("pulse", pulse)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }


                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The error path restores the button and progress just as a response
                            // does, then asks the user to try again.
                            e.printStackTrace();
                            completeButton.setClickable(true);
                            DebugLog.logLongError("zcy", "erro");
                            actionBar.setProgressBarVisibility(false);
                            ToastUtil.showToastResource(getApplicationContext(),
                                    R.string.ky_toast_net_failed_again);
                        }

                        // Progress and button are restored before the body is read, so each
                        // outcome below, including the early returns, leaves the screen usable
                        // again.
                        public void handleResponse(String response, int id) {
                            actionBar.setProgressBarVisibility(false);
                            completeButton.setClickable(true);
                            // A null or empty body shows the retry toast, and nothing else
                            // changes.
                            if (!StringValidator.isEmptyOrNull(response)) {
                                dataMap = new BloodRedDataMap();
                                BaseEntity<BloodRedDataMap> mBaseEntity;
                                // A body that is not valid JSON for BaseEntity<BloodRedDataMap>
                                // ends with the same retry toast.
                                try {
                                    mBaseEntity = new Gson().fromJson(response,
                                            new TypeToken<BaseEntity<BloodRedDataMap>>() {
                                            }.getType());
                                } catch (JsonSyntaxException e) {
                                    ToastUtil.showToastResource(getApplicationContext(),
                                            R.string.ky_toast_net_failed_again);
                                    return;
                                }
                                // Success is judged by the description field being "success".
                                // Otherwise that description is shown as the toast text.
                                if ("success".equals(mBaseEntity.getDescription())) {
                                    mBaseEntity.toString();

                                    // The keyboard is hidden so the condition banner shown next is
                                    // not covered.
                                    hideKeyboard2();
                                    // getDetail() is taken as the data map and then dereferenced
                                    // without a null check, as is getPoint().
                                    dataMap = mBaseEntity.getDetail();
                                    DebugLog.logLongError("zcy", "dataMap.getDescription())" + dataMap.getDescription());

                                    // A point value other than "0" is shown to the user through
                                    // the points dialog.
                                    if (!dataMap.getPoint().equals("0")) {
                                        DialogUtils.showPointAlert(dataMap.getPoint(), BloodPressHandActivity.this);
                                    }
                                    showCondition(dataMap.getType(), dataMap.getDescription());
                                    // Saves the returned type and the trimmed readings on the
                                    // application, overwriting the previous reading.
                                    app.setType(dataMap.getType());
                                    app.setHighPress(highPressEdit.getText().toString().trim());
                                    app.setLowPress(lowPressEdit.getText().toString().trim());
                                    app.setPulseValue(pulseEdit.getText().toString().trim());
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), mBaseEntity.getDescription());
                                }
                            } else {
                                DebugLog.logLongError("zcy", "null");
                                ToastUtil.showToastResource(getApplicationContext(),
                                        R.string.ky_toast_net_failed_again);
                            }

                        }
                    });
        } else {
            actionBar.setProgressBarVisibility(false);
            completeButton.setClickable(true);
            DebugLog.logLongError("zcy", "2");
            ToastUtil.showToastResource(getApplicationContext(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * 关闭键盘事件
     */
    public void hideKeyboard2() {
        // Without a focused view that has a window token there is no keyboard to close, so nothing
        // is done.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(BloodPressHandActivity.this.getCurrentFocus()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 展示血压结果状态
     */
    private void showCondition(String type, String description) {
        // 展示血压状态
        overallConditionText.setVisibility(View.VISIBLE);
        String conditionText = "您的血压:" + description;
        if (type.equals("0")) {
            overallConditionText.setText(conditionText);
            overallConditionText.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_regular);
        } else if (type.equals("3")) {
            overallConditionText.setText(conditionText);
            overallConditionText.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_danger);
        } else if (type.equals("2")) {
            overallConditionText.setText(conditionText);
            overallConditionText.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_low);
        } else if (type.equals("1")) {
            overallConditionText.setText(conditionText);
            overallConditionText.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_high);
        } else {
            // Any other type makes the banner invisible. It keeps its place in the layout, and its
            // text is not changed.
            overallConditionText.setVisibility(View.INVISIBLE);
        }


    }
}
