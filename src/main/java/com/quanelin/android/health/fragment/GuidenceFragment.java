/*
 * Shows the logged-in user's guidance as a list of key/value rows. The data comes from
 * /rest/vip/getUserGuidenceNew, requested each time the view is built. The adapter starts without
 * data, and the empty view stays visible until the callback adds the items returned with a
 * "success" status. Other statuses show the server's error message, and an unparsable response
 * shows a generic error. Page visibility is reported to Umeng analytics only after onCreate has
 * run.
 */
package com.quanelin.android.health.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.R;
import com.quanelin.android.health.adapter.BaseListAdapter;
import com.quanelin.android.health.entity.ServerBaseEntity;
import com.quanelin.android.health.entity.ServerSimpleEntity;
import com.quanelin.android.health.utils.HttpUtils;
import com.quanelin.android.health.utils.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 个性化指导
 */
public class GuidenceFragment extends Fragment {
	private GuidenceAdapter adapter;
	/**
	 * Set in onCreate so visibility hints that arrive before creation are not reported to
	 * analytics.
	 */
	private boolean created = false;

	public static GuidenceFragment newInstance() {
		return new GuidenceFragment();
	}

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
				com.umeng.analytics.MobclickAgent.onPageStart("GuidenceFragment");
			} else {
				com.umeng.analytics.MobclickAgent.onPageEnd("GuidenceFragment");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guidence, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		// 获取listview
		final ListView listView = (ListView) view.findViewById(R.id.listview_guidence_fragment);
		// Created with null data; the rows arrive later through addItems in the request callback.
		adapter = new GuidenceAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		// The empty layout is what the list shows while the adapter has no rows, including when
		// the request fails.
		listView.setEmptyView(view.findViewById(R.id.ll_empty));
		// 请求数据
		HttpUtils.post("/rest/vip/getUserGuidenceNew")
				.addParams("userId", KYunHealthApplication.getInstance().getLoginId()).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						parseResponse(response, id);
					}
					@Override
					public void onError(Call call, Exception e,  int id) {
						ToastUtil
								.showToastResource(getActivity(), R.string.default_toast_net_request_failed);
					}
					public void parseResponse(String response, int id) {
						// The TypeToken gives the parser the full generic type, so the data field
						// is built as a list of ServerSimpleEntity.
						ServerBaseEntity entity = HttpUtils.parse(response,
									new TypeToken<ServerBaseEntity<List<ServerSimpleEntity>>>() {
									}.getType());
						if (entity == null) {
							ToastUtil.showToastResource(getActivity(), R.string.default_toast_server_back_error);
						} else {
							if ("success".equals(entity.getStatus())) {
								// The cast is unchecked because the entity variable uses the raw
								// ServerBaseEntity type.
								adapter.addItems((List<ServerSimpleEntity>) entity.getData());
							} else {
								ToastUtil.showToast(getActivity(), entity.getErrorMsg());
							}
						}
					}
				});
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		KYunHealthApplication.getAccountManager().watch(this);
	}
	
	private class GuidenceAdapter extends BaseListAdapter<ServerSimpleEntity> {

		public GuidenceAdapter(Context context, List<ServerSimpleEntity> data) {
			super(context, data);
		}

		@Override
		public int getLayoutId() {
			return R.layout.listitem_guidence;
		}

		@Override
		public View bindView(int position, View convertView, BaseListAdapter<ServerSimpleEntity>.BaseListViewHolder holder) {
			// Views are looked up through the holder from the row layout named by getLayoutId.
			TextView tvKey = (TextView) holder.findView(R.id.tv_listitem_guidence_key);
			TextView tvValue = (TextView) holder.findView(R.id.tv_listitem_guidence_value);
			// Each row shows the key and the value of the item at its position.
			tvKey.setText(items.get(position).getKey());
			tvValue.setText(items.get(position).getValue());
			return convertView;
		}
	}
}
