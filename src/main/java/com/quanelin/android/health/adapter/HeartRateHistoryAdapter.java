/*
 * Fills the child rows of a BaseHistoryAdapter with heart rate records, one HeartRateEntity per
 * row showing its time, heart rate value and description. The row layout comes from
 * getItemLayoutId, and the views come from the holder the base class supplies.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.HeartRateEntity;

/**
 * 心率历史数据的显示
 */
public class HeartRateHistoryAdapter extends BaseHistoryAdapter<HeartRateEntity> {

	private Context context3;

	public HeartRateHistoryAdapter(Context context, int groupTitle, int emptyTextColor, int emptyIcon, int emptyText) {
		super(context, groupTitle, emptyTextColor, emptyIcon, emptyText);
	}

	public HeartRateHistoryAdapter(Context context, String title, int groupTitle, int emptyTextColor, int emptyIcon, int emptyText) {
		super(context, title, groupTitle, emptyTextColor, emptyIcon, emptyText);
		this.context3 = context;
	}

	public HeartRateHistoryAdapter(Context context, int groupTitle, int emptyTextColor, int emptyIcon, int emptyText, int collapseIcon) {
		super(context, groupTitle, emptyTextColor, emptyIcon, emptyText, collapseIcon);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.listitem_heart_rate_history;
	}

	@Override
	public View bindChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewHolder holder) {
		TextView mTvTime = (TextView) holder.findView(R.id.tv_time);
		TextView mTvConclusion = (TextView) holder.findView(R.id.tv_conclusion);
		TextView mTvPulseValue = (TextView) holder.findView(R.id.tv_pluse_value);
		Log.e("TAG","groupPosition: "+groupPosition + "  childPosition: "+childPosition);
		// Each field is read through getChild with the same group and child positions, so all
		// three texts come from the one entity the base class maps to that row.
		mTvTime.setText(getChild(groupPosition, childPosition).getTime());
		mTvPulseValue.setText(getChild(groupPosition, childPosition).getHeartRate());
		mTvConclusion.setText(getChild(groupPosition, childPosition).getDescription());

		return convertView;
	}

}
