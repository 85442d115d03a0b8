/*
 * Shows health detection items as image tiles with a title, and opens WebTestItem_activity for the
 * tapped item. getView inflates home_item only when no recycled view is given and caches the two
 * child views in a HealthDetectionViewHolder. It then loads the image with Glide and sets a click
 * listener that puts the item's fields into Intent extras.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.WebTestItem_activity;
import com.quanelin.android.health.entity.HealthDetectionList;

import java.util.ArrayList;
import java.util.List;

public class HealthDetectionAdapter extends BaseAdapter {

	/** 上下文对象. */
	Context context;

	/** 健康检测数据列表. */
	private List<HealthDetectionList> items = new ArrayList<HealthDetectionList>();

	/**
	 * 构造方法.
	 * 
	 * @param contexts
	 *            the contexts
	 * @param lists
	 *            the lists
	 */
	public HealthDetectionAdapter(Context contexts,
			List<HealthDetectionList> lists) {
		this.context = contexts;
		// Keeps a reference to the caller's list in place of the empty ArrayList, so changes the
		// caller makes to that list appear here once notifyDataSetChanged is called.
		this.items = lists;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int postion) {
		// Returns the position itself, not the HealthDetectionList entry, so callers read items
		// from their own list.
		return postion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int postion) {
		return postion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		HealthDetectionViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.home_item, null);
			holder = new HealthDetectionViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.coupon_ad_iv);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_bottom_title);
			convertView.setTag(holder);
		} else {
			holder = (HealthDetectionViewHolder) convertView.getTag();
		}
		// Sets the alpha of the title's background drawable to 70 out of 255 on every bind.
		holder.title.getBackground().setAlpha(70);
		holder.title.setText(items.get(postion).getTitle());

		// Glide gets the application context, so the load is tied to the application's lifecycle
		// rather than that of the context given to the adapter.
		com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(items.get(postion).getImage())
                .placeholder(R.drawable.home_img_assess)
                .into(holder.image);
		// A new listener is set on every bind, so a recycled image view opens the item now at this
		// position. The item is read from items again when the click happens.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url", items.get(postion).getUrl());
				intent.putExtra("title", items.get(postion).getTitle());
				intent.putExtra("shareUrl", items.get(postion).getShareUrl());
				intent.putExtra("shareContent", items.get(postion).getSummary());
				intent.putExtra("sharePoint", "21");
				intent.putExtra("flag", "4");
				intent.putExtra("shareImgUrl", items.get(postion).getImage());
				intent.setClass(context, WebTestItem_activity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 健康检测视图缓存类.
	 */
	public class HealthDetectionViewHolder {

		/** 图片. */
		public ImageView image;

		/** 标题. */
		public TextView title;
	}
}
