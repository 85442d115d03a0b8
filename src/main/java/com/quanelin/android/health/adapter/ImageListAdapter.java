/*
 * Shows album images, each with a selection mark. Loading can be switched off with setLoadEnabled,
 * and while it is off, rows keep whatever picture they already had. Binding the last position
 * switches loading back on.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.utils.album.ImageItem;

import java.io.File;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {

	private Context context;
	private List<ImageItem> images;
	private boolean loadEnabled = true;

	public ImageListAdapter(Context context, List<ImageItem> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}
	
	/**
	 * notifyDataSetChanged applies the change to rows already on screen, not only to rows bound
	 * later.
	 */
	public void setLoadEnabled(boolean loadEnabled){
		this.loadEnabled = loadEnabled;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image_list, null);
			holder = new ImageHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedTag = (ImageView) convertView.findViewById(R.id.selected_tag);
			holder.selectedBg = (TextView) convertView.findViewById(R.id.image_selected_bg);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		ImageItem item = images.get(position);
		if(loadEnabled){
			File file = new File(item.imagePath);
			// Images whose file no longer exists are skipped, which leaves the reused view's
			// previous or empty picture in place.
			if(file.exists()){
				com.bumptech.glide.Glide.with(context).load(item.imagePath).placeholder(R.drawable.pic_tianjia_suolve).into(holder.image);
			}
			// Glide's memory cache is cleared after every row bound while loading is on.
			com.bumptech.glide.Glide.get(context).clearMemory();
		}
		if(position==images.size()-1){
			loadEnabled=true;
		}
		// A selected item gets the pressed drawable and any other item the normal one, so recycled
		// rows never carry a stale mark.
		if(item.selected){
			holder.selectedTag.setImageDrawable(context.getResources().getDrawable(R.drawable.login_btn_choose_pressed));
		}else{
			holder.selectedTag.setImageDrawable(context.getResources().getDrawable(R.drawable.login_btn_choose_normal));
		}
		return convertView;
	}

	public static class ImageHolder {
		public ImageView image;
		public ImageView selectedTag;
		public TextView selectedBg;
	}
}
