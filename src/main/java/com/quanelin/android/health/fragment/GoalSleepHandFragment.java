/*
 * Lets the user pick a sleep duration in hours and minutes and posts it to /sleep/goal as a count
 * of minutes. initViews reads the stored goal from the application as a minute count and shows it
 * as fixed-width text: two hour digits, a one-character unit, two minute digits and a closing
 * unit. Tapping the layout parses that text into a Calendar that seeds a time picker, and the
 * picker's choice rewrites the text. Submit parses the text again into total minutes. Every parse
 * depends on that fixed layout, with hours at characters 0–1 and minutes at 3–4.
 */
package com.quanelin.android.health.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.KYGoalEnterActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.NumberUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

public class GoalSleepHandFragment extends Fragment implements View.OnClickListener
{
	private static KYGoalEnterActivity activity;
	private View rootView = null;
	private ActionBar actionBar;

	private Button submitButton = null;

	private InputMethodManager inputMethodManager = null;

	// 根据时间选择器生成
	private com.bigkoo.pickerview.builder.TimePickerBuilder timePicker;
	/**
	 * Rebuilt from the shared builder each time the picker opens, so each dialog starts at the
	 * duration currently shown.
	 */
	private com.bigkoo.pickerview.view.TimePickerView timePickerView;
	private TextView sleepTimeText = null;
	private KYunHealthApplication app;
	/**
	 * Holds the total minutes computed on submit, not hours; submitGoal sends this value.
	 */
	private int hours;
	/**
	 * The stored goal as text; on submit it is replaced by the minute count and saved on success.
	 */
	private String goal = "";
	private boolean created = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
	}
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		if (created) {
			if (visible) {
				com.umeng.analytics.MobclickAgent.onPageStart("GoalSleepHandFragment");
			} else {
				com.umeng.analytics.MobclickAgent.onPageEnd("GoalSleepHandFragment");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.kyun_activity_sleep_enter_hand, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		activity = (KYGoalEnterActivity) getActivity();
		actionBar = activity.actionBar;
		app = KYunHealthApplication.getInstance();
		
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		sleepTimeText = (TextView) rootView.findViewById(R.id.ky_sleep_enter_sleep_time_edit);
		RelativeLayout sleepTimeLayout = (RelativeLayout) rootView.findViewById(R.id.ky_sleep_enter_sleep_time_layout);
		sleepTimeLayout.setOnClickListener(this);

		submitButton = (Button) rootView.findViewById(R.id.ky_sleep_enter_submit_btn);
		submitButton.setOnClickListener(this);
		
		goal = app.getGoalSleep();
		// Example: goal "450" gives 450/60 = 7, padded to "07", and 450%3600%60 = 30. Taking %3600
		// first leaves the result equal to 450%60, because 3600 is a multiple of 60.
		int miniutes = NumberUtils.toInt(goal);
		String tempHour = String.valueOf(miniutes/60);
		// Padding to two digits keeps the later substring(0, 2) and substring(3, 5) reads aligned
		// with the hour and minute digits.
		if(tempHour.length()<=1)
			tempHour = "0"+tempHour;
		
		String tempMin = String.valueOf(miniutes%3600%60);
		if(tempMin.length()<=1)
			tempMin = "0"+tempMin;
		
		// The zero check in onClick compares against this same pattern with hours and minutes both
		// 00.
		String temp = tempHour+"\u65f6"+tempMin+"\u5206";
		sleepTimeText.setText(temp);
	}

	/**
	 * 隐藏输入键盘
	 */
	private void hideKeyboard() {
		// Uses the root view's window token, since this screen has no edit field of its own.
		inputMethodManager.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 修改时长
		case R.id.ky_sleep_enter_sleep_time_layout:
			hideKeyboard();
			Calendar defaultCalendar = Calendar.getInstance();
			// Keeps today's date and sets only the hour and minute; the picker shows only those
			// two columns.
			defaultCalendar.set(Calendar.HOUR_OF_DAY, NumberUtils.toInt(sleepTimeText.getText().toString().substring(0, 2)));
			defaultCalendar.set(Calendar.MINUTE, NumberUtils.toInt(sleepTimeText.getText().toString().substring(3, 5)));
			showTimePicker(defaultCalendar);
			break;
		// 提交接口
		case R.id.ky_sleep_enter_submit_btn:
			if ("00\u65f600\u5206".equals(sleepTimeText.getText())) {
				ToastUtil.showToastResource(activity, R.string.ky_toast_enter_sleep_time);
			} else {
				// 总睡眠时长
				hours = NumberUtils.toInt(sleepTimeText.getText().toString().substring(0, 2))*60+ NumberUtils.toInt(sleepTimeText.getText().toString().substring(3, 5));
				goal = ""+hours;
				String userId = app.getLoginId();
				if (NetworkUtils.isNetworkAvailable(activity)) {
					submitGoal(userId);
					// Hidden again by either callback in submitGoal.
					actionBar.setProgressBarVisibility(true);
				} else {
					ToastUtil.showToast(activity, "\u7f51\u7edc\u4e0d\u901a\uff0c\u8bf7\u5f00\u542f\u7f51\u7edc\u8fde\u63a5!");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 时间选择器
	 * 
	 * @param calendar
	 */
	private void showTimePicker(final Calendar calendar) {
		// 生成时间选择对象
		if (timePicker == null) {

			timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(getActivity(), new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date, View v) {
					// Formats the choice with the same two-digit hour and minute layout, so the
					// substring parses still line up.
					sleepTimeText.setText(new SimpleDateFormat("HH\u65f6mm\u5206").format(date));
				}
			}).setTitleText("\u9009\u62e9\u7761\u7720\u65f6\u957f").isCyclic(true).setType(new boolean[] { false, false, false, true, true, false })
					.setSubmitColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.text_color_555555)).setCancelColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.text_color_555555))
					.setTitleColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.ky_color_535353))
					.setLineSpacingMultiplier(2.0F)
					.setLabel("\u5e74", "\u6708", "\u65e5","\u65f6", "\u5206", "\u79d2")
					
					.setTextColorCenter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.login_btn_color_normal)).isCenterLabel(true).isDialog(true);

		}

		timePickerView = timePicker.setDate(calendar).build();
		timePickerView.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		KYunHealthApplication.getAccountManager().watch(this);
	}

	/**
	 * 提交睡眠目标
	 */
	private void submitGoal(String userId) {
		// Sends the minute count as text. The request runs asynchronously, so the progress bar set
		// after this call is hidden only by the callbacks.
		HttpUtils.post("/sleep/goal").addParams("sleepGoal", String.valueOf(hours))
				.addParams("userId", userId).build().execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						parseResponse(response, id);
					}
					@Override
					public void onError(Call call, Exception e,  int id) {
						actionBar.setProgressBarVisibility(false);
						ToastUtil
								.showToastResource(activity, R.string.default_toast_net_request_failed);
					}
					public void parseResponse(String response, int id) {
						actionBar.setProgressBarVisibility(false);
						BaseEntity entity = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
							}.getType());
						// A null entity means the response could not be parsed, so a generic
						// server error is shown.
						if (entity == null) {
							ToastUtil.showToastResource(activity, R.string.default_toast_server_back_error);
						} else {
							// Success is the string code "200"; any other code shows the
							// description returned by the server.
							if ("200".equals(entity.getCode())) {
								// 输入完成
								ToastUtil.showToastResource(activity, R.string.ky_toast_enter_done);
								app.setRefreshEveryDay(true);
								// Saves the minute count text, so the next initViews shows the
								// same hours and minutes.
								app.setGoalSleep(goal);
							} else if (entity != null) {
								ToastUtil.showToast(activity, entity.getDescription());
							}
						}
					}
				});
	}
}
