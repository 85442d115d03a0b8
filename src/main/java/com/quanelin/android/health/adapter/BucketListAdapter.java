/*
 * Lists photo albums, one row per ImageBucket, showing a cover picture, the bucket name and its
 * image count followed by "张". Rows are recycled through a BucketHolder kept in the view's tag.
 * The cover is loaded with Glide from the last image's full path, not from its thumbnail path.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.utils.album.ImageBucket;

import java.util.List;

public class BucketListAdapter extends BaseAdapter{
	
	private Context context;
	private List<ImageBucket> buckets;
	private boolean loadImages = true;
	
	public BucketListAdapter(Context context, List<ImageBucket> buckets){
		this.context=context;
		this.buckets=buckets;
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BucketHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_bucket_list, null);
			holder = new BucketHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		}else{
			holder = (BucketHolder) convertView.getTag();
		}
		ImageBucket bucket = buckets.get(position);
		// A bucket with at least one image uses its last entry as the cover. With none, the cover
		// is cleared so a recycled row doesn't keep another album's picture.
		if (bucket.images!=null&&bucket.images.size() >0) {
			String path;
			path = bucket.images.get(bucket.images.size()-1).thumbnailPath;
			String path2 = bucket.images.get(bucket.images.size()-1).imagePath;
			if(loadImages){
				// Loads path2 from storage on every bind, bypassing Glide's memory cache, and
				// shows the placeholder drawable until decoding finishes.
				com.bumptech.glide.Glide.with(context).load(path2).skipMemoryCache(true).placeholder(R.drawable.pic_tianjia_suolve).skipMemoryCache(true).into(holder.cover);
			}
			if(position==buckets.size()-1){
				loadImages=true;
			}
		}else{
			holder.cover.setImageBitmap(null);
		}
		holder.title.setText(bucket.bucketName);
		holder.count.setText(bucket.count+"张");
		return convertView;
	}
	
	static class BucketHolder{
		private ImageView cover;
		private TextView title;
		private TextView count;
	}

}
