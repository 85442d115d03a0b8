/*
 * Fills one child row of a grouped history list with a blood lipid record: its time, a value and a
 * summary for each of TC, TG, LDL and HDL, an overall description, and a delete button.
 * getItemLayoutId names the row layout. bindChildView fills that layout through the view holder
 * and getChild inherited from the base adapter. A delete tap is passed on to the inherited
 * listener rather than handled here.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.BloodLipidHistoryEntity;

public class BloodLipidHistoryAdapter extends
		BaseHistoryAdapter<BloodLipidHistoryEntity> {

	/**
	 * Every constructor passes its arguments unchanged to the base constructor of the same shape,
	 * and the subclass keeps no state of its own.
	 */
	public BloodLipidHistoryAdapter(Context context, int headerImgId,
			int childTextColor, int leftImage, int rightImage) {
		super(context, headerImgId, childTextColor, leftImage, rightImage);
	}

	public BloodLipidHistoryAdapter(Context context, String leftImageUrl,
			int childTextColor, int headerImgId, int leftImage, int rightImage) {
		super(context, leftImageUrl, childTextColor, headerImgId, leftImage,
				rightImage);
	}

	public BloodLipidHistoryAdapter(Context context, int headerImgId,
			int childTextColor, int defaultImgId, int leftImage, int rightImage) {
		super(context, headerImgId, childTextColor, defaultImgId, leftImage,
				rightImage);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.blood_lipid_history_child_item;
	}

	@Override
	public View bindChildView(final int groupPosition, final int childPosition,final boolean isLastChild,
								 View view, ViewHolder viewHolder) {
		TextView timeText  = (TextView)viewHolder.findView(R.id.tvContentTime);
		final BloodLipidHistoryEntity addEntity = getChild(groupPosition,childPosition);
		// substring(11) drops the first eleven characters and keeps the rest. For a date in the
		// form yyyy-MM-dd HH:mm:ss that leaves HH:mm:ss. A string shorter than eleven characters
		// throws StringIndexOutOfBoundsException, and nothing here catches it.
		timeText.setText(addEntity.getRecordDate().substring(11));

		TextView tcData = (TextView) viewHolder.findView(R.id.tvValueTC);
		TextView tcResult = (TextView) viewHolder.findView(R.id.tvSummaryTC);
		// Each value and description is set exactly as the entity holds it, with no formatting or
		// unit added.
		tcData.setText(addEntity.getTc());
		tcResult.setText(addEntity.getTcDescription());

		TextView tgData = (TextView) viewHolder.findView(R.id.tvValueTG);
		TextView tgResult = (TextView) viewHolder.findView(R.id.tvSummaryTG);
		tgData.setText(addEntity.getTg());
		tgResult.setText(addEntity.getTgDescription());


		TextView ldlData = (TextView) viewHolder.findView(R.id.tvValueLDL);
		TextView ldlResult = (TextView) viewHolder
				.findView(R.id.tvSummaryLDL);
		ldlData.setText(addEntity.getLdl());
		ldlResult.setText(addEntity.getLdlDescription());

		TextView hdlData = (TextView) viewHolder.findView(R.id.tvValueHDL);
		TextView hdlResult = (TextView) viewHolder
				.findView(R.id.tvSummaryHDL);
		hdlData.setText(addEntity.getHdl());
		hdlResult.setText(addEntity.getHdlDescription());

		TextView resultTxt = (TextView) viewHolder.findView(R.id.tvSummaryDisease);
		resultTxt.setText(addEntity.getDescription());

		ImageButton deleteBtn = (ImageButton)viewHolder.findView(R.id.btn_delete);
		// A new listener is attached on every bind, so a recycled row reports the positions from
		// its latest bind. The entity handed to onChildRemoved is looked up again with getChild
		// when the tap happens rather than taken from addEntity.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChildRemoved(groupPosition,childPosition,isLastChild, getChild(groupPosition,childPosition));
			}
		});
		return view;
	}

	

}
