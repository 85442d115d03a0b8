/*
 * Feeds a left-hand department list, one text row per DoctorTitleDeparmentEntity. The row at
 * selectedIndex is drawn on a white background with a tick icon, and every other row uses the
 * unselected colour with no icon. The constructor puts an all-departments entry at the head of the
 * list, so position 0 is that entry and the selection starts on it. Callers move the highlight
 * with setSelected and read it back with getSelected.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.DoctorTitleDeparmentEntity;

import java.util.List;

public class LeftDepartmentAdapter extends BaseAdapter {
    private Context context;
    private List<DoctorTitleDeparmentEntity> departments;
    /**
     * Position of the highlighted row; 0 means the inserted all-departments entry until
     * setSelected changes it.
     */
    private int selectedIndex = 0;

    public LeftDepartmentAdapter(Context context, List<DoctorTitleDeparmentEntity> departments) {
        super();
        this.context = context;
        this.departments = departments;
        // Inserts into the caller's own list, so the caller sees it grow by one, and the list must
        // be non-null and modifiable; its id "-1" sets it apart from real departments.
        this.departments.add(0, new DoctorTitleDeparmentEntity("全部科室", "-1", "", false));
    }

    @Override
    public int getCount() {
        return (departments == null) ? 0 : departments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_left_listview_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.left_item_name);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Both branches reset background and drawable, so a recycled row never keeps the tick from
        // a previous position.
        if (position == selectedIndex) {
            convertView.setBackgroundResource(R.color.default_white);
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_listitem_search_doctor_tick, 0);
        } else {
            convertView.setBackgroundResource(R.color.ky_color_search_doctor_region_unselected);
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        holder.nameView.setText(departments.get(position).getText());
        return convertView;
    }

    /**
     * Only stores the index; rows redraw with the new highlight after the owner calls
     * notifyDataSetChanged.
     */
    public void setSelected(int index) {
        this.selectedIndex = index;
    }

    public int getSelected() {
        return selectedIndex;
    }

    private class ViewHolder {
        TextView nameView;
    }


}
