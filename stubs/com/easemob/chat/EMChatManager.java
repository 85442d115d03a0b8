// Stand-in for the easemob SDK's EMChatManager (not served): a plain stand-in; nothing logs in to easemob, so it is never connected and holds no conversations.
package com.easemob.chat;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();
    private EMChatOptions options = new EMChatOptions();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void setChatOptions(EMChatOptions options) {
        this.options = options;
    }

    /**
     * Always false here, unlike easemob's EMChatManager, which reports whether the chat server
     * connection is live.
     */
    public boolean isConnected() {
        return false;
    }

    public boolean clearConversation(String username) {
        return false;
    }
}
