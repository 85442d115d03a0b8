package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.PayProvinceSelectEntity;

import java.util.List;

/**
 * 显示直辖市和省列表
 * 
 */
public class PayProvinceAdapter extends BaseAdapter {

	/** The provinces. */
	private List<PayProvinceSelectEntity> provinces;

	/** 上下文对象. */
	private Context context;

	/** The selected position. */
	private int selectedPosition = 0;

	/**
	 * 构造方法.
	 * 
	 * @param contexts
	 *            the contexts
	 * @param provinceLists
	 *            the province lists
	 */
	public PayProvinceAdapter(Context contexts,
			List<PayProvinceSelectEntity> provinceLists) {
		this.context = contexts;
		this.provinces = provinceLists;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows empty instead of throwing.
		if (provinces != null) {
			return provinces.size();
		} else {
			return 0;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int postion) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvinceViewHolder holder;
		if (convertView == null) {
			LayoutInflater flater = LayoutInflater.from(context);
			convertView = flater.inflate(R.layout.popup_left_listview_item,
					null);
			holder = new ProvinceViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.left_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ProvinceViewHolder) convertView.getTag();
		}
		// Both branches set a background because a recycled row may still carry the highlight of
		// another position.
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.color.default_white);
		} else {
			convertView
					.setBackgroundResource(R.color.ky_color_search_doctor_region_unselected);
		}
		// This line does not check for null; getCount returns 0 when the list is null, so it is
		// never reached in that case.
		holder.nameText.setText(provinces.get(position).getText());
		return convertView;
	}

	/**
	 * Sets the selected position.
	 * 
	 * @param position
	 *            the new selected position
	 */
	public void setSelectedPosition(int position) {
		// This only stores the index. The caller must call notifyDataSetChanged before the
		// highlight moves.
		this.selectedPosition = position;
	}

	/**
	 * Gets the selected position.
	 * 
	 * @return the selected position
	 */
	public int getSelectedPosition() {
		// The default is 0, so the first row is highlighted until another position is set.
		return selectedPosition;
	}

	/**
	 * The Class ProvinceViewHolder.
	 */
	private class ProvinceViewHolder {
		
		/** The name text. */
		TextView nameText;
	}
}
