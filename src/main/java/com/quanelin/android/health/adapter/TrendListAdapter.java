/*
 * Shows trend names as a simple list. Each row carries the entry's name and a divider that is
 * hidden on the first row. The list is held by reference from the constructor, so changes the
 * caller makes appear after a notify.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.TrendList;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:趋势列表Adapter
 */
public class TrendListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The initial empty list is replaced by the constructor's argument.
     */
    private List<TrendList> trends = new ArrayList<>();

    public TrendListAdapter(Context context, List<TrendList> trends) {
        this.trends = trends;
        this.context = context;
    }

    @Override
    public int getCount() {
        return trends.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the boxed position, not the TrendList entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrendListViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_lv_item, null);
            holder = new TrendListViewHolder();
            holder.commentView = (TextView) convertView.findViewById(R.id.ky_health_comment);
            holder.dividerView = convertView.findViewById(R.id.view_simple_lv_item);
            convertView.setTag(holder);
        } else {
            holder = (TrendListViewHolder) convertView.getTag();
        }
        holder.commentView.setText(trends.get(position).getName());
        // Only row 0 hides its divider. The else branch shows it again on a recycled view that was
        // once row 0.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * A static holder; one instance is stored in each inflated row's tag.
     */
    static class TrendListViewHolder {
        private TextView commentView;
        private View dividerView;
    }
}
