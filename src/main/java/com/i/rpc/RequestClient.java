package com.i.rpc;

import android.content.Context;

public class RequestClient {
    /**
     * The token is fetched again on every request, never cached here.
     */
    public static String getDeviceToken(Context context) {
        return com.netlib.core.device.DeviceTokenUtil.getDeviceToken(context);
    }

    /**
     * Blocking; runs on the calling thread and returns the response text.
     */
    public static String request(String paramString1, String paramString2, Context context) {
        return com.netlib.core.client.RequestExecutor.getInstance(context).request(paramString1, paramString2, getDeviceToken(context));
    }

    public static void requestAsync(String paramString1, String paramString2, Context context, Callback2 callback) {
        com.netlib.core.client.RequestExecutor.getInstance(context).request(paramString1, paramString2, getDeviceToken(context), callback);
    }
}
