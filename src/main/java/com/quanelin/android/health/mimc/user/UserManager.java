package com.quanelin.android.health.mimc.user;

import com.alibaba.fastjson.JSON;
import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.mimc.bean.ChatMsg;
import com.quanelin.android.health.mimc.bean.Msg;
import com.quanelin.android.health.mimc.ui.ChatActivity;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCOnlineStatusListener;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCTokenFetcher;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 小米即时通讯的当前用户：登录、发消息，收到的消息交给聊天页面或通知栏
 */
public class UserManager {

    private static UserManager instance;

    private MIMCUser mimcUser;
    private MIMCConstant.OnlineStatus onlineStatus;
    private ChatCallback callback;

    public interface ChatCallback {
        void onChatMessage(ChatMsg chatMsg, int index);

        void onOnlineStatusChanged(MIMCConstant.OnlineStatus status);

        void onServerAck(MIMCServerAck serverAck);

        void onQueryResult(String toAppAccount, boolean onlineStatus);

        void onMessageTimeout(MIMCMessage message);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * 创建并配置账号 account 的用户，token 为服务器下发的 MIMC token；之后由调用方执行 login()
     */
    public MIMCUser login(String account, final String token) {
        // The previous user is logged out before being replaced, so only one account stays
        // connected. The status is reset so getOnlineStatus does not keep reporting the old user.
        if (mimcUser != null) {
            mimcUser.logout();
            onlineStatus = MIMCConstant.OnlineStatus.OFFLINE;
        }
        // user keeps this exact instance, so the listeners can tell whether they still belong to
        // mimcUser after a later login replaces it. If newInstance gives null, the old user is
        // already logged out and mimcUser ends up null.
        final MIMCUser user = mimcUser = MIMCUser.newInstance(account, KYunHealthApplication.getInstance().getCacheDir().getAbsolutePath());
        if (mimcUser == null) {
            return null;
        }
        mimcUser.registerTokenFetcher(new MIMCTokenFetcher() {
            @Override
            public String fetchToken() {
                // The token is captured once, so every token request from the SDK gets this same
                // value until login is called again.
                return token;
            }
        });
        mimcUser.registerOnlineStatusListener(new MIMCOnlineStatusListener() {
            @Override
            public void statusChange(MIMCConstant.OnlineStatus status, String errType, String errReason, String errDescription) {
                // 已换账号的旧用户的状态不算
                if (user != mimcUser) {
                    return;
                }
                onlineStatus = status;
                if (callback != null) {
                    callback.onOnlineStatusChanged(status);
                }
            }
        });
        mimcUser.registerMessageHandler(new MIMCMessageHandler() {
            @Override
            public void handleMessage(List<MIMCMessage> packets) {
                receiveMessages(packets);
            }

            @Override
            public void handleServerAck(MIMCServerAck serverAck) {
                if (callback != null) {
                    callback.onServerAck(serverAck);
                }
            }

            @Override
            public void handleSendMessageTimeout(MIMCMessage message) {
                if (callback != null) {
                    callback.onMessageTimeout(message);
                }
            }
        });
        return mimcUser;
    }

    public MIMCUser getUser() {
        return mimcUser;
    }

    public String getAccount() {
        return mimcUser == null ? null : mimcUser.getAppAccount();
    }

    public MIMCConstant.OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    /**
     * 发送消息：payload 包成 Msg 的 JSON 发出，同时作为自己发的消息交给聊天页面（index 不为 -1 时替换该条）；
     * 发不出去时该条显示重发
     */
    public void sendMessage(String toAccount, byte[] payload, String bizType, int index) {
        if (mimcUser == null) {
            return;
        }
        // msgId and timestamp are made locally, so the shown message has them before any server
        // ack arrives.
        Msg msg = new Msg();
        msg.setMsgId(IdGenerator.nextId());
        msg.setTimestamp(System.currentTimeMillis());
        msg.setPayload(payload);
        // What goes out is the Msg JSON, not the raw payload. toChatMsg parses that JSON back on
        // receipt, and both sides use the platform default charset for the bytes.
        String packetId = mimcUser.sendMessage(toAccount, JSON.toJSONString(msg).getBytes(), bizType);

        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setFromAccount(mimcUser.getAppAccount());
        chatMsg.setBizType(bizType);
        chatMsg.setSingle(true);
        chatMsg.setMsg(msg);
        // The flag is set when no packet id came back, which is the case the method doc describes
        // as showing resend.
        chatMsg.setAck(packetId == null);
        // index -1 adds the message. Any other value replaces the message at that position.
        if (callback != null) {
            callback.onChatMessage(chatMsg, index);
        }
    }

    /**
     * 正在和发送者聊天时直接显示，否则记未读、发通知
     */
    private void receiveMessages(List<MIMCMessage> packets) {
        List<MIMCMessage> others = new ArrayList<>();
        for (MIMCMessage message : packets) {
            // Only messages from the account open in ChatActivity go straight to the callback.
            // With no chat page or no callback, every message goes to others.
            ChatActivity chat = ChatActivity.getInstance();
            if (chat != null && callback != null && message.getFromAccount().equals(chat.getChatUsername())) {
                callback.onChatMessage(toChatMsg(message), -1);
            } else {
                others.add(message);
            }
        }
        if (!others.isEmpty()) {
            // Messages not shown are passed on as one batch, and the single "MIMC" event is posted
            // only when there is at least one.
            MimcSessionManager.getInstance().notifyMessages(others, false);
            EventBus.getDefault().post("MIMC");
        }
    }

    private ChatMsg toChatMsg(MIMCMessage message) {
        Msg msg;
        try {
            // Payloads are expected to be Msg JSON. Anything that fails to parse, or parses
            // without a payload, is wrapped as it is with the packet's own id and timestamp, so it
            // still displays.
            msg = JSON.parseObject(new String(message.getPayload()), Msg.class);
        } catch (Exception e) {
            msg = null;
        }
        if (msg == null || msg.getPayload() == null) {
            msg = new Msg();
            msg.setMsgId(message.getPacketId());
            msg.setTimestamp(message.getTimestamp());
            msg.setPayload(message.getPayload());
        }
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setFromAccount(message.getFromAccount());
        chatMsg.setBizType(message.getBizType());
        chatMsg.setSingle(true);
        chatMsg.setMsg(msg);
        return chatMsg;
    }
}
