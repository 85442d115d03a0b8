/*
 * Binds follow-up records from a BaseHistoryAdapter into child rows of the
 * listitem_physical_report layout, with one line of text per record. The three constructors pass
 * their arguments unchanged to the matching BaseHistoryAdapter constructors.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.FollowUpRecordEntity;

public class FollowUpRecordAdapter extends BaseHistoryAdapter<FollowUpRecordEntity> {
    public FollowUpRecordAdapter(Context context, int titleSize, int empty_icon, int empty_str, int empty_records) {
        super(context, titleSize, empty_icon, empty_str, empty_records);
    }

    public FollowUpRecordAdapter(Context context, String arg1, int titleSize, int empty_icon, int empty_str, int empty_records) {
        super(context, arg1, titleSize, empty_icon, empty_str, empty_records);
    }

    public FollowUpRecordAdapter(Context context, int arg1, int arg2, int arg3, int arg4, int arg5) {
        super(context, arg1, arg2, arg3, arg4, arg5);
    }


    @Override
    public int getItemLayoutId() {
        return R.layout.listitem_physical_report;
    }

    @Override
    public View bindChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewHolder holder) {

        TextView orderTitle=(TextView) holder.findView(R.id.orderTitle);
        // Shows characters 5 to 9 of the creation time joined directly to the record name, with no
        // separator. A creation time shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        orderTitle.setText(getChild(groupPosition, childPosition).getCreateTime().substring(5,10)+getChild(groupPosition, childPosition).getName());
        return convertView;
    }
}
