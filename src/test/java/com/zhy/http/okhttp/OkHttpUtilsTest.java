package com.zhy.http.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/** The app's requests go through okhttputils: a reply reaches onResponse, a failure onError, both on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            // Echoes the query string, so the test sees exactly what addParams sent.
            byte[] body = ("{\"q\":\"" + ex.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/broken", ex -> {
            // A length of -1 sends the 500 with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records what the callback hears, and on which thread. */
    private static class Recorder extends StringCallback {
        final List<String> events = new ArrayList<>();
        String response;
        Exception error;
        Thread thread;

        @Override
        public void onError(Call call, Exception e, int id) {
            error = e;
            thread = Thread.currentThread();
            events.add("error");
        }

        @Override
        public void onResponse(String response, int id) {
            this.response = response;
            thread = Thread.currentThread();
            events.add("response");
        }

        @Override
        public void onAfter(int id) {
            events.add("after");
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Callbacks are posted to the main looper, so it is idled while waiting. After 10 s it
            // gives up and leaves the asserts to fail.
            while (!events.contains("after") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void replyReachesOnResponseOnTheMainLooper() throws Exception {
        Recorder cb = new Recorder();
        OkHttpUtils.get().url(base + "/echo").addParams("userId", "7").build().execute(cb);
        cb.await();

        // A GET carries the params in the query: userId=7.
        assertEquals("{\"q\":\"userId=7\"}", cb.response);
        assertNull(cb.error);
        assertSame(Looper.getMainLooper().getThread(), cb.thread);
        // onAfter runs once, after onResponse.
        assertEquals("[response, after]", cb.events.toString());
    }

    @Test
    public void failuresReachOnError() throws Exception {
        Recorder status = new Recorder();
        OkHttpUtils.post().url(base + "/broken").addParams("a", "b").build().execute(status);
        status.await();
        // A 500 reaches onError, not onResponse.
        assertNotNull(status.error);
        assertEquals("[error, after]", status.events.toString());
        assertSame(Looper.getMainLooper().getThread(), status.thread);

        // With the server gone the connection is refused, which also ends in onError and then
        // onAfter.
        server.stop(0);
        Recorder refused = new Recorder();
        OkHttpUtils.get().url(base + "/echo").build().execute(refused);
        refused.await();
        assertNotNull(refused.error);
        assertEquals("[error, after]", refused.events.toString());
    }
}
