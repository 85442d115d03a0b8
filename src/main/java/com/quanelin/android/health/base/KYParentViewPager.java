/*
 * A ViewPager whose swiping stays off until setPagingEnabled(true) is called. Both touch handling
 * and interception are gated, so while disabled it neither turns pages itself nor takes touches
 * from its children.
 */
package com.quanelin.android.health.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KYParentViewPager extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes.
     */
    private boolean pagingEnabled = false;

    public KYParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KYParentViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }


}
