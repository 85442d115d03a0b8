/*
 * Binds ReportEntity objects into child rows of a BaseHistoryAdapter, using the same
 * listitem_physical_report layout as the follow-up record list. The three constructors pass their
 * arguments unchanged to BaseHistoryAdapter.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.ReportEntity;

public class ReportAdapter extends BaseHistoryAdapter<ReportEntity> {
    public ReportAdapter(Context context, int titleSize, int empty_icon, int empty_str, int empty_records) {
        super(context, titleSize, empty_icon, empty_str, empty_records);
    }

    public ReportAdapter(Context context, String arg1, int titleSize, int empty_icon, int empty_str, int empty_records) {
        super(context, arg1, titleSize, empty_icon, empty_str, empty_records);
    }

    public ReportAdapter(Context context, int arg1, int arg2, int arg3, int arg4, int arg5) {
        super(context, arg1, arg2, arg3, arg4, arg5);
    }


    @Override
    public int getItemLayoutId() {
        return R.layout.listitem_physical_report;
    }

    @Override
    public View bindChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewHolder holder) {
        RelativeLayout item = (RelativeLayout)holder.findView(R.id.layout_item);
        TextView orderTitle=(TextView) holder.findView(R.id.orderTitle);
        // Only the report title is shown. Each bind looks up the child again through getChild with
        // the group and child positions.
        orderTitle.setText(getChild(groupPosition, childPosition).getTitle());
        return convertView;
    }
}
