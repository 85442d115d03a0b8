/*
 * Shows push messages as rows with a formatted date, a title and a marker icon shown only for
 * status 1. The constructor decides which list backs the rows. The one-argument form reads the
 * internal messages list, which addAll and clear change, while the two-argument form reads the
 * caller's list. getItem and getEntity return the entity at a position from that same backing
 * list.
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
import com.quanelin.android.health.entity.PushMessageEntity;
import com.quanelin.android.health.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息适配器
 *
 */
public class PushMessageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PushMessageEntity> entities;
	/**
	 * Owned by the adapter and empty until addAll; it is the backing list only for the
	 * one-argument constructor.
	 */
	private List<PushMessageEntity> messages = new ArrayList<PushMessageEntity>();
	public PushMessageAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.entities = messages;
	}
	public PushMessageAdapter(Context context,List<PushMessageEntity> entities) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.entities = entities;
	}
	/**
	 * Replaces the contents of messages and refreshes; with the single-argument constructor
	 * messages is the list that getCount and getView read.
	 */
	public void addAll(List<PushMessageEntity> list) {
		// Clearing first makes addAll a replace: adding 3 items after 5 leaves 3, not 8.
		this.clear();
		messages.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify the view; after clear alone a caller must call notifyDataSetChanged so the
	 * list matches the data.
	 */
	public void clear() {
		messages.clear();
	}
	@Override
	public int getCount() {
		return (entities != null) ? entities.size() : 0;
	}
	
	public PushMessageEntity getEntity(int position) {
		return entities.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_my_message, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_my_message_date);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_my_message_title);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.imgView_my_message_focus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are built from entities, which is the list passed to the constructor or, with the
		// single-argument constructor, messages; getCount and getView only see that list.
		PushMessageEntity entity = entities.get(position);
		holder.dateView.setText(DateUtils.formatDate(entity.getDate()));
		holder.titleView.setText(entity.getTitle());
		// Only status 1 shows the icon; every other value hides it with GONE, which also frees its
		// space, and setting it in both branches stops a recycled row keeping the icon.
		if(entity.getStatus() == 1){
			holder.statusIcon.setVisibility(View.VISIBLE);
		}else{
			holder.statusIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView dateView;
		TextView titleView;
		ImageView statusIcon;
	}
	

}
