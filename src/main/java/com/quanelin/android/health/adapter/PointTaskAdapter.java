/*
 * Lists extra point tasks, one row per task, showing the task name, the reward text and a done
 * marker whose drawable depends on isDone.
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

public class PointTaskAdapter extends BaseAdapter {
    private List<MyPointEntity.ExtraTaskBean> tasks;
    private Context context;

    public PointTaskAdapter(List<MyPointEntity.ExtraTaskBean> tasks, Context context) {
        this.tasks = tasks;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null task list counts as zero rows, so getView is never asked for a row.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the task bean.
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
            convertView = View.inflate(context, R.layout.list_item_my_point, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.doneIcon = (ImageView) convertView.findViewById(R.id.item_is_done);
            holder.point = (TextView) convertView.findViewById(R.id.item_point);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyPointEntity.ExtraTaskBean item = tasks.get(position);
        holder.title.setText(item.getTaskName());
        // For example, a point value of 5 shows as "奖励5积分".
        holder.point.setText("奖励" + item.getPoint() + "积分");
        // An isDone of "0" shows the pressed drawable and any other value the normal one; both
        // branches set it so recycled rows stay correct.
        if ("0".equals(item.getIsDone())) {
            holder.doneIcon.setBackgroundResource(R.drawable.personal_btn_collect_pressed);
        } else {
            holder.doneIcon.setBackgroundResource(R.drawable.personal_btn_collect_normal);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title, point;
        ImageView doneIcon;
    }
}
