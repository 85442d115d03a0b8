/*
 * List adapter for case records: each row shows a department as its title, a case number, and in
 * and out dates. Rows are recycled through a CaseViewHolder stored in the view tag, so
 * findViewById runs only when a row is first inflated. The list given to the constructor is kept
 * by reference, and addCases and clear change it in place. Neither method notifies the list view,
 * so callers must call notifyDataSetChanged afterwards.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.CaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例管理
 */
public class CaseAdapter extends BaseAdapter {

	/**
	 * Built once from the constructor's context and reused for every row that needs inflating.
	 */
	public LayoutInflater inflater;
 
	/**
	 * The constructor replaces this empty list with its argument. If that argument is null,
	 * getCount and getCase throw NullPointerException.
	 */
	private List<CaseEntity> cases = new ArrayList<CaseEntity>();
	private Context context;
	/**
	 * Holds the views found in one inflated row, so that a recycled row can be rebound without
	 * searching its view tree again.
	 */
	public class CaseViewHolder {
		public RelativeLayout rootLayout;
		public LinearLayout caseLayout;
		public ImageView detailsImage;
		public TextView titleView;
		public TextView numberView;
		public TextView startTimeView;
		public TextView endTimeView;
	}

	public CaseAdapter(Context context, List<CaseEntity> cases) {
    	inflater = LayoutInflater.from(context);
		this.context = context;
		this.cases = cases;
	}

	@Override
	public Object getItem(int position) {
		return getCase(position);
	}
	
	@Override
	public int getCount() {
		return cases.size();
	}
	/**
	 * Appends to the same list object the caller passed in, so the caller's list grows too.
	 */
	public void addCases(List<CaseEntity> cases) {
		this.cases.addAll(cases);
	}
	
	public CaseEntity getCase(int position) {
		return cases.get(position);
	}
	
	public void clear() {
		cases.clear();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CaseViewHolder holder;

        if (convertView == null) {
            holder = new CaseViewHolder();
            // Passing a null parent means the inflater applies no layout params from the parent to
            // the row's root.
            convertView = inflater.inflate(R.layout.listitem_case, null);
			
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_context);
            holder.caseLayout = (LinearLayout) convertView.findViewById(R.id.ll_case);
            holder.detailsImage = (ImageView) convertView.findViewById(R.id.ky_health_tijian_details);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_case_title);
            holder.numberView = (TextView) convertView.findViewById(R.id.ky_case_num);
            holder.startTimeView = (TextView) convertView.findViewById(R.id.tv_case_time_start);
            holder.endTimeView = (TextView) convertView.findViewById(R.id.tv_case_time_end);
            
            convertView.setTag(holder);
        }else{
        	// A recycled row already carries its holder in the tag from the branch above.
        	holder = (CaseViewHolder) convertView.getTag();
        }
        
        // Every field is rewritten on each call, so a recycled row shows none of its previous
        // case.
        holder.titleView.setText(cases.get(position).getDepartment());
        holder.numberView.setText(cases.get(position).getNumber());
        holder.startTimeView.setText(cases.get(position).getInDate());
        holder.endTimeView.setText(cases.get(position).getOutDate());
        
        holder.detailsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
		return convertView;
	}

}
