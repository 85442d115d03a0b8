/*
 * Lets the user type a blood sugar value, choose before or after a meal, check that it lies
 * between 1 and 25 and post it to the server under a key that depends on the meal choice. The
 * radio group sets mealFlag. onClick validates the text, stores it in either emptyBloodSugar or
 * afterBloodSugar and clears the other, disables submit and calls uploadBloodSugar. A successful
 * reply colours the status line from its type code, records the type and tag "1", and saves the
 * value on the application object. When finish runs, putResultIntent sends these fields back with
 * result code 4, but only once both a value and a type exist.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.BloodSugarHistoryRecordsActivity;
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
 * 手动录入血糖
 */
public class BloodSugarHandActivity extends BaseActivity {

	private ActionBar actionBar;
	private KYunHealthApplication app;

	private TextView overallConditionView;
	private RelativeLayout historyLayout;
	private RelativeLayout statisticsLayout;

	private RadioGroup measureTimeGroup;
	private RadioButton beforeEatButton;
	private RadioButton afterEatButton;
	private EditText bloodSugarInput = null;
	/**
	 * "0" means before a meal and "1" after; it chooses which field and which request key onClick
	 * uses.
	 */
	private String mealFlag = "0";

	private Button confirmButton = null;
	/**
	 * Set to "1" only after a successful upload and to "0" after a failure; returned to the caller
	 * as submitTag.
	 */
	private String submitTag = "0";// 是否提交成功的判断符
	private TextView statusText = null;
	private Button submitButton = null;
	/**
	 * After a submit, at most one of this field and emptyBloodSugar holds text; the other is
	 * cleared so the caller can tell which kind was entered.
	 */
	private String afterBloodSugar = "";// 餐后血糖
	private String emptyBloodSugar = "";// 空腹血糖
	/**
	 * Set only from a successful reply, so it can still hold an earlier reply's type if a later
	 * upload fails.
	 */
	private String bloodSugarType = "";// 血糖检测类型标志符
	/**
	 * The request parameter name chosen in onClick, either "emptyBloodSugar" or "bloodSugar".
	 */
	private String bloodSugarKey = "";

	public String getAfterBloodSugar() {
		return afterBloodSugar;
	}

	public void setAfterBloodSugar(String afterBloodSugar) {
		this.afterBloodSugar = afterBloodSugar;
	}

	public String getEmptyBloodSugar() {
		return emptyBloodSugar;
	}

	public void setEmptyBloodSugar(String emptyBloodSugar) {
		this.emptyBloodSugar = emptyBloodSugar;
	}

	public String getBloodSugarType() {
		return bloodSugarType;
	}

	public void setBloodSugarType(String bloodSugarType) {
		this.bloodSugarType = bloodSugarType;
	}

	public String getSubmitTag() {
		return submitTag;
	}

	public void setSubmitTag(String submitTag) {
		this.submitTag = submitTag;
	}

	@Override	protected int getLayoutId() {		return R.layout.activity_blood_sugar_hand;	}	@Override
	protected void setupViews() {
		app = KYunHealthApplication.getInstance();
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.ky_str_blood_sugar_title);
		actionBar.setBackAction(new ActionBar.ActionBarAction() {
			@Override
			public int getIconRes() {
				return -1;
			}

			@Override
			public void onAction(View arg0) {
				finish();
			}
		});
		actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
			@Override
			public int getIconRes() {
				return R.drawable.actionbar_right_help_selector;
			}

