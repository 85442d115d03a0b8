/*
 * Callback for requests whose body is a BaseEntity wrapping data of type T. It shows a progress
 * dialog around the call and toasts on transport errors. It parses the string body into
 * BaseEntity<T> and passes it to onSuccess only when the code is "200". The concrete T is read by
 * reflection from a subclass declaration, so T must be written out in a class declaration for Gson
 * to build it.
 */
package com.quanelin.android.health.callback;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BaseEntity;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import com.quanelin.android.health.utils.HttpUtils;

/**
 * 针对返回数据为实体类的封装
 * <p>
 * 当返回的数据为实体的时候使用此回调类
 * </p>
 */
public abstract class JsonEntityCallback<T> extends StringCallback {

	private Context context;
	private Gson gson;

	public JsonEntityCallback(final Context context, Gson gson) {
		this.context = context;
		this.gson = gson;
	}

	@Override
	public void onBefore(Request request, int id) {
		super.onBefore(request, id);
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

	public void parseResponse(String response, int id) {
		// The type of T is read from the subclass declaration so Gson can build the concrete data.
		BaseEntity<T> entity = HttpUtils.parse(response, resolveEntityType());
		// A null parse result toasts the server-error message, while a non-200 code toasts the
		// server's own description.
		if (entity == null) {
			ToastUtil.showToastResource(context, R.string.default_toast_server_back_error);
		} else if (!"200".equals(entity.getCode())) {
			ToastUtil.showToast(context, entity.getDescription());
		} else {
			onSuccess(entity);
		}
	}

	private Type resolveEntityType() {
		Class<?> clazz = getClass();
		// Walks up to the class that directly extends this one. For example, if B extends A and A
		// extends JsonEntityCallback<List<Foo>>, the loop stops at A, and the result is
		// BaseEntity<List<Foo>>.
		while (clazz.getSuperclass() != JsonEntityCallback.class) {
			clazz = clazz.getSuperclass();
		}
		Type superType = clazz.getGenericSuperclass();
		Type dataType = superType instanceof ParameterizedType
				? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
		return $Gson$Types.newParameterizedTypeWithOwner(null, BaseEntity.class, dataType);
	}

	protected abstract void onSuccess(BaseEntity<T> entity);
}
