/*
 * Lists health risk entries by name, one row per HealthRiskList, hiding the row divider on the
 * first row and showing it on every other row.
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
import com.quanelin.android.health.entity.HealthRiskList;

import java.util.ArrayList;
import java.util.List;

public class RiskChildAdapter extends BaseAdapter {
    /**
     * This initial empty list is replaced by the constructor argument.
     */
    private List<HealthRiskList> items = new ArrayList<>();
    private Context context;

    public RiskChildAdapter(Context context, List<HealthRiskList> newsItems) {
        this.items = newsItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.risk_item_child_item, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.ky_health_comment);
            holder.icon = (ImageView) convertView.findViewById(R.id.ky_health_news_details);
            holder.divider = convertView.findViewById(R.id.view_risk_child_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getName());
        // For example, position 0 hides the divider while positions 1, 2 and on show it; both
        // branches set visibility because rows are recycled.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the views found once per inflated row.
     */
    static class ViewHolder {
        private TextView title;
        private ImageView icon;
        private View divider;
    }

}
