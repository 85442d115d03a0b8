/*
 * Fills a list of recommended articles, each row showing a title, a Glide-loaded image, a summary
 * and a read count from a RecommendEntity. getView inflates find_tuijian_lv_item only when no
 * recycled view is given, and otherwise reuses the RecommendViewHolder stored in the view's tag.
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
import com.quanelin.android.health.entity.RecommendEntity;
import com.quanelin.android.health.utils.StringValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 精彩发现视图适配器
 */
public class RecommendAdapter2 extends BaseAdapter {

	/** 上下文对象. */
	private Context context;

	/** 精彩发现列表实体. */
	private List<RecommendEntity> recommendList = new ArrayList<RecommendEntity>();

	/** The selected recommend. */
	@SuppressWarnings("unused")
	private RecommendEntity selectedRecommend;

	/**
	 * 构造方法.
	 * 
	 * @param contexts
	 *            the contexts
	 * @param recommendLists
	 *            the recommend lists
	 */
	public RecommendAdapter2(Context contexts,
			List<RecommendEntity> recommendLists) {
		this.context = contexts;
		// Stores the caller's list in place of the initial empty ArrayList. If null is passed,
		// getCount throws NullPointerException.
		this.recommendList = recommendLists;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return recommendList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the RecommendEntity.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecommendViewHolder holder = null;
		// Inflating and finding the child views happens only once per row view. Later binds use
		// the cached holder, so every field below must be set on each bind.
		if (convertView == null) {
			LayoutInflater flater = LayoutInflater.from(context);
			convertView = flater.inflate(R.layout.find_tuijian_lv_item, null);
			holder = new RecommendViewHolder();
			holder.divider = convertView.findViewById(R.id.view);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_tuijian_title);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_tuijian);
			holder.summary = (TextView) convertView.findViewById(R.id.tuijian_message);
			holder.readCount = (TextView) convertView.findViewById(R.id.tv_read_number);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}
		holder.title.setText(recommendList.get(position).getTitle());

		// The placeholder is shown while the image loads, replacing whatever image a recycled row
		// held.
		com.bumptech.glide.Glide.with(context)
                .load(recommendList.get(position).getImageUrl())
                .placeholder(R.drawable.home_img_assess)
                .into(holder.image);

		// Setting the summary to "" when it is empty or null stops a recycled row from showing the
		// previous item's summary.
		if (!StringValidator.isEmptyOrNull(recommendList.get(position).getSummary())){
			holder.summary.setText(recommendList.get(position).getSummary());
		} else {
			holder.summary.setText("");
		}

		holder.readCount.setText(recommendList.get(position).getPageView());

		return convertView;
	}

	/**
	 * The Class RecommendViewHolder.
	 */
	public class RecommendViewHolder {

		/** 图片. */
		public ImageView image;

		/** 图片上方的名称. */
		public TextView title;

		/** 图片下方的介绍. */
		public TextView summary;

		/** 图片右下的阅读数. */
		public TextView readCount;

		/** The divider. */
		public View divider;
	}
}
