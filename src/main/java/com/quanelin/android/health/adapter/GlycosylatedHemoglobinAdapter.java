/*
 * Binds one glycosylated hemoglobin (HbA1c) record per child row of a grouped history list. Each
 * row shows the time, the HbA1c value with a percent sign, a description and a delete button. The
 * delete tap reports to the listener inherited from the base adapter.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.GlycosylatedHemoglobinEntity;

public class GlycosylatedHemoglobinAdapter extends BaseHistoryAdapter<GlycosylatedHemoglobinEntity> {

	/**
	 * Every constructor only forwards its arguments to the matching base constructor.
	 */
	public GlycosylatedHemoglobinAdapter(Context context, int headerImgId,
			int childTextColor, int leftImage, int rightImage) {
		super(context, headerImgId, childTextColor, leftImage, rightImage);
	}

	public GlycosylatedHemoglobinAdapter(Context context, String leftImageUrl,
			int childTextColor, int headerImgId, int leftImage, int rightImage) {
		super(context, leftImageUrl, childTextColor, headerImgId, leftImage,
				rightImage);
	}

	public GlycosylatedHemoglobinAdapter(Context context, int headerImgId,
			int childTextColor, int defaultImgId, int leftImage, int rightImage) {
		super(context, headerImgId, childTextColor, defaultImgId, leftImage,
				rightImage);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.listitem_gh_history;
	}

	@Override
	public View bindChildView(final int groupPosition, final int childPosition,
                                 final boolean isLastChild, View view, ViewHolder viewHolder) {
		TextView timeText = (TextView) viewHolder
				.findView(R.id.tv_time);
		// Keeps characters 11 to 18, the HH:mm:ss part of a yyyy-MM-dd HH:mm:ss date. A date
		// shorter than 19 characters throws.
		timeText.setText(getChild(groupPosition,childPosition).getRecordDate().substring(11, 19));

		TextView tvValue = (TextView) viewHolder.findView(R.id.tv_value);
		// Appends a space and a percent sign, so a value of "6.5" is shown as "6.5 %".
		tvValue.setText(getChild(groupPosition,childPosition).getHbA1c()+" %");

		TextView tvCurrent = (TextView) viewHolder
				.findView(R.id.tv_conclusion);
		tvCurrent.setText(getChild(groupPosition,childPosition).getDescription());

		ImageButton deleteBtn = (ImageButton)viewHolder.findView(R.id.btn_delete);
		// The listener is replaced on every bind, and it looks the entity up again when the tap
		// happens.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChildRemoved(groupPosition,childPosition, isLastChild, getChild(groupPosition,childPosition));
			}
		});
		return view;
	}



	

}
