package com.quanelin.android.health.view.scroll;

import android.content.Context;

/**
 * Adds nothing to UCMarginView; the subclass only gives the navigation part its own type.
 */
public class UCPageNavigationView extends UCMarginView {

    public UCPageNavigationView(Context context) {
        super(context);
    }
}
