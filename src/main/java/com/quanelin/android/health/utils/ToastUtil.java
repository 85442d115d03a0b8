/*
 * Shows short toasts through the application context. One shared timestamp throttles both methods:
 * a toast appears only if more than 1.5 seconds have passed since the last one. Calls that are
 * suppressed are dropped, not queued.
 */
package com.quanelin.android.health.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * <code>ToastUtil</code>限制显示间隔的Toast工具
 *
 */

public class ToastUtil {

    private static final long TOAST_INTERVAL_MS = 1500;
    /**
     * Starting at zero lets the first toast show; the value is updated only when a toast actually
     * appears.
     */
    private static long lastToastTime = 0;

    public static void showToast(Context context, String text) {
        try {
            if (context != null && context.getApplicationContext() != null
                    && System.currentTimeMillis() - lastToastTime > TOAST_INTERVAL_MS) {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                lastToastTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
            //log exceptions
        }

    }

    public static void showToastResource(Context context, int resId) {
        try {
            if (context != null && context.getApplicationContext() != null
                    && System.currentTimeMillis() - lastToastTime > TOAST_INTERVAL_MS) {
                Toast.makeText(context.getApplicationContext(), context.getText(resId), Toast.LENGTH_SHORT).show();
                lastToastTime = System.currentTimeMillis();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            //log exceptions
        }

    }


}
