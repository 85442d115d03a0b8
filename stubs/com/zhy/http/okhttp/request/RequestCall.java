// Stand-in for com.zhy okhttputils' RequestCall (not served): runs one built request on okhttp3 with its own timeouts.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {
    private final Request request;
    private final int id;
    private long connTimeOut, readTimeOut, writeTimeOut;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public void cancel() {
        if (call != null) call.cancel();
    }

    /** Sends the request; the callback hears onBefore now, then onResponse or onError, then onAfter, on the main looper. */
    @SuppressWarnings("unchecked")
    public void execute(Callback callback) {
        final Callback cb = callback != null ? callback : Callback.CALLBACK_DEFAULT;
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        OkHttpClient client = utils.getOkHttpClient();
        // Unset timeouts keep the shared client's values here; okhttputils instead gives each
        // unset one its 10-second default once any timeout is set.
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connTimeOut > 0) b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            client = b.build();
        }
        // Every request with a body reports upload progress here; okhttputils reports none for
        // string posts.
        Request req = request.body() == null ? request
                : request.newBuilder().method(request.method(), new CountingBody(request.body(), cb)).build();
        cb.onBefore(req, id);
        call = client.newCall(req);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(c, e, cb);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        fail(c, new IOException("Canceled!"), cb);
                    } else if (!cb.validateReponse(response, id)) {
                        fail(c, new IOException("request failed, response code: " + response.code()), cb);
                    } else {
                        final Object result = cb.parseNetworkResponse(response, id);
                        utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                cb.onResponse(result, id);
                                cb.onAfter(id);
                            }
                        });
                    }
                } catch (Exception e) {
                    fail(c, e, cb);
                } finally {
                    if (response.body() != null) response.body().close();
                }
            }
        });
    }

    private void fail(final Call c, final Exception e, final Callback cb) {
        OkHttpUtils.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                cb.onError(c, e, id);
                cb.onAfter(id);
            }
        });
    }

    /** Request body that reports upload progress to the callback's inProgress. */
    private class CountingBody extends RequestBody {
        private final RequestBody body;
        private final Callback cb;

        CountingBody(RequestBody body, Callback cb) {
            this.body = body;
            this.cb = cb;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long count) throws IOException {
                    super.write(source, count);
                    written += count;
                    final float progress = total > 0 ? written * 1.0f / total : 0;
                    OkHttpUtils.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            cb.inProgress(progress, total, id);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