			@Override
			public void onAction(View v) {
				Intent intent = new Intent(BloodSugarHandActivity.this,
						WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://cms.example/front/help/article/2");
				bundle.putString("title", "血糖仪使用说明");
				bundle.putString("TAG", "0");
				bundle.putString("useSelfTitle", "血糖仪使用说明");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}	@Override
	protected void initViews() {
		bloodSugarInput = (EditText) findViewById(R.id.ky_blood_sugar_enter_blood_sugar_edit);
		StringValidator.limitDecimalDigits(bloodSugarInput, 1);
		submitButton = (Button) findViewById(R.id.ky_blood_sugar_enter_submit_btn);
		submitButton.setOnClickListener(this);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.ky_blood_sugar_measure_time_layout);
		relativeLayout.setOnClickListener(this);
		measureTimeGroup = (RadioGroup) findViewById(R.id.ky_blood_sugar_measure_time_rg_eat);
		beforeEatButton = (RadioButton) findViewById(R.id.ky_blood_sugar_measure_time_before_eat);
		afterEatButton = (RadioButton) findViewById(R.id.ky_blood_sugar_measure_time_after_eat);
		measureTimeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Besides setting mealFlag, this swaps the button backgrounds; choosing
						// after a meal also shows a toast reminding the user to measure two hours
						// after eating.
						switch (checkedId) {
						case (R.id.ky_blood_sugar_measure_time_before_eat):
							mealFlag = "0"; // 餐前
							beforeEatButton
									.setBackgroundResource(R.drawable.btn_sugar_before_eat);
							afterEatButton
									.setBackgroundResource(R.drawable.btn_sugar_after_eat);
							break;
						case (R.id.ky_blood_sugar_measure_time_after_eat):
							mealFlag = "1"; // 餐后
							afterEatButton
									.setBackgroundResource(R.drawable.btn_sugar_after_eat_press);
							beforeEatButton
									.setBackgroundResource(R.drawable.btn_sugar_before_eat_press);
							ToastUtil.showToast(getApplicationContext(),
									"请在饭后2小时测量！");
							break;
						default:
							break;
						}

					}

				});

		overallConditionView = (TextView) findViewById(R.id.ky_blood_sugar_overall_condition_btn);
		historyLayout = (RelativeLayout) findViewById(R.id.ky_weight_history_record_btn_iv);
		historyLayout.setOnClickListener(this);
		statisticsLayout = (RelativeLayout) findViewById(R.id.ky_weight_data_statistics_btn_iv);
		statisticsLayout.setOnClickListener(this);
	}

	@Override
	protected void setListeners() {

	}	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.ky_blood_sugar_enter_submit_btn:
			// Parsed before the empty check; the empty case still returns before the value is
			// used.
			double inputDoubleValue = NumberUtils.toDouble(bloodSugarInput
					.getText().toString());
			if ("".equals(bloodSugarInput.getText().toString())) {
				ToastUtil.showToastResource(getApplicationContext(),
						R.string.ky_toast_blood_sugar_enter);
				return;
			}
			// The range is inclusive: 1 and 25 pass, while 0.9 or 25.1 get the same toast and
			// nothing is sent.
			if (inputDoubleValue > 25) {
				ToastUtil.showToastResource(getApplicationContext(),
						R.string.ky_toast_blood_sugar);
				return;
			}
			if (inputDoubleValue < 1) {
				ToastUtil.showToastResource(getApplicationContext(),
						R.string.ky_toast_blood_sugar);
				return;
			}

			// The raw text is kept in the fields, while the request and the app fields use
			// String.valueOf of the parsed double, so a typed "6" that parses to 6.0 is stored as
			// "6" but sent as "6.0".
			if ("0".equals(mealFlag)) {// 表示空腹
				afterBloodSugar = "";
				emptyBloodSugar = bloodSugarInput.getText().toString();
				bloodSugarKey = "emptyBloodSugar";
				setEmptyBloodSugar(emptyBloodSugar);
				setAfterBloodSugar(afterBloodSugar);
			} else if ("1".equals(mealFlag)) {// 餐后
				afterBloodSugar = bloodSugarInput.getText().toString();
				emptyBloodSugar = "";
				bloodSugarKey = "bloodSugar";
				setEmptyBloodSugar(emptyBloodSugar);
				setAfterBloodSugar(afterBloodSugar);
			}

			// Blocks a second submit during the request; each branch of uploadBloodSugar
			// re-enables it.
			submitButton.setClickable(false);
			actionBar.setProgressBarVisibility(true);
			uploadBloodSugar(bloodSugarKey, inputDoubleValue);
			break;
		case R.id.ky_weight_history_record_btn_iv:
			intent.setClass(BloodSugarHandActivity.this,
					BloodSugarHistoryRecordsActivity.class);
			startActivity(intent);
			break;
		case R.id.ky_weight_data_statistics_btn_iv:
			Bundle weightBn = new Bundle();
			weightBn.putInt("graph", 7);
			weightBn.putString("title", "血糖数据统计");
			weightBn.putString("sharePoint", "11");
			weightBn.putBoolean("isSportOrSleep", false);
			openActivity(GraphActivity.class, weightBn);
			break;

		default:
			break;
		}
	}

	// 上传血糖值
	private void uploadBloodSugar(final String str, final double bsInput) {
		// str is the parameter name chosen by meal flag, and bsInput is the already validated
		// number.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			HttpUtils
					.post("/bloodSugar/manual")
					.addParams("userId", app.getLoginId())
					.addParams(str, String.valueOf(bsInput))
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call arg0, Exception arg1, int i) {
							submitButton.setClickable(true);
							setSubmitTag("0");
							arg1.printStackTrace();
							actionBar.setProgressBarVisibility(false);
							ToastUtil.showToastResource(
									getApplicationContext(),
									R.string.ky_toast_net_failed_again);
						}

						@Override
						public void onResponse(String response, int arg1) {
							handleResponse(response, arg1);
						}

						public void handleResponse(final String response,
								int statusCode) {
							// Restored before any check, so even the early return on a null parse
							// leaves the screen usable.
							submitButton.setClickable(true);
							actionBar.setProgressBarVisibility(false);
							BloodRedDataMap dataMap = null;
							if (!StringValidator.isEmptyOrNull(response)) {
								dataMap = new BloodRedDataMap();

								BaseEntity baseEntity = HttpUtils.parse(
										response,
										new TypeToken<BaseEntity<BloodRedDataMap>>() {
										}.getType());
								// A null result from parse is handled like a network failure, with
								// tag "0".
								if (baseEntity == null) {
									setSubmitTag("0");
									ToastUtil.showToastResource(
											getApplicationContext(),
											R.string.ky_toast_net_failed_again);
									return;
								}

								String description = baseEntity
										.getDescription();

								hideKeyboard4();
								// Only the description "success" counts; any other text is shown
								// as a toast and the status line is hidden.
								if ("success".equals(description)) {
									baseEntity.toString();
									dataMap = (BloodRedDataMap) baseEntity
											.getDetail();
									showOverallCondition(dataMap.getType(),
											dataMap.getDescription());

									setSubmitTag("1");
									// The type is saved because putResultIntent returns nothing
									// without it.
									setBloodSugarType(dataMap.getType());
									// The value goes to setEmtey or setFan according to the
									// request key and the other is cleared, so the application
									// object holds only the latest kind; for example, key
									// "bloodSugar" with 8.2 gives setFan("8.2") and setEmtey("").
									if ("emptyBloodSugar".equals(str)) {
										app.setEmtey(String
												.valueOf(bsInput));
										app.setFan("");
									}
									if ("bloodSugar".equals(str)) {
										app.setFan(String
												.valueOf(bsInput));
										app.setEmtey("");
									}
									// Any point string other than "0" opens the point dialog.
									if (!dataMap.getPoint().equals("0")) {
										DialogUtils.showPointAlert(
												dataMap.getPoint(),
												BloodSugarHandActivity.this);
									}
								} else {
									setSubmitTag("0");
									ToastUtil.showToast(getApplicationContext(), baseEntity.getDescription());
                                    showOverallCondition("", "");
								}

							} else {
								DebugLog.logDebugWithTag("dev", "null");
								setSubmitTag("0");
								ToastUtil.showToastResource(
										getApplicationContext(),
										R.string.ky_toast_net_failed_again);
							}
						}
					});
		} else { // 没有网络链接，显示没有网络链接的提示
			// No request is sent on this branch, so the button and progress bar are restored here.
			actionBar.setProgressBarVisibility(false);
			submitButton.setClickable(true);
			DebugLog.logDebugWithTag("dev", "2");
			ToastUtil.showToastResource(getApplicationContext(),
					R.string.ky_toast_net_failed_again);
		}
	}

	// 展示修改后的数据
	private void showOverallCondition(String s, String desc) {
		// Known codes are "0" for regular, "1" for high, "2" for low and "3" for the danger
		// background, each with the same label before desc; anything else, including "", hides the
		// view.
		overallConditionView.setVisibility(View.VISIBLE);
		if (s.equals("0")) {
			overallConditionView.setText(getResources().getString(
					R.string.ky_str_blood_sugar_detail_overall_condition)
					+ desc);
			overallConditionView
					.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_regular);
		} else if (s.equals("3")) {
			overallConditionView.setText(getResources().getString(
					R.string.ky_str_blood_sugar_detail_overall_condition)
					+ desc);
			overallConditionView
					.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_danger);
		} else if (s.equals("2")) {
			overallConditionView.setText(getResources().getString(
					R.string.ky_str_blood_sugar_detail_overall_condition)
					+ desc);
			overallConditionView
					.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_low);
		} else if (s.equals("1")) {
			overallConditionView.setText(getResources().getString(
					R.string.ky_str_blood_sugar_detail_overall_condition)
					+ desc);
			overallConditionView
					.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_high);
		} else {
			overallConditionView.setVisibility(View.GONE);
		}
	}

	/***
	 * 关闭输入法
	 */
	private void hideKeyboard4() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// Skipped when nothing has focus or the focused view is not attached to a window.
		if (view != null && view.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 把返回的数据格式化
	 */
	private void putResultIntent() {
		// With no value typed and submitted yet, setResult is never called here.
		if (TextUtils.isEmpty(getEmptyBloodSugar())
				&& TextUtils.isEmpty(getAfterBloodSugar())) {
			return;
		}
		// The type comes only from a successful reply, so no result is set before the first
		// success. After one, a later failed upload still returns the old type, with tag "0".
		if (TextUtils.isEmpty(getBloodSugarType())) {
			return;
		}
		// The launching intent is reused as the result, so its original extras travel back along
		// with these.
		Intent intent = getIntent();
		intent.putExtra("afterBloodSugar", getAfterBloodSugar());
		intent.putExtra("emptyBloodSugar", getEmptyBloodSugar());
		intent.putExtra("bloodSugarType", getBloodSugarType());
		intent.putExtra("submitTag", getSubmitTag());
		setResult(4, intent);
	}

	@Override
	public void finish() {
		// Runs before super.finish so the result is in place when the activity closes, whether
		// finish comes from the back action or any other caller.
		putResultIntent();
		super.finish();
	}
}
