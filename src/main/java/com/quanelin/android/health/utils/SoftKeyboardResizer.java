/*
 * Keeps the first child of an activity's android.R.id.content sized to the visible part of the
 * window whenever more than a quarter of the root view is hidden. registerLayoutListener must run
 * after the content view is set. It reruns adjustContentHeight on every global layout, which
 * writes the new height into the child's FrameLayout layout params. attach replaces the static
 * instance on each call and does not register the listener itself.
 */
package com.quanelin.android.health.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

    private Activity activity;
    private View contentView;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;

    private static SoftKeyboardResizer sInstance;

    public static SoftKeyboardResizer attach(Activity activity) {
            sInstance = new SoftKeyboardResizer(activity);
        return sInstance;
    }

    public SoftKeyboardResizer(Activity activity) {
        this.activity = activity;
    }

    public void registerLayoutListener() {
        FrameLayout content = (FrameLayout) this.activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int currentVisibleHeight = getVisibleHeight();
        if (currentVisibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int actualHeight = rootHeight - currentVisibleHeight;
            // actualHeight is the hidden part of the root. With a root of 1920, a visible height
            // of 1100 hides 820 > 480, so the height becomes 1100. A visible height of 1860 hides
            // only 60, so the full 1920 is restored.
            if (actualHeight > rootHeight / 4) {// 总高度的四分之一
                contentParams.height = rootHeight - actualHeight;
            } else {
                contentParams.height = rootHeight;
            }
            // requestLayout causes another global layout. The lastVisibleHeight check ends the
            // cycle, because the visible height is unchanged on that pass.
            contentView.requestLayout();
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window's visible display frame, which excludes areas covered by system
        // windows.
        return r.bottom - r.top;
    }


}
