package com.quanelin.android.health.view.scroll;

import android.content.Context;

/**
 * Adds nothing to UCMarginView; the subclass only gives the content part its own type.
 */
public class UCContentView extends UCMarginView {

    public UCContentView(Context context) {
        super(context);
    }
}
