package com.calrovia.ble.bean.constant;

/**
 * Codes 0 to 12 line up with MessageType. Unknown is 0xFF, which casts to byte -1.
 */
public enum MessageRemindCmd {
    DefaultMessage(0),
    Wechat(1),
    QQ(2),
    FaceBook(3),
    Sms(4),
    Twitter(5),
    Line(6),
    Gmail(7),
    IncomingCall(8),
    Kakao(9),
    WhatsApp(10),
    Instagram(11),
    SeWellness(12),
    Unknown(0xFF);

    private final int value;

    MessageRemindCmd(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
