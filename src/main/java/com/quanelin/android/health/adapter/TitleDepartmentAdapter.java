/*
 * Backs a popup list of doctor titles. The row at selectedIndex gets the pressed background with
 * action-bar-coloured text, while other rows get the action-bar background with the normal text
 * colour. The constructor puts a no-limit entry at the head of the list, so position 0 is that
 * entry and starts selected. getEntity and getItem return the entity at a position, and
 * setSelected and getSelected hold the highlight.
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

public class TitleDepartmentAdapter extends BaseAdapter {
    private Context context;
    private List<DoctorTitleDeparmentEntity> titles;
    /**
     * 0 selects the inserted no-limit entry until setSelected changes it.
     */
    private int selectedIndex = 0;

    public TitleDepartmentAdapter(Context context, List<DoctorTitleDeparmentEntity> titles) {
        super();
        this.context = context;
        this.titles = titles;
        // Adds to the caller's list, which must be non-null and modifiable; building two adapters
        // on one list would add two such entries.
        this.titles.add(0, new DoctorTitleDeparmentEntity("不限", "", "", false));
    }

    @Override
    public int getCount() {
        return (titles == null) ? 0 : titles.size();
    }

    public DoctorTitleDeparmentEntity getEntity(int position) {
        return titles.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers identify rows by
        // position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_title_listview_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_popup_doctor_listitem_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set background and text colour, so recycled rows do not keep a previous
        // highlight.
        if (position == selectedIndex) {
            holder.titleView.setBackgroundResource(R.color.login_btn_color_pressed);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.actionbar_background_start));
        } else {
            holder.titleView.setBackgroundResource(R.color.actionbar_background_start);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.ky_color_search_doctor_region_normal));
        }
        holder.titleView.setText(titles.get(position).getText());
        return convertView;
    }

    /**
     * Stores the index only; the owner calls notifyDataSetChanged to redraw the highlight.
     */
    public void setSelected(int index) {
        this.selectedIndex = index;
    }

    public int getSelected() {
        return selectedIndex;
    }

    class ViewHolder {
        TextView titleView;
    }
}
