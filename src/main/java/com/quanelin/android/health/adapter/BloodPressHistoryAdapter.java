/*
 * Binds one blood pressure record per child row of a grouped history list. Each row shows the
 * time, the high and low pressure values, the pulse, a description and a delete button.
 * getItemLayoutId names the row layout. The delete tap is reported to the listener inherited from
 * the base adapter.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BloodPressHistoryEntity;

public class BloodPressHistoryAdapter extends
		BaseHistoryAdapter<BloodPressHistoryEntity> {

	/**
	 * Every constructor only forwards its arguments to the matching base constructor; this class
	 * adds no fields.
	 */
	public BloodPressHistoryAdapter(Context context, int headerImgId,
			int childTextColor, int leftImage, int rightImage) {
		super(context, headerImgId, childTextColor, leftImage, rightImage);
	}

	public BloodPressHistoryAdapter(Context context, String leftImageUrl,
			int childTextColor, int headerImgId, int leftImage, int rightImage) {
		super(context, leftImageUrl, childTextColor, headerImgId, leftImage,
				rightImage);
	}

	public BloodPressHistoryAdapter(Context context, int headerImgId,
			int childTextColor, int defaultImgId, int leftImage, int rightImage) {
		super(context, headerImgId, childTextColor, defaultImgId, leftImage,
				rightImage);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.blood_press_listitem_history;
	}

	@Override
	public View bindChildView(final int groupPosition, final int childPosition,
                                 final boolean isLastChild, View view, ViewHolder viewHolder) {
		TextView timeText = (TextView) viewHolder
				.findView(R.id.tv_time);
		// substring(11, 19) keeps the eight characters at indexes 11 to 18, which is HH:mm:ss for
		// a date in the form yyyy-MM-dd HH:mm:ss. Any record date shorter than 19 characters
		// throws here.
		timeText.setText(getChild(groupPosition,childPosition).getRecordDate().substring(11, 19));
		TextView tvHighValue = (TextView) viewHolder
				.findView(R.id.tv_high_value);
		// Each field calls getChild again with the same positions instead of keeping the entity in
		// a local.
		tvHighValue.setText(getChild(groupPosition,childPosition).getHighPress());
		TextView tvLowValue = (TextView) viewHolder
				.findView(R.id.tv_low_valuue);
		tvLowValue.setText(getChild(groupPosition,childPosition).getLowPress());
		TextView tvConclusion = (TextView) viewHolder
				.findView(R.id.tv_conclusion);
		tvConclusion.setText(getChild(groupPosition,childPosition).getDescription());
		TextView tvPluseValue = (TextView) viewHolder
				.findView(R.id.tv_pluse_value);
		tvPluseValue.setText(getChild(groupPosition,childPosition).getPulse());

		ImageButton deleteBtn = (ImageButton)viewHolder.findView(R.id.btn_delete);
		// The listener is replaced on every bind, so the button of a recycled row reports this
		// row's positions. The entity is fetched again when the tap happens.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChildRemoved(groupPosition,childPosition, isLastChild, getChild(groupPosition,childPosition));
			}
		});
		return view;
	}


}
