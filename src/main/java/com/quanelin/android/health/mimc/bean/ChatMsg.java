package com.quanelin.android.health.mimc.bean;

/**
 * 聊天列表中的一条消息；ack 为 true 表示发送超时，显示重发
 */
public class ChatMsg {
    private String fromAccount;
    /**
     * msg is null until set.
     */
    private Msg msg;
    private String bizType;
    private boolean single;
    /**
     * ack and single default to false, so a new message is not marked for resend until
     * setAck(true).
     */
    private boolean ack;

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public boolean isAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }
}
