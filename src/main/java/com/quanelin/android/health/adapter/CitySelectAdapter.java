/*
 * Shows the second level of a province/city picker. Each row displays an entity's text, and a tick
 * icon marks the row at selectedIndex. The list is held by reference, and the selection is set
 * from outside through setSelectedIndex.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.PayCitySelectEntity;

import java.util.List;

/**
 * 省/市选择第二级adapter
 */
public class CitySelectAdapter extends BaseAdapter {
    private Context context;
    private List<PayCitySelectEntity> cities;
    /**
     * The selection starts at 0, so the first row is ticked until the selection is set.
     */
    private int selectedIndex = 0;

    public CitySelectAdapter(Context context, List<PayCitySelectEntity> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0, so callers must read the
        // selected entity from their own list using the index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CitySelectViewHolder holder = null;
        if (convertView == null) {
            holder = new CitySelectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_right_listview_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.right_item_name);
            convertView.setTag(holder);
        } else {
            holder = (CitySelectViewHolder) convertView.getTag();
        }
        holder.nameView.setText(cities.get(position).getText());

        // Both branches set the drawable because a recycled row may still carry the tick from an
        // earlier position.
        if (position == selectedIndex) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_listitem_search_doctor_tick, 0);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Setting the index does not refresh the list; the caller has to call notifyDataSetChanged
        // for the tick to move.
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class CitySelectViewHolder {
        TextView nameView;
    }
}
