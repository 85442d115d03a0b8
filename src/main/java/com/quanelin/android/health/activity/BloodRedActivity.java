/*
 * Records a glycated haemoglobin reading typed by the user, checks it lies between 4 and 15, posts
 * it with the login id to the server and colours a status line from the type code the server
 * returns. onClick drives the flow: it disables the submit button and shows a progress bar before
 * uploadBloodRed, and each callback path or the no-network branch restores both. A successful
 * reply sets the static lastType and the tag to "1". putResultIntent returns these to the caller
 * with result code 7 whenever finish runs. The two side panels open the history list and the
 * statistics graph.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.BloodRedHistoryRecordsActivity;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.entity.BloodRedEntity.BloodRedDataMap;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BloodRedActivity extends BaseActivity {

	private ActionBar actionBar;
	private KYunHealthApplication app;
	private EditText valueEdit;// 糖化血红蛋白值
	private Button submitButton;
	private BloodRedDataMap dataMap;
	private String valueText = "";
	private TextView overallConditionText;
	private TextView highTipText;
	/**
	 * Public and static, so it outlives this screen and is shared by every instance. It keeps the
	 * last type the server returned and stays null until a first successful upload in the process.
	 */
	public static String lastType;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;

	private String note = "";

	/**
	 * Set to "1" only after a successful upload and to "0" after any failure; returned to the
	 * caller as cruorinTag.
	 */
	private String cruorinTag = "0";

	public String getCruorinTag() {
		return cruorinTag;
	}

	public void setCruorinTag(String cruorinTag) {
		this.cruorinTag = cruorinTag;
	}

	/**
	 * Passed to Html.fromHtml for the warning text in showOverallCondition; it returns null for
	 * every image source.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			return null;
		}
	};	@Override	protected int getLayoutId() {		return R.layout.activity_blood_red;	}	@Override
	protected void setupViews() {
		app = KYunHealthApplication.getInstance();

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.ky_str_blood_red_title);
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
		// The plus action opens the help article in WebViewActivity, using the same string as both
		// the title and the self title.
		actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
			@Override
			public int getIconRes() {
				return R.drawable.actionbar_right_help_selector;
			}

			@Override
			public void onAction(View v) {
				Intent intent = new Intent(BloodRedActivity.this,
						WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url",
						"http://cms.example/front/help/article/4");
				bundle.putString("title", "糖化血红蛋白检测仪使用说明");
				bundle.putString("TAG", "0");
				bundle.putString("useSelfTitle", "糖化血红蛋白检测仪使用说明");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}	@Override
	protected void initViews() {
		valueEdit = (EditText) findViewById(R.id.edt_blood_red_num);
		StringValidator.limitDecimalDigits(valueEdit, 1);
		overallConditionText = (TextView) findViewById(R.id.ky_blood_red_overall_condition_tv);
		highTipText = (TextView) findViewById(R.id.ky_blood_red_high_tishi);
		submitButton = (Button) findViewById(R.id.btn_register_complete);
		submitButton.setOnClickListener(this);
		leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);
		rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
		rightLayout.setOnClickListener(this);
		// An empty type code matches no case, so this hides both the status line and the warning
		// text until a reply arrives.
		showOverallCondition("", "");
	}

	@Override
	protected void setListeners() {

	}	@Override
	protected void loadData() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Read on every click, not just on submit, so putResultIntent reports whatever the field
		// held at the last click.
		valueText = valueEdit.getText().toString();
		switch (v.getId()) {
		case R.id.rl_left:
			intent.setClass(BloodRedActivity.this,
					BloodRedHistoryRecordsActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_right:
			Bundle bundles = new Bundle();
			bundles.putInt("graph", 9);
			bundles.putString("title", "糖化血红蛋白数据统计");
			bundles.putString("sharePoint", "13");
			bundles.putBoolean("isSportOrSleep", false);
			openActivity(GraphActivity.class, bundles);
			break;
		case R.id.btn_register_complete:
			if (StringValidator.isEmptyOrNull(valueText)) {
				ToastUtil.showToast(getApplicationContext(), "请输入糖化值");
				return;
			}
			// The bounds are inclusive: 4 and 15 pass, while 3.9 or 15.1 are rejected with a toast
			// and nothing is sent.
			if (Double.parseDouble(valueText) > 15
					|| Double.parseDouble(valueText) < 4) {
				ToastUtil.showToast(getApplicationContext(), "糖化值输入应在4-15之间");
				return;
			}
			// Disabling the button stops a second upload while one is in flight; each outcome in
			// uploadBloodRed re-enables it.
			submitButton.setClickable(false);
			actionBar.setProgressBarVisibility(true);
			uploadBloodRed();
			break;

		default:
			break;
		}

	}

	/***
	 * 上传糖化血红蛋白值
	 */
	private void uploadBloodRed() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			HttpUtils
					.post("/hbA1c")
					.addParams("userId", app.getLoginId())
					.addParams("hbA1c", valueText)
					.build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call arg0, Exception arg1, int i) {
							arg1.printStackTrace();
							setCruorinTag("0");
							submitButton.setClickable(true);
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
							// Restored first so the screen is usable again whichever branch
							// follows, including the early return on an unparsable reply.
							actionBar.setProgressBarVisibility(false);
							submitButton.setClickable(true);
							if (!StringValidator.isEmptyOrNull(response)) {
								dataMap = new BloodRedDataMap();

								BaseEntity baseEntity = HttpUtils.parse(
										response,
										new TypeToken<BaseEntity<BloodRedDataMap>>() {
										}.getType());
								// A null result from parse is treated like a network failure: tag
								// "0" and the retry toast.
								if (baseEntity == null) {
									setCruorinTag("0");
									ToastUtil.showToastResource(
											getApplicationContext(),
											R.string.ky_toast_net_failed_again);
									return;
								}

								String description = baseEntity
										.getDescription();
								hideKeyboard3();
								// Only the description "success" counts; any other text is shown
								// to the user as the toast and clears the status line.
								if ("success".equals(description)) {
									baseEntity.toString();
									dataMap = (BloodRedDataMap) baseEntity
											.getDetail();
									showOverallCondition(dataMap.getType(),
											dataMap.getDescription());
									// Stored before the tag so the caller receives the type
									// together with tag "1".
									lastType = dataMap.getType();
									setCruorinTag("1");
									// Point is a string; any value other than "0" shows the point
									// dialog.
									if (!dataMap.getPoint().equals("0")) {
										DialogUtils.showPointAlert(dataMap
												.getPoint(), BloodRedActivity.this);
									}
								} else {
									setCruorinTag("0");
									ToastUtil.showToast(getApplicationContext(), baseEntity.getDescription());
                                    showOverallCondition("", "");
								}

							} else {
								setCruorinTag("0");
								ToastUtil.showToastResource(
										getApplicationContext(),
										R.string.ky_toast_net_failed_again);
							}
						}
					});
		} else { // 没有网络链接，显示没有网络链接的提示
			// No request is made on this branch, so the button and progress bar set in onClick are
			// restored at once.
			actionBar.setProgressBarVisibility(false);
			submitButton.setClickable(true);
			ToastUtil.showToastResource(getApplicationContext(),
					R.string.ky_toast_net_failed_again);
		}
	}

	// 根据血红蛋白值的高低代入不同的状态及说明：
	private void showOverallCondition(String s, String desc) {
		overallConditionText.setVisibility(View.VISIBLE);
		// Hidden on each call so the warning appears only for type "2"; for example, a reply of
		// "2" shows it, and a later reply of "1" hides it again.
		highTipText.setVisibility(View.GONE);
		// Each known code puts the same status label before desc and changes only the background;
		// type "2" also fills the warning text.
		if (s.equals("0")) {
			overallConditionText.setText(getResources().getString(
					R.string.ky_str_blood_red_detail_overall_condition)
					+ desc);
			overallConditionText
					.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_regular);

		}
		else if (s.equals("1")) {
			overallConditionText.setText(getResources().getString(
					R.string.ky_str_blood_red_detail_overall_condition)
					+ desc);
			overallConditionText
					.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_high);
		} else if (s.equals("2")) {
			overallConditionText.setText(getResources().getString(
					R.string.ky_str_blood_red_detail_overall_condition)
					+ desc);
			overallConditionText
					.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_danger);
			String cont = "您目前的糖化血红蛋白处于<font color='red'>糖尿病</font>"
					+ "的高危阶段,建议您到正规医院进行糖尿病的全面检查。";
			// Html.fromHtml turns the font tag into a red span for the highlighted word.
			Spanned cmt = Html.fromHtml(cont, imageGetter, null);
			highTipText.setText(cmt);
			highTipText.setVisibility(View.VISIBLE);
		}
		else {
			// Any other code, including the empty string, hides the status line.
			overallConditionText.setVisibility(View.GONE);
		}
	}

	/***
	 * 关闭输入法
	 */
	private void hideKeyboard3() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// getCurrentFocus is null when no view has focus, and the token is null when that view is
		// not attached, so the call is skipped in both cases.
		if (view != null && view.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void finish() {
		// Fills the result before the activity closes, so every path that calls finish, including
		// the back action, returns the data.
		putResultIntent();
		super.finish();
	}

	/**
	 * 把返回的数据格式化
	 */
	private void putResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("cruorinValue", valueText);
		intent.putExtra("cruorinType", lastType);
		intent.putExtra("cruorinTag", getCruorinTag());
		// Result code 7 is set with the current value, lastType and tag even when nothing was
		// submitted, so the caller must check cruorinTag.
		setResult(7, intent);
	}
}
