/*
 * Lists recipe type names from an adapter-owned list that addAll appends to and clear empties,
 * neither refreshing the view by itself. getId2 and getName2 read the id and name of the entity at
 * a position. getView shows that name and logs it through DebugLog.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.RegimenRecipesEntity;
import com.quanelin.android.health.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RegimenTypeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RegimenRecipesEntity> items = new ArrayList<RegimenRecipesEntity>();

	public RegimenTypeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to what is there, so replacing the data takes clear, then addAll, then
	 * notifyDataSetChanged.
	 */
	public void addAll(List<RegimenRecipesEntity> list) {
		this.items.addAll(list);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reads from the current list, so a position taken from a click only stays valid until the
	 * list changes.
	 */
	public String getId2(int position){
		return items.get(position).getId();
		
	}
	
	public String getName2(int position){
		return items.get(position).getName();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.kyun_view_plan_diet_recipe_type_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.kyun_recipe_type_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Text comes from getName2, so the row shows the same value a caller gets from getName2
		// for that position.
		viewHolder.nameView.setText(getName2(position));
		DebugLog.logLongError("zcy",getName2(position)+"name");

		return convertView;
	}

	public class ViewHolder {
		public TextView nameView;
	}

}
