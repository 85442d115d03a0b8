package com.quanelin.android.health.mimc.bean;

/**
 * 发出的消息体，以 fastjson 的 JSON 作为 MIMC 消息的 payload
 */
public class Msg {
    private String msgId;
    private long timestamp;
    /**
     * Content bytes. The whole Msg, these bytes included, is turned into JSON, and that JSON is
     * what MIMC carries as its payload.
     */
    private byte[] payload;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
