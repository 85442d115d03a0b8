/*
 * Binds one blood sugar record per child row of a grouped history list. The row shows the time,
 * one reading with a label, a description and a delete button. The reading is the getBloodSugar
 * value labelled 饭后 (after a meal), or else the getEmptyBloodSugar value labelled 空腹 (fasting),
 * chosen by which field holds text. The delete tap goes to the listener inherited from the base
 * adapter.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BloodSugarDataEntity;
import com.quanelin.android.health.utils.StringValidator;

public class BloodSugarHistoryAdapter extends
		BaseHistoryAdapter<BloodSugarDataEntity> {

	/**
	 * Every constructor forwards unchanged to the base constructor of the same shape.
	 */
	public BloodSugarHistoryAdapter(Context context, int headerImgId,
			int childTextColor, int leftImage, int rightImage) {
		super(context, headerImgId, childTextColor, leftImage, rightImage);
	}

	public BloodSugarHistoryAdapter(Context context, String leftImageUrl,
			int childTextColor, int headerImgId, int leftImage, int rightImage) {
		super(context, leftImageUrl, childTextColor, headerImgId, leftImage,
				rightImage);
	}

	public BloodSugarHistoryAdapter(Context context, int headerImgId,
			int childTextColor, int defaultImgId, int leftImage, int rightImage) {
		super(context, headerImgId, childTextColor, defaultImgId, leftImage,
				rightImage);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.listitem_sugar_history;
	}

	@Override
	public View bindChildView(final int groupPosition,final int childPosition,final boolean isLastChild,
								 View view,ViewHolder viewHolder) {
		TextView timeText = (TextView) viewHolder
				.findView(R.id.tv_time);
		// Keeps characters 11 to 18, the HH:mm:ss part of a yyyy-MM-dd HH:mm:ss date. A shorter
		// string throws StringIndexOutOfBoundsException.
		timeText.setText(getChild(groupPosition,childPosition).getRecordDate().substring(11, 19));
		TextView tvValue = (TextView) viewHolder.findView(R.id.tv_value);
		TextView state = (TextView) viewHolder.findView(R.id.tv_state);
		// The after-meal reading is checked first and wins when both fields hold text. For
		// example, bloodSugar "6.1" with emptyBloodSugar "5.0" shows 6.1 with 饭后, and the fasting
		// value is only used when bloodSugar is null or empty.
		if(!StringValidator.isEmptyOrNull(getChild(groupPosition,childPosition).getBloodSugar()) && !getChild(groupPosition,childPosition).getBloodSugar().equals(""))
		{
			tvValue.setText(getChild(groupPosition,childPosition).getBloodSugar());
			state.setText("饭后");
		}else if(!StringValidator.isEmptyOrNull(getChild(groupPosition,childPosition).getEmptyBloodSugar()) && !getChild(groupPosition,childPosition).getEmptyBloodSugar().equals(""))
		{
			tvValue.setText(getChild(groupPosition,childPosition).getEmptyBloodSugar());
			state.setText("空腹");
		}
		TextView tvCurrent = (TextView) viewHolder
				.findView(R.id.tv_conclusion);
		tvCurrent.setText(getChild(groupPosition,childPosition).getDescription());

		ImageButton deleteBtn = (ImageButton)viewHolder.findView(R.id.btn_delete);
		// A fresh listener is set on each bind so that a recycled row reports its current
		// positions. The entity passed on is looked up at tap time.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChildRemoved(groupPosition,childPosition, isLastChild, getChild(groupPosition,childPosition));
			}
		});
		return view;
	}



	

}
