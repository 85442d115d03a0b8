package com.quanelin.android.health.view.scroll;

import android.content.Context;

/**
 * Adds nothing to UCMarginView; the subclass only gives the head part its own type.
 */
public class UCContentHeadView extends UCMarginView {

    public UCContentHeadView(Context context) {
        super(context);
    }
}
