package com.quanelin.android.health.utils;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtils {

    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel. For example, 10 dp at density 1.5 is 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
