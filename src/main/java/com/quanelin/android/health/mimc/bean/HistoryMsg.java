package com.quanelin.android.health.mimc.bean;

import java.util.List;

/**
 * 聊天记录：/rest/sendMessage/chatHistory 返回的 data
 */
public class HistoryMsg {
    private String timestamp;
    private List<MessagesBean> messages;

    public String getTimestamp() {
        return timestamp;
    }

    public List<MessagesBean> getMessages() {
        return messages;
    }

    public static class MessagesBean {
        private String fromAccount;
        private String toAccount;
        private String payload;
        /**
         * One message in the history. Every field is kept as a String, sequence and ts included,
         * so ordering or date handling needs an explicit parse first.
         */
        private String sequence;
        private String ts;
        private String bizType;

        public String getFromAccount() {
            return fromAccount;
        }

        public String getPayload() {
            return payload;
        }

        public String getSequence() {
            return sequence;
        }

        public String getTs() {
            return ts;
        }

        public String getBizType() {
            return bizType;
        }
    }
}
