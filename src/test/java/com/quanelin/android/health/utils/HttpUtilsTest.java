package com.quanelin.android.health.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanelin.android.health.ApiConfig;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;

/** Every request carries the login's AuthCode header; a failed one reaches onError. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    /**
     * On the server side, seen[0] is the AuthCode header and seen[1] is the form body, written on
     * the server's thread.
     */
    private HttpServer server;
    private String base;
    private final String[] seen = new String[2];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/sign", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads until read returns -1. Read returns 0 only for an empty buffer, which this one
            // never is.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            seen[0] = ex.getRequestHeaders().getFirst(ApiConfig.KEY_AUTH_CODE);
            seen[1] = body.toString("UTF-8");
            byte[] reply = "{\"code\":\"200\"}".getBytes(StandardCharsets.UTF_8);
            // A fixed length makes the client receive exactly the reply bytes.
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Result extends StringCallback {
        String response;
        Exception error;

        @Override
        public void onResponse(String response, int id) {
            this.response = response;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            error = e;
        }
    }

    private void await(Result r) throws InterruptedException {
        // Polls at most 100 × 50 ms = 5 s. The main looper is idled each time so callbacks posted
        // to it run.
        for (int i = 0; i < 100 && r.response == null && r.error == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postSendsAuthHeaderAndFormAndFailureReachesOnError() throws Exception {
        // The header values are set before the request is built.
        ApiConfig.setAuthHeaders("token-1", "1.0");
        Result ok = new Result();
        HttpUtils.post(base + "/user/sign").addParams("userId", "7").build().execute(ok);
        await(ok);
        assertEquals("{\"code\":\"200\"}", ok.response);
        assertEquals("token-1", seen[0]);
        assertEquals("userId=7", seen[1]);

        // With the server stopped, the connection fails and the callback gets onError instead of
        // onResponse.
        server.stop(0);
        Result failed = new Result();
        HttpUtils.get(base + "/user/sign").build().execute(failed);
        await(failed);
        assertTrue(failed.error != null);
    }
}
