/*
 * Binds temperature entries into the record layout that the uric acid and waistline adapters also
 * use. Each row shows time of day, value, conclusion text and a delete button. The hint label is
 * written on every bind because the layout is shared. Pressing delete only reports the row to the
 * listener, and any removal is left to whoever receives it.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.UTWHistoryEntity;

/**
 * description:  历史 体温显示
 */

public class TemperatureHistoryAdapter extends BaseHistoryAdapter<UTWHistoryEntity> {

    public TemperatureHistoryAdapter(Context context, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    public TemperatureHistoryAdapter(Context context, String title, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, title, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    public TemperatureHistoryAdapter(Context context, int titleResId, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, titleResId, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.listitem_gh_history;
    }

    @Override
    public View bindChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewHolder holder) {
        TextView time = (TextView) holder.findView(R.id.tv_time);
        TextView conclusion = (TextView) holder.findView(R.id.tv_conclusion);
        TextView value = (TextView) holder.findView(R.id.tv_value);

        TextView tv_hint = (TextView) holder.findView(R.id.tv_hint);
        tv_hint.setText("体温");

        // Takes characters 11 through 18 of the record date, so the string needs at least 19
        // characters. For a year-month-day hour:minute:second string, this is the clock time.
        time.setText(getChild(groupPosition, childPosition).getRecordDate().substring(11, 19));
        value.setText(getChild(groupPosition, childPosition).getTemperature());
        conclusion.setText(getChild(groupPosition, childPosition).getDescription());

        ((ImageButton)holder.findView(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is replaced on every bind, so a recycled button reports the
                // positions and entity of the row it now shows.
                listener.onChildRemoved(groupPosition, childPosition, isLastChild, getChild(groupPosition, childPosition));
            }
        });
        return convertView;
    }
}
