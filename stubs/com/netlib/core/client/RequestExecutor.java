// Stand-in for netlib's RequestExecutor (not served): POSTs the body to the URL with the device token, on okhttp3.
package com.netlib.core.client;

import android.content.Context;

import com.i.rpc.Callback2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestExecutor {
    private static RequestExecutor instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized RequestExecutor getInstance(Context context) {
        if (instance == null) instance = new RequestExecutor();
        return instance;
    }

    private Request build(String url, String body, String deviceToken) {
        return new Request.Builder().url(url).header("deviceToken", deviceToken == null ? "" : deviceToken)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body == null ? "" : body)).build();
    }

    /** Blocking: the response text, or null when the request fails. */
    public String request(String url, String body, String deviceToken) {
        try (Response r = client.newCall(build(url, body, deviceToken)).execute()) {
            return r.body() != null ? r.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Asynchronous: the callback gets the HTTP code and text, or -1 and the error. */
    public void request(final String url, final String body, final String deviceToken, final Callback2 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response r = client.newCall(build(url, body, deviceToken)).execute()) {
                    callback.onResult(r.code(), r.body() != null ? r.body().string() : null);
                } catch (IOException | IllegalArgumentException e) {
                    callback.onResult(-1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }
}
