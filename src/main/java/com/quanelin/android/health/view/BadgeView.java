package com.quanelin.android.health.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标视图右上角的数字角标。第一次 show 时把目标视图包进一个 FrameLayout，角标叠在其上
 */
public class BadgeView extends TextView {
    private View target;
    private int horizontalMargin;
    private int verticalMargin;

    /**
     * The badge starts hidden and stays out of the view tree until show is first called.
     */
    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * Margins are read only when the badge is first attached, so set them before the first show.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
    }

    public void show() {
        // Attaching happens once. If the target had no ViewGroup parent, the next show tries
        // again.
        if (getParent() == null) {
            attachToTarget();
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void attachToTarget() {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The target's index and layout params are kept so the wrapper takes its exact place.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // The target must be removed from its old parent before it can go into the container.
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        group.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // The right and top margins move the badge inward from the target's top-right corner.
        params.setMargins(0, verticalMargin, horizontalMargin, 0);
        container.addView(this, params);
    }
}
