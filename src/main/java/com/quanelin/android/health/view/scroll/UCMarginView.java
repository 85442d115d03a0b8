package com.quanelin.android.health.view.scroll;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * UCView 中随手势上下移动的视图：通过 topMargin 在显示位置(showStop)和隐藏位置(hideStop)之间移动，
 * showStop 在上，hideStop 在下
 */
class UCMarginView extends FrameLayout {
    private int needMoveHeight;
    private int showStopMarginTop;
    private int hideStopMarginTop;

    UCMarginView(Context context) {
        super(context);
    }

    public int getNeedMoveHeight() {
        return needMoveHeight;
    }

    public void setNeedMoveHeight(int needMoveHeight) {
        this.needMoveHeight = needMoveHeight;
    }

    public void setShowStopMarginTop(int showStopMarginTop) {
        this.showStopMarginTop = showStopMarginTop;
    }

    public void setHideStopMarginTop(int hideStopMarginTop) {
        this.hideStopMarginTop = hideStopMarginTop;
    }

    public int getMarginTop() {
        // The view must already have FrameLayout.LayoutParams, which it gets from a FrameLayout
        // parent. Any other params type makes this cast throw.
        return ((LayoutParams) getLayoutParams()).topMargin;
    }

    public void updateMarginTop(int marginTop) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.topMargin = marginTop;
        // Setting the params back is what triggers a relayout. Changing topMargin alone does not
        // move the view.
        setLayoutParams(params);
    }

    /**
     * 向上移动，最多到显示位置
     */
    public void moveUp(float distance) {
        // The distance is rounded half up, so 2.5 moves 3 px. The margin is clamped at showStop:
        // with margin 40, showStop 0 and distance 50, the result is 0.
        updateMarginTop(Math.max(showStopMarginTop, getMarginTop() - (int) (distance + 0.5f)));
    }

    /**
     * 向下移动，最多到隐藏位置
     */
    public void moveDown(float distance) {
        // Clamped at hideStop: with margin 280, hideStop 300 and distance 50, the result is 300.
        updateMarginTop(Math.min(hideStopMarginTop, getMarginTop() + (int) (distance + 0.5f)));
    }

    public boolean isAtShowStop() {
        return getMarginTop() <= showStopMarginTop;
    }

    public boolean isAtHideStop() {
        return getMarginTop() >= hideStopMarginTop;
    }

    /**
     * 离开隐藏位置向显示位置已移动的距离
     */
    public int getShowOffset() {
        // With hideStop 300 and margin 100 the result is 200. It is 0 at the hide position.
        return hideStopMarginTop - getMarginTop();
    }

    /**
     * 离开显示位置向隐藏位置已移动的距离
     */
    public int getHideOffset() {
        // With margin 100 and showStop 0 the result is 100. It is 0 at the show position.
        return getMarginTop() - showStopMarginTop;
    }
}
