package com.quanelin.android.health.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要焦点也一直滚动显示的 TextView
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        // A marquee only scrolls while focused, so always reporting focus keeps it moving without
        // focus.
        return true;
    }
}
