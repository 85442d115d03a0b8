/*
 * Binds health report entries into the child rows of a BaseHistoryAdapter. Each row shows the
 * report's date range as "start-end" followed by a label, plus an unread marker driven by isNew.
 * The constructors only forward their arguments to the base class.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.KyHealthEntity;

public class HealthReportAdapter extends BaseHistoryAdapter<KyHealthEntity> {

	public HealthReportAdapter(Context context, int groupTitle, int emptyTextColor, int emptyIcon, int emptyText) {
		super(context, groupTitle, emptyTextColor, emptyIcon, emptyText);
	}

	public HealthReportAdapter(Context context, String title, int groupTitle, int emptyTextColor, int emptyIcon, int emptyText) {
		super(context, title, groupTitle, emptyTextColor, emptyIcon, emptyText);
	}

	public HealthReportAdapter(Context context, int groupTitle, int emptyTextColor, int emptyIcon, int emptyText, int collapseIcon) {
		super(context, groupTitle, emptyTextColor, emptyIcon, emptyText, collapseIcon);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.listitem_health_report;
	}

	@Override
	public View bindChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewHolder holder) {
		RelativeLayout lauout_item = (RelativeLayout) holder.findView(R.id.layout_item);
		TextView contentText = (TextView) holder.findView(R.id.orderTitle);
		// formatDate turns each hyphen into a dot, so dates of the form y-m-d read y.m.d-y.m.d.
		// The label is appended before the end date is formatted, which changes nothing because
		// the label has no hyphen.
		contentText.setText(formatDate(getChild(groupPosition, childPosition).getStartDate()) + "-" + formatDate(getChild(groupPosition, childPosition).getEndDate()+"   健康报告"));
		ImageView imageViewRead = (ImageView) holder.findView(R.id.iv_read);
		// "0" hides the marker and "1" shows it. Any other value leaves whatever visibility the
		// recycled row already had.
		if("0".equals(getChild(groupPosition, childPosition).getIsNew())){
			imageViewRead.setVisibility(View.GONE);
		}else if ("1".equals(getChild(groupPosition, childPosition).getIsNew()))
			imageViewRead.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * The argument must not be null, since replace is called on it directly.
	 */
	public String formatDate (String dateTime) {
		return dateTime.replace("-", ".");

	}
}
