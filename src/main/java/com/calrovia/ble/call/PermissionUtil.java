package com.calrovia.ble.call;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * A null context counts as not granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
