/*
 * Binds sport history entries into the child rows of the expandable history list. Steps, distance,
 * step goal, active calories and progress are each written as a number followed by its unit text.
 * The row has no delete control, so this adapter never calls the listener.
 */
package com.quanelin.android.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.entity.SportHistoryEntity;

public class SportHistoryAdapter  extends BaseHistoryAdapter<SportHistoryEntity>{

    public SportHistoryAdapter(Context context, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    public SportHistoryAdapter(Context context, String title, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, title, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    public SportHistoryAdapter(Context context, int titleResId, int iconResId, int textColorResId, int leftDrawableResId, int rightDrawableResId) {
        super(context, titleResId, iconResId, textColorResId, leftDrawableResId, rightDrawableResId);
    }

    /**
     * Item layout that getChildView adds inside the shared child wrapper. It must contain every id
     * read in bindChildView.
     */
    @Override
    public int getItemLayoutId() {
        return R.layout.listitem_sport_history;
    }

    @Override
    public View bindChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewHolder holder) {

        ((TextView) holder.findView(R.id.item_StepsNum)).setText(getChild(groupPosition,childPosition).getRunSteps() + "步");
        ((TextView) holder.findView(R.id.item_Disdance)).setText(getChild(groupPosition,childPosition).getRunDistance() + "米");
        ((TextView) holder.findView(R.id.item_runGoal)).setText(getChild(groupPosition,childPosition).getRunGoal() + "步");
        ((TextView) holder.findView(R.id.item_Calories)).setText(getChild(groupPosition,childPosition).getActiveCalories() + "大卡");
        ((TextView) holder.findView(R.id.item_progress)).setText(getChild(groupPosition,childPosition).getProgress() + "%");

        // Each getChild call above looks up the same entity again by position. The wrapper from
        // getChildView is returned as received, now filled.
        return convertView;
    }
}
