package com.calrovia.ble.bean.constant;

public enum MessageType {
    ALL(0),
    WECHAT(1),
    QQ(2),
    FACEBOOK(3),
    SMS(4),
    TWITTER(5),
    LINE(6),
    GMAIL(7),
    INCOMING_CALL(8),
    KAKAO(9),
    WHATSAPP(10),
    INSTAGRAM(11),
    SE_WELLNESS(12);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any unmatched value, unlike the lookups that fall back to a default, so
     * callers must check the result.
     */
    public static MessageType getMessageType(int value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
