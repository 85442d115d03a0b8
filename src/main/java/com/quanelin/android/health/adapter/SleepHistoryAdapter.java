/*
 * Binds sleep history entries into the child rows of the expandable history list. Each duration
 * field is written as hours and minutes, and progress is written as a percentage. The row's
 * ll_cling_layout section is hidden when asleep, dreaming and awake times are all zero.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.SleepHistoryEntity;

public class SleepHistoryAdapter extends BaseHistoryAdapter<SleepHistoryEntity>{

    public SleepHistoryAdapter(Context context, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    public SleepHistoryAdapter(Context context, String title, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, title, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    public SleepHistoryAdapter(Context context, int titleResId, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, titleResId, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.listitem_sleep_history;
    }

    @Override
    public View bindChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewHolder holder) {

        LinearLayout layout = (LinearLayout)holder.findView(R.id.ll_cling_layout);

        // Fetched once by position and reused for every field below.
        SleepHistoryEntity entity = getChild(groupPosition,childPosition);

        ((TextView) holder.findView(R.id.item_sleep_time)).setText(formatDuration(entity.getSleepTime()));
        ((TextView) holder.findView(R.id.item_target_time)).setText(formatDuration(entity.getSleepGoal()));
        ((TextView) holder.findView(R.id.item_light_sleep_time)).setText(formatDuration(entity.getLightSleep()));
        ((TextView) holder.findView(R.id.item_deep_sleep_time)).setText(formatDuration(entity.getDeepSleep()));

        ((TextView) holder.findView(R.id.item_asleep_time)).setText(formatDuration(entity.getAsleepTime()));
        ((TextView) holder.findView(R.id.item_dreaming_time)).setText(formatDuration(entity.getDreamTime()));
        ((TextView) holder.findView(R.id.item_awake_time)).setText(formatDuration(entity.getAwakeTime()));

        ((TextView) holder.findView(R.id.item_progress)).setText(entity.getProgress() + "%");

        // Visibility is set in both branches because a recycled row keeps the state of the entry
        // it showed before.
        if (entity.getAsleepTime() == 0 && entity.getAwakeTime() == 0 && entity.getDreamTime() == 0) {

            layout.setVisibility(View.GONE);
        }else{

            layout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 格式化持续时间 拼接"XX时XX分"
     */
    private String formatDuration(int minutes) {
        // Takes a count of minutes. For 125 it joins hours "02" and minutes "05" with the hour and
        // minute characters.
        return formatHours(minutes) + "时" + formatMinutes(minutes) + "分";
    }

    /**
     * 格式化小时显示,如果只有９小时,则显示为09
     */
    private String formatHours(int minutes) {
        // Integer division drops the leftover minutes: 125 / 60 gives 2, shown as 02, and 600
        // gives 10, which needs no padding.
        int hours = minutes / 60;
        String result = "" + hours;

        // Pads to two digits only below 10, so hour counts of three or more digits print
        // unchanged.
        if (hours < 10) {
            result = "0" + hours;
        }
        return result;
    }

    /**
     * 格式化分钟显示,如果只有９分,则显示为09
     */
    private String formatMinutes(int minutes) {
        // Remainder after whole hours: 125 % 60 gives 5, which is padded below to 05.
        int minute = minutes % 60;
        String result = minute + "";

        if (minute < 10) {
            result = "0" + minute;
        }
        return result;
    }
}
