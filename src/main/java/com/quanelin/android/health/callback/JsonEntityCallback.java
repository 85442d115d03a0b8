package com.quanelin.android.health.callback;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 针对返回数据为实体类的封装
 * <p>
 * 当返回的数据为实体的时候使用此回调类
 * </p>
 */
public abstract class JsonEntityCallback<T> extends StringCallback {

	private Context context;
	private Gson gson;

	/**
	 * The same context is used for the progress dialog and every toast, so it must be able to show
	 * them.
	 */
	public JsonEntityCallback(final Context context, Gson gson) {
		this.context = context;
		this.gson = gson;
	}

	@Override
	public void onBefore(Request request, int id) {
		super.onBefore(request, id);
		// Every request made with this callback shows a blocking progress dialog, which onAfter
		// closes.
		DialogUtils.showProgress(context, true, "提交中...");
	}

	@Override
	public void onAfter(int id) {
		super.onAfter(id);
		DialogUtils.dismissProgress();
	}

	@Override
	public void onError(Call call, Exception e, int id) {
		e.printStackTrace();
		ToastUtil.showToastResource(context, R.string.default_toast_net_request_failed);
	}

	@Override
	public void onResponse(String response, int id) {
		parseResponse(response, id);
	}

	/**
	 * Shows the server error toast when the body parses to null, the server description when the
	 * code is not "200", and calls onSuccess only for "200".
	 */
	public void parseResponse(String response, int id) {
		// The TypeToken is built with T unresolved, so Gson cannot see the concrete type of T when
		// it parses the body.
		BaseEntity<T> entity = gson.fromJson(response, new TypeToken<BaseEntity<T>>() {
		}.getType());
		if (entity == null) {
			ToastUtil.showToastResource(context, R.string.default_toast_server_back_error);
		} else if (!"200".equals(entity.getCode())) {
			ToastUtil.showToast(context, entity.getDescription());
		} else {
			onSuccess(entity);
		}
	}

	protected abstract void onSuccess(BaseEntity<T> entity);
}
