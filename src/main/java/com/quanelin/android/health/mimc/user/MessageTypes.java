/*
 * Message flag and type constants; TEXT marks plain-text chat messages.
 */
package com.quanelin.android.health.mimc.user;

public class MessageTypes {
    public static final int DEFAULT_FLAG = 0; //默认消息

    /**
     * 消息类型
     */
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_PIC_FILE = "PIC_FILE";

}
