/*
 * Static helpers that get a device token from DeviceTokenUtil and pass it, with a URL and body, to
 * the executor from RequestExecutor.getInstance(context). request returns the response string
 * directly, and requestAsync hands the result to a Callback2 instead.
 */
package com.i.rpc;

import android.content.Context;

public class RequestClient {
    public static String getDeviceToken(Context context) {
        return com.netlib.core.device.DeviceTokenUtil.getDeviceToken(context);
    }

    public static String request(String url, String body, Context context) {
        return com.netlib.core.client.RequestExecutor.getInstance(context).request(url, body, getDeviceToken(context));
    }

    public static void requestAsync(String url, String body, Context context, Callback2 callback) {
        com.netlib.core.client.RequestExecutor.getInstance(context).request(url, body, getDeviceToken(context), callback);
    }
}
