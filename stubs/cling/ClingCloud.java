// Stand-in for the Cling cloud (the band SDK's licence check sdk/checked and its server lookup): it refuses every app id.
package cling;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Paths are those the SDK calls once the server setting (health.server) replaces its hosts:
 * the external address lookup, the server suggestion, and sdk/checked, which always answers
 * that the app id is not authorized.
 */
public class ClingCloud {
    public static final int STATUS_APP_ID_REFUSED = 4100;

    /** Adds the Cling paths to a server that already runs. */
    public static void mount(HttpServer http) {
        http.createContext("/ipv4.icanhazip.com", ex -> reply(ex, "text/plain", ex.getLocalAddress().getAddress().getHostAddress()));
        // no server to suggest: the SDK keeps the address it has
        http.createContext("/plus/iplocation", ex -> reply(ex, "application/json",
                "{\"status\":200,\"data\":{\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\",\"ischina\":1}}"));
        http.createContext("/sdk/checked", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                while (in.read() >= 0) {
                    // the request (app id, os) is read and refused whatever it holds
                }
            }
            reply(ex, "application/json", "{\"status_code\":" + STATUS_APP_ID_REFUSED
                    + ",\"error_msg\":\"app id is not authorized\",\"error_msg_cn\":\"应用未授权\"}");
        });
    }

    /** Starts a server of its own on a free port of 127.0.0.1. */
    public static HttpServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mount(http);
        http.start();
        return http;
    }

    private static void reply(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
