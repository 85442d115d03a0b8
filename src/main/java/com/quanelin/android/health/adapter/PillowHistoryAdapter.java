/*
 * Binds sleep-pillow history records into child rows of BaseHistoryAdapter, which provides the
 * constructors, getChild and the ViewHolder lookup. Each row shows sleep time, snore count,
 * stop-snore count, snore rate and sleep ratio, each as the raw value with a unit suffix appended.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.PillowHistoryEntity;

public class PillowHistoryAdapter extends BaseHistoryAdapter<PillowHistoryEntity> {
    public PillowHistoryAdapter(Context context, int title, int iconId, int contentId, int weekId) {
        super(context, title, iconId, contentId, weekId);
    }

    public PillowHistoryAdapter(Context context, String tabTitle, int icon, int titleId, int timeId, int historyListId) {
        super(context, tabTitle, icon, titleId, timeId, historyListId);
    }

    public PillowHistoryAdapter(Context context, int title, int iconId, int contentId, int weekId, int dataId) {
        super(context, title, iconId, contentId, weekId, dataId);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.listitem_pillow_history;
    }

    /**
     * Each field calls getChild again with the same positions and so reads the same record; a
     * sleep time of 7.5 shows as 7.5h and a snore rate of 12 as 12%. Unlike the oxygen rows there
     * is no delete button, and the given convertView is returned as is.
     */
    @Override
    public View bindChildView(int groupPosition, int childPosition, boolean isLast, View convertView, BaseHistoryAdapter<PillowHistoryEntity>.ViewHolder holder) {
        ((TextView) holder.findView(R.id.item_pillow_sleep_time)).setText(getChild(groupPosition, childPosition).getSleepTime() + "h");
        ((TextView) holder.findView(R.id.item_pillow_snore_num)).setText(getChild(groupPosition, childPosition).getSnoreCount() + "次");
        ((TextView) holder.findView(R.id.item_pillow_stop_num)).setText(getChild(groupPosition, childPosition).getStopSnoreCount() + "次");
        ((TextView) holder.findView(R.id.item_pillow_snore_rate)).setText(getChild(groupPosition, childPosition).getSnoreRate() + "%");
        ((TextView) holder.findView(R.id.item_pillow_sleep_rate)).setText(getChild(groupPosition, childPosition).getSleepRatio() + "%");
        return convertView;
    }
}
