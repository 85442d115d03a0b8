// Stand-in for the MIMC SDK's MIMCUser (not served): an in-process chat cloud that delivers messages between the users it knows, keeping them for users who are offline.
package com.xiaomi.mimc;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mimc.common.MIMCConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class MIMCUser {
    /** The cloud: the users online now, by account, and the messages kept for accounts that are not. */
    private static final Map<String, MIMCUser> ONLINE = new HashMap<>();
    private static final Map<String, List<MIMCMessage>> KEPT = new HashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String appAccount;
    private MIMCTokenFetcher tokenFetcher;
    private MIMCOnlineStatusListener statusListener;
    private MIMCMessageHandler messageHandler;
    private MIMCConstant.OnlineStatus status = MIMCConstant.OnlineStatus.OFFLINE;

    private MIMCUser(String appAccount) {
        this.appAccount = appAccount;
    }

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
        String token;
        try {
            token = tokenFetcher.fetchToken();
        } catch (Exception e) {
            token = null;
        }
        if (token == null || token.isEmpty()) {
            setStatus(MIMCConstant.OnlineStatus.OFFLINE, "token", "no token", "the token fetcher gave no token");
            return true;
        }
        List<MIMCMessage> kept;
        synchronized (ONLINE) {
            ONLINE.put(appAccount, this);
            kept = KEPT.remove(appAccount);
        }
        setStatus(MIMCConstant.OnlineStatus.ONLINE, null, null, null);
        if (kept != null) deliver(kept);
        return true;
    }

    public boolean logout() {
        synchronized (ONLINE) {
            if (ONLINE.get(appAccount) == this) ONLINE.remove(appAccount);
        }
        setStatus(MIMCConstant.OnlineStatus.OFFLINE, "logout", "logout", "logged out");
        return true;
    }

    /** Sends a message; returns its packet id, or null when this user is not online. */
    public String sendMessage(String toAccount, byte[] payload, String bizType) {
        if (!isOnline() || toAccount == null || payload == null) return null;
        String packetId = UUID.randomUUID().toString();
        long sequence = SEQUENCE.incrementAndGet();
        long ts = System.currentTimeMillis();
        MIMCMessage message = new MIMCMessage(packetId, sequence, ts, appAccount, toAccount, payload, bizType);
        MIMCUser peer;
        synchronized (ONLINE) {
            peer = ONLINE.get(toAccount);
            if (peer == null) {
                List<MIMCMessage> kept = KEPT.get(toAccount);
                if (kept == null) KEPT.put(toAccount, kept = new ArrayList<>());
                kept.add(message);
            }
        }
        final MIMCServerAck ack = new MIMCServerAck(packetId, sequence, ts, 0, "");
        post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) messageHandler.handleServerAck(ack);
            }
        });
        if (peer != null) peer.deliver(Collections.singletonList(message));
        return packetId;
    }

    private void deliver(final List<MIMCMessage> messages) {
        post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) messageHandler.handleMessage(messages);
            }
        });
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
