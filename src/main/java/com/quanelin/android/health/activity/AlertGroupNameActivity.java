/*
 * Lets the user rename a group. The group id and current name arrive as intent extras in loadData.
 * Pressing OK validates the text and posts it to the group update endpoint, and only a "200" code
 * marks the name as changed and closes the screen. finish is overridden so that leaving returns
 * result code 101 with that flag and hides the keyboard.
 */
package com.quanelin.android.health.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.base.BaseActivity;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.NetworkUtils;
import com.quanelin.android.health.utils.StringValidator;
import com.quanelin.android.health.utils.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class AlertGroupNameActivity extends BaseActivity {
	private EditText nameEdit;
	private View focusBackground;
	private String groupId;
	/**
	 * Stays false unless the server confirms the rename, and is returned to the caller as
	 * "isAlert".
	 */
	private boolean nameChanged = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_alert_group_name;
	}

	@Override
	protected void setupViews() {
		findViewById(R.id.tv_group_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.group_name_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks in order that the text is not empty, not all spaces, and 1 to 10
				// characters long. Length is counted on the untrimmed text, so surrounding spaces
				// count: "  ab  " passes with length 6.
				String string = nameEdit.getText().toString();
				if (StringValidator.isEmptyOrNull(string)) {
					ToastUtil.showToastResource(AlertGroupNameActivity.this, R.string.toast_input_group_name_lenght);
				} else {
					if (StringValidator.isEmptyOrNull(string.trim())) {
						ToastUtil.showToast(AlertGroupNameActivity
								.this, "群组姓名不能全部输入为空格");
					}else {
						if (string.length() > 10 || string.length() < 1) {
							ToastUtil.showToast(AlertGroupNameActivity.this, getString(R.string.toast_input_group_name_lenght));
						}else {
							updateGroupName(string);
						}					
					}

				}
			}
		});
	}
	/**修改群组名*/
	private void updateGroupName(String name) {
		KYunHealthApplication application = KYunHealthApplication.getInstance();
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The group id goes in the path, and the new name and the logged-in user's id are sent
			// as form parameters.
			HttpUtils.post("/group/update/" + groupId).addParams("groupName", name)
			.addParams("userId", application.getLoginId()).build().execute(new StringCallback() {
				
				@Override
				public void onResponse(String response, int id) {
					BaseEntity<Object> baseEntity = HttpUtils.parse(response,new
								TypeToken<BaseEntity>(){}.getType());
					if (baseEntity == null) {
						ToastUtil.showToastResource(AlertGroupNameActivity.this, R.string.default_toast_net_request_failed);
						return;
					}
					// Success is judged by the code "200"; otherwise the server's description is
					// shown and the screen stays open.
					if ("200".equals(baseEntity.getCode())) {
						nameChanged = true;
						finish();
					}else {
						ToastUtil.showToast(AlertGroupNameActivity.this, baseEntity.getDescription());
					}
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
					ToastUtil.showToastResource(AlertGroupNameActivity.this, R.string.default_toast_net_request_failed);
					
				}
			});
		}else {
			ToastUtil.showToastResource(this, R.string.connect_failuer_toast);
		}
	}

	@Override
	protected void initViews() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		focusBackground = findViewById(R.id.view_username_focus_bg);
	}

	@Override
	protected void setListeners() {
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The underline background shows a selected state while the field has focus.
				focusBackground.setSelected(hasFocus);
			}
		});

	}

	@Override
	protected void loadData() {
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		String name = intent.getStringExtra("name");
		nameEdit.setText(name);
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Both the back arrow and a successful rename end here, so the caller receives result code 101
	 * with the isAlert flag either way.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("isAlert", nameChanged);
		setResult(101, intent );
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		super.finish();
	}
}
