/*
 * Binds blood-oxygen history records into the child rows laid out by BaseHistoryAdapter, which
 * supplies the constructors, getChild, the ViewHolder lookup and the listener. Each row shows the
 * time part of the record date, the SpO2, PR, PI and description values, and a delete button. The
 * button reports the row back through listener.onChildRemoved with its group, child, last-row flag
 * and record.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.OxygenEntity;

public class OxygenHistoryAdapter extends BaseHistoryAdapter<OxygenEntity> {
    public OxygenHistoryAdapter(Context context, int title, int iconId, int contentId, int weekId) {
        super(context, title, iconId, contentId, weekId);
    }

    public OxygenHistoryAdapter(Context context, String tabTitle, int icon, int titleId, int timeId, int historyListId) {
        super(context, tabTitle, icon, titleId, timeId, historyListId);
    }

    public OxygenHistoryAdapter(Context context, int title, int iconId, int contentId, int weekId, int dataId) {
        super(context, title, iconId, contentId, weekId, dataId);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.oxgen_listitem_history;
    }

    /**
     * substring(11, 19) takes characters 11 to 18 of the record date; for a value laid out as
     * date, space, HH:mm:ss that is the clock time, and a date shorter than 19 characters throws.
     * The given convertView is returned unchanged, the fields having been written through holder.
     */
    @Override
    public View bindChildView(final int groupPosition, final int childPosition, final boolean isLast, View convertView, BaseHistoryAdapter<OxygenEntity>.ViewHolder holder) {
        ((TextView) holder.findView(R.id.tv_time)).setText(getChild(groupPosition, childPosition).getRecordDate().substring(11, 19));
        ((TextView) holder.findView(R.id.tv_high_value)).setText(getChild(groupPosition, childPosition).getSpo2());
        ((TextView) holder.findView(R.id.tv_low_valuue)).setText(getChild(groupPosition, childPosition).getPr());
        ((TextView) holder.findView(R.id.tv_conclusion)).setText(getChild(groupPosition, childPosition).getDescription());
        ((TextView) holder.findView(R.id.tv_pluse_value)).setText(getChild(groupPosition, childPosition).getPi());
        ImageButton deleteBtn = ((ImageButton) holder.findView(R.id.btn_delete));
        // The positions and isLast are final so the listener captures this binding's values; the
        // child is fetched again at click time from those same positions.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChildRemoved(groupPosition, childPosition, isLast, getChild(groupPosition, childPosition));
            }
        });
        return convertView;
    }
}
