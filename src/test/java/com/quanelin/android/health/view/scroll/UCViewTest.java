package com.quanelin.android.health.view.scroll;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quanelin.android.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UCViewTest {

    @Test
    public void draggingUpStopsBothViewsAtTheirShowStopsAndReportsTheHeaderHidden() {
        // Sizes are given in px, so no density scaling applies. Both children inflate the same
        // layout.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pageNavigationViewLayoutId, "@layout/popup_option_item")
                .addAttribute(R.attr.contentViewLayoutId, "@layout/popup_option_item")
                .addAttribute(R.attr.contentShowMargin, "40px")
                .addAttribute(R.attr.contentTopMargin, "200px")
                .build();
        UCView ucView = new UCView(Robolectric.buildActivity(Activity.class).setup().get(), attrs);
        final StringBuilder finished = new StringBuilder();
        ucView.setFinishedListener(new UCView.OnFinishedListener() {
            @Override
            public void onHideFinished() {
                finished.append("hide ");
            }

            @Override
            public void onShowFinished() {
                finished.append("show ");
            }
        });

        // Drags 400 px up, from y 500 to y 100.
        ucView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        ucView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 100, 0));
        ucView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 100, 0));

        // The header ends 100 px above the top, and the content stops at contentShowMargin 40
        // rather than at 200. Only the hide listener runs.
        assertEquals(-100, topMargin(ucView, 0));
        assertEquals(40, topMargin(ucView, 1));
        assertEquals("hide ", finished.toString());
    }

    private static int topMargin(UCView ucView, int child) {
        return ((FrameLayout.LayoutParams) ucView.getChildAt(child).getLayoutParams()).topMargin;
    }
}
