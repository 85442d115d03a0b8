/*
 * Lists recipes with name, steps value, favourites value and a picture loaded by Glide. Items live
 * in an adapter-owned list that addAll fills and clear empties; neither notifies, so callers
 * refresh with notifyDataSetChanged after changing the data. Each bound row logs the list size and
 * image URL through DebugLog.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.ResipeTypeListDataItemEntity;
import com.quanelin.android.health.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RecipeTypeListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Never null, so getCount needs no null check; addAll appends, so loading more keeps what is
	 * already there.
	 */
	private List<ResipeTypeListDataItemEntity> items = new ArrayList<ResipeTypeListDataItemEntity>();


	public RecipeTypeListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * Appends without clearing; call clear first to replace the data, and notifyDataSetChanged
	 * afterwards.
	 */
	public void addAll(List<ResipeTypeListDataItemEntity> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.kyun_view_plan_diet_recipe_type_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.recipes_name);
			viewHolder.stepsView = (TextView) convertView
					.findViewById(R.id.recipes_steps);
			viewHolder.favoriteView = (TextView) convertView
					.findViewById(R.id.recipes_favorite);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.recipes_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DebugLog.logLongError("zcy","adapter"+items.size());
		viewHolder.nameView.setText(items.get(position).getName());
		// The prefixes are literal labels, so a steps value of 6 shows as 步骤：6.
		viewHolder.stepsView.setText("步骤：" + items.get(position).getSteps());
		viewHolder.favoriteView.setText("收藏：" + items.get(position).getFavorites());
        // Logged on every bind, so scrolling repeats this message for each row shown.
        DebugLog.logLongError("zcy","imageurl"+items.get(position).getIcon());
        // loads the recipe image with a placeholder, bypassing the memory cache
        com.bumptech.glide.Glide.with(context)
                .load(items.get(position).getIcon())
                .placeholder(R.drawable.home_img_new)
                .skipMemoryCache(true)
                .into(viewHolder.iconView);
		return convertView;
	}

	/**
	 * Public and static so code outside the adapter can reach a row's views through its tag.
	 */
	public static class ViewHolder {
		public TextView nameView;
		public TextView stepsView;
		public TextView favoriteView;
		public ImageView iconView;
	}

}
