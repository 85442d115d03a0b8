// Stand-in for netlib's DeviceTokenUtil (not served): a token made once per install and kept.
package com.netlib.core.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceTokenUtil {
    public static String getDeviceToken(Context context) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences("netlib_device", Context.MODE_PRIVATE);
        String token = p.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            p.edit().putString("token", token).apply();
        }
        return token;
    }
}
