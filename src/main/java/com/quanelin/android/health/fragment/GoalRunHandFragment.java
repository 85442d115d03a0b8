/*
 * Lets the user type a running goal, prefilled with the goal held by the application object, and
 * posts it to /sport/goal. The views are wired in initViews after onCreateView inflates the
 * layout. A submit click checks that the field is not empty and that the network is available,
 * then calls submitGoal with the login id and shows the action bar's progress bar. The response
 * callback hides the progress bar again. On a 200 code it stores the trimmed text kept in `goal`
 * back into the application and sets its refresh flag.
 */
package com.quanelin.android.health.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.KYGoalEnterActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.quanelin.android.health.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 跑步目标 手动输入
 */
public class GoalRunHandFragment extends Fragment implements View.OnClickListener {
	private static KYGoalEnterActivity activity;
	private View rootView = null;
	private ActionBar actionBar = null;

	// 输入框带边框
	private View focusBackground;
	// 目标步数
	private EditText goalEditText = null;

	private InputMethodManager inputMethodManager = null;
	private KYunHealthApplication app;
	private String goal = "";
	/**
	 * Set in onCreate because setUserVisibleHint may be called before onCreate. Page start and end
	 * are reported to Umeng analytics only once the fragment has been created.
	 */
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
				com.umeng.analytics.MobclickAgent.onPageStart("GoalRunHandFragment");
			} else {
				com.umeng.analytics.MobclickAgent.onPageEnd("GoalRunHandFragment");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.kyun_activity_run_enter_hand, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		// The cast needs the host to be a KYGoalEnterActivity, whose actionBar field is used for
		// the request's progress indicator.
		activity = (KYGoalEnterActivity) getActivity();
		app = KYunHealthApplication.getInstance();
		goal = app.getGoalRun();
		actionBar = activity.actionBar;

		focusBackground = rootView.findViewById(R.id.view_username_focus_bg1);

		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		goalEditText = (EditText) rootView.findViewById(R.id.ky_sports_enter_run_goal_edit);

		// 显示上次设置的目标步数
		goalEditText.setText(goal);
		// Only afterTextChanged does anything; the other two callbacks are required by the
		// TextWatcher interface.
		goalEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Removes one leading zero per change. Deleting here fires the watcher again, so "007"
			// becomes "07" and then "7". A lone "0" becomes empty.
			public void afterTextChanged(Editable s) {
				String cur = s.toString();
				if (s.length() >= 1) {
					if (cur.substring(0, 1).equals("0")) {
						s.delete(0, 1);
					}
				}
			}
		});
		goalEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The border view's selected state follows the field's focus, so its background
				// can show whether the field is active.
				focusBackground.setSelected(hasFocus);
			}
		});

		// 延时弹出软键盘
		Timer timer = new Timer();
		// Runs once, 200 ms later, on the Timer's own thread, and asks the input method to show
		// the keyboard for the goal field.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) goalEditText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(goalEditText, 0);
			}
		}, 200);
		Button submitButton = (Button) rootView.findViewById(R.id.ky_run_enter_submit_btn);
		submitButton.setOnClickListener(this);
	}

	private void hideKeyboard() {
		// 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS; the field's window token
		// identifies the window whose keyboard is hidden.
		inputMethodManager.hideSoftInputFromWindow(goalEditText.getApplicationWindowToken(), 2);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 提交
		case R.id.ky_run_enter_submit_btn:
			hideKeyboard();
			if ("".equals(goalEditText.getText().toString())) {
				ToastUtil.showToast(activity, "\u8bf7\u8f93\u5165\u76ee\u6807\u6b65\u6570\uff01");
			} else {
				// Kept in a field because the asynchronous success callback saves this value into
				// the application.
				goal = goalEditText.getText().toString().trim();
				String userId = app.getLoginId();
				if (NetworkUtils.isNetworkAvailable(activity)) {
					submitGoal(userId);
					// The bar is shown after the request is queued; onError and parseResponse both
					// hide it.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		KYunHealthApplication.getAccountManager().watch(this);
	}

	/**
	 * 提交目标
	 */
	private void submitGoal(String userId) {
		// Sends the field's trimmed text again rather than `goal`; both hold the same text unless
		// the field changes between the click and this call.
		HttpUtils.post("/sport/goal").addParams("sportGoal", goalEditText.getText().toString().trim())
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
					// Runs on every response. A null entity means the body could not be parsed
					// into a BaseEntity, so a generic server error is shown.
					public void parseResponse(String response, int id) {
						actionBar.setProgressBarVisibility(false);
						BaseEntity entity = HttpUtils.parse(response, new TypeToken<BaseEntity>() {
							}.getType());
						if (entity == null) {
							ToastUtil.showToastResource(activity, R.string.default_toast_server_back_error);
						} else {
							// The code is compared as the string "200". Any other code shows the
							// description returned by the server.
							if ("200".equals(entity.getCode())) {
								// 输入完成
								ToastUtil.showToastResource(activity, R.string.ky_toast_enter_done);
								app.setRefreshEveryDay(true);
								// Saving here makes the next initViews prefill the field with the
								// accepted goal.
								app.setGoalRun(goal);
							} else if (entity != null) {
								ToastUtil.showToast(activity, entity.getDescription());
							}
						}
					}
				});
	}
}
