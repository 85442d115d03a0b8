/*
 * Lists health plans in one of two modes chosen at construction. Mode 1 shows each plan's period
 * and join count, plus two buttons that report the plan id to a PlanActionListener through onJoin
 * or onQuit. Any other mode shows the plan's progress in days instead. setPlans replaces the
 * adapter's own list and refreshes the view, and setListener must be called before rows are bound
 * for the buttons to get click handlers.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.HealthPlanEntity;

import java.util.ArrayList;
import java.util.List;

public class HealthPlanAdapter extends BaseAdapter {

	private PlanActionListener listener;

	/**
	 * Owned by the adapter. setPlans copies entries into it, so later changes to the caller's list
	 * do not reach it.
	 */
	private List<HealthPlanEntity> plans = new ArrayList<HealthPlanEntity>();

	private Context context;

	private LayoutInflater inflater;

	private int mode = 0;

	public HealthPlanAdapter(Context context, int mode) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mode = mode;

	}

	public void setPlans(List<HealthPlanEntity> plans) {
		// clearPlans does not notify the view, so setPlans clears, copies and then calls
		// notifyDataSetChanged once. A null argument throws NullPointerException from addAll after
		// the list has already been emptied.
		clearPlans();
		this.plans.addAll(plans);
		notifyDataSetChanged();
	}

	public void clearPlans() {
		plans.clear();
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int position) {
		return getPlan(position);
	}

	public HealthPlanEntity getPlan(int position) {
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlanViewHolder holder=null;
		if (convertView == null) {
			holder = new PlanViewHolder();
			convertView = inflater.inflate(R.layout.listitem_health_plan, null);
			holder.background = (ImageView) convertView
					.findViewById(R.id.imgView_health_plan_item_bg);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_health_plan_item_title);
			holder.period = (TextView) convertView
					.findViewById(R.id.tv_health_plan_item_period);
			holder.completeCount = (TextView) convertView
					.findViewById(R.id.tv_health_plan_item_complete_num);
			holder.addButton = (TextView) convertView
					.findViewById(R.id.tv_health_plan_item_add);
			holder.addedButton = (TextView) convertView
					.findViewById(R.id.tv_health_plan_item_added);
			convertView.setTag(holder);
		} else{
			 holder =(PlanViewHolder) convertView.getTag();
		}
		HealthPlanEntity plan = plans.get(position);
		// An empty or null image path loads the plan_pic_big resource instead of a URL, so a
		// recycled row does not keep the previous plan's picture.
		if (!TextUtils.isEmpty(plan.getImage())){
			com.bumptech.glide.Glide.with(context)
                    .load(plan.getImage())
                    .placeholder(R.drawable.plan_pic_big)
                    .into(holder.background);
		}else{
			com.bumptech.glide.Glide.with(context)
                    .load(Integer.valueOf(R.drawable.plan_pic_big))
                    .into(holder.background);
		}
		holder.title.setText(plan.getTitle());
		if (mode == 1) {
			if(listener!=null){
				holder.addedButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onQuit(getPlan(position).getId());
					}
				});
				holder.addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onJoin(getPlan(position).getId());
					}
				});
			}
			holder.period.setText("周期："+plan.getPeriod() + "天  "
					+ formatCount(plan.getAddNum()) + "人加入");
			// If isAdded is the string "0", the row shows the button wired to onQuit and hides the
			// one wired to onJoin. Any other value, null included, does the reverse.
			if ("0".equals(plan.getIsAdded())) {
				holder.addedButton.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.INVISIBLE);
			} else {
				holder.addedButton.setVisibility(View.INVISIBLE);
				holder.addButton.setVisibility(View.VISIBLE);
			}
		} else {
			holder.period.setText("进度："+plan.getProgress() + "天");
		}

		return convertView;
	}

	public void setListener(PlanActionListener listener) {
		this.listener = listener;
	}

	/**
	 * A count of five or more characters loses its last four characters and gets W appended:
	 * "123456" becomes "12W", while "9999" is unchanged. The dropped digits are cut off, not
	 * rounded, and a null count throws NullPointerException.
	 */
	private String formatCount(String addNum) {
		String result=addNum;
		if(addNum.length()>=5){
			result=addNum.substring(0, addNum.length()-4)+"W";
		}
		return result;
	}

	private class PlanViewHolder {
		ImageView background;
		TextView title;
		TextView period;
		TextView completeCount;
		TextView addButton;
		TextView addedButton;
	}

	public interface PlanActionListener {

		public void onJoin(String planId);

		public void onQuit(String planId);
	}
}
