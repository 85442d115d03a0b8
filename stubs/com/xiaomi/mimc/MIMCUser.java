// Stand-in for the MIMC SDK's MIMCUser (not served): the chat cloud is the replacement server (setting health.server); messages go out through /rest/sendMessage/send and come in by polling /rest/sendMessage/pull, which keeps them while a user is offline.
package com.xiaomi.mimc;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mimc.common.MIMCConstant;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MIMCUser {
    /** The user logged in on this device, by account; a newer login of the account replaces the older one. */
    private static final Map<String, MIMCUser> ONLINE = new HashMap<>();
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS).build();
    private static final long POLL_MS = 200;

    private final String appAccount;
    private volatile String token;
    private MIMCTokenFetcher tokenFetcher;
    private MIMCOnlineStatusListener statusListener;
    private MIMCMessageHandler messageHandler;
    private volatile MIMCConstant.OnlineStatus status = MIMCConstant.OnlineStatus.OFFLINE;

    private MIMCUser(String appAccount) {
        this.appAccount = appAccount;
    }

    /**
     * cachePath is ignored; nothing is kept on disk.
     */
    public static MIMCUser newInstance(String appAccount, String cachePath) {
        if (appAccount == null || appAccount.isEmpty()) return null;
        return new MIMCUser(appAccount);
    }

    public String getAppAccount() {
        return appAccount;
    }

    public boolean isOnline() {
        return status == MIMCConstant.OnlineStatus.ONLINE;
    }

    public void registerTokenFetcher(MIMCTokenFetcher fetcher) {
        tokenFetcher = fetcher;
    }

    public void registerOnlineStatusListener(MIMCOnlineStatusListener listener) {
        statusListener = listener;
    }

    public void registerMessageHandler(MIMCMessageHandler handler) {
        messageHandler = handler;
    }

    /** Starts the login: false when no token fetcher is registered; the outcome comes to the status listener. */
    public boolean login() {
        if (tokenFetcher == null) return false;
        try {
            token = tokenFetcher.fetchToken();
        } catch (Exception e) {
            token = null;
        }
        synchronized (ONLINE) {
            ONLINE.put(appAccount, this);
        }
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "mimc-" + appAccount);
        receiver.setDaemon(true);
        receiver.start();
        return true;
    }

    public boolean logout() {
        synchronized (ONLINE) {
            if (ONLINE.get(appAccount) == this) ONLINE.remove(appAccount);
        }
        setStatus(MIMCConstant.OnlineStatus.OFFLINE, "logout", "logout", "logged out");
        return true;
    }

    private boolean loggedIn() {
        synchronized (ONLINE) {
            return ONLINE.get(appAccount) == this;
        }
    }

    /**
     * While logged in, pulls the messages kept for this account. An unreachable server drops the connection until
     * it answers again; a refused token ends the login.
     */
    private void receive() {
        while (loggedIn()) {
            JsonObject reply = call("/rest/sendMessage/pull", "account", appAccount, "token", token == null ? "" : token);
            if (!loggedIn()) return;
            if (reply == null) {
                if (isOnline()) setStatus(MIMCConstant.OnlineStatus.OFFLINE, "network", "unreachable", "the chat server does not answer");
            } else if (!"success".equals(text(reply, "status"))) {
                synchronized (ONLINE) {
                    if (ONLINE.get(appAccount) == this) ONLINE.remove(appAccount);
                }
                setStatus(MIMCConstant.OnlineStatus.OFFLINE, "token", "refused", text(reply, "errorMsg"));
                return;
            } else {
                if (!isOnline()) setStatus(MIMCConstant.OnlineStatus.ONLINE, null, null, null);
                final List<MIMCMessage> messages = new ArrayList<>();
                for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    // Each received message gets a new random packet id, not the sender's as in
                    // MIMC.
                    messages.add(new MIMCMessage(UUID.randomUUID().toString(), Long.parseLong(text(m, "sequence")),
                            Long.parseLong(text(m, "ts")), text(m, "fromAccount"), text(m, "toAccount"),
                            Base64.getDecoder().decode(text(m, "payload")), text(m, "bizType")));
                }
                if (!messages.isEmpty()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (messageHandler != null) messageHandler.handleMessage(messages);
                        }
                    });
                }
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Sends a message; returns its packet id, or null when this user is not online. The server's receipt or a timeout follows. */
    public String sendMessage(final String toAccount, final byte[] payload, final String bizType) {
        if (!isOnline() || toAccount == null || payload == null) return null;
        final String packetId = UUID.randomUUID().toString();
        final MIMCMessage message = new MIMCMessage(packetId, 0, System.currentTimeMillis(), appAccount, toAccount, payload, bizType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject reply = call("/rest/sendMessage/send", "fromAccount", appAccount, "toAccount", toAccount,
                        "bizType", bizType, "payload", Base64.getEncoder().encodeToString(payload), "token", token == null ? "" : token);
                if (reply != null && "success".equals(text(reply, "status"))) {
                    JsonObject d = reply.getAsJsonObject("data");
                    final MIMCServerAck ack = new MIMCServerAck(packetId, Long.parseLong(text(d, "sequence")), Long.parseLong(text(d, "ts")), 0, "");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (messageHandler != null) messageHandler.handleServerAck(ack);
                        }
                    });
                } else {
                    // Any failed or refused send reports a timeout at once, where MIMC waits for
                    // the ack to time out.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (messageHandler != null) messageHandler.handleSendMessageTimeout(message);
                        }
                    });
                }
            }
        }, "mimc-send").start();
        return packetId;
    }

    /** A form POST to the chat server; its JSON reply, or null when there is no server or it does not answer. */
    private static JsonObject call(String path, String... form) {
        // Without health.server no request is made, so a user never comes online, unlike MIMC.
        String server = System.getProperty("health.server");
        if (server == null) return null;
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        try (Response response = HTTP.newCall(new Request.Builder().url(server + path).post(body.build()).build()).execute()) {
            if (!response.isSuccessful()) return null;
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private void setStatus(final MIMCConstant.OnlineStatus s, final String type, final String reason, final String desc) {
        status = s;
        post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) statusListener.statusChange(s, type, reason, desc);
            }
        });
    }

    /** Callbacks arrive on the main looper; off Android, at once. */
    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    }
}
