/*
 * Shows daily point tasks in a list, each row with the task name, a reward line built from the
 * task's point value and a status icon chosen from the task's done flag. Rows reuse inflated views
 * through a tag-held ViewHolder. The task list given to the constructor is read directly, so
 * changes to it show after notifyDataSetChanged.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.MyPointEntity;

import java.util.List;

/**
 * 我的积分界面list adapter
 *
 */

public class MyPointTaskAdapter extends BaseAdapter {

    private List<MyPointEntity.DailyTaskBean> tasks;
    private Context context;


    public MyPointTaskAdapter(List<MyPointEntity.DailyTaskBean> tasks, Context context) {
        this.tasks = tasks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the task; callers needing the task read the list
        // they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_my_point, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.item_is_done);
            viewHolder.pointView = (TextView) convertView.findViewById(R.id.item_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyPointEntity.DailyTaskBean task = tasks.get(position);
        viewHolder.titleView.setText(task.getTaskName());
        // For a task worth 5 points this reads 奖励5积分.
        viewHolder.pointView.setText("奖励" + task.getPoint() + "积分");
        // Only the string "0" picks the pressed drawable; any other value, including null, gets
        // the normal one. Setting it in both branches keeps recycled rows from carrying over an
        // old icon.
        if ("0".equals(task.getIsDone())) {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.personal_btn_collect_pressed);
        } else {
            viewHolder.statusIcon.setBackgroundResource(R.drawable.personal_btn_collect_normal);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        TextView pointView;
        ImageView statusIcon;
    }

}
