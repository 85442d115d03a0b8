// Stand-in for the MIMC SDK's MIMCMessageHandler (not served): what the chat cloud tells a logged-in user.
package com.xiaomi.mimc;

import java.util.List;

public interface MIMCMessageHandler {
    void handleMessage(List<MIMCMessage> packets);

    void handleServerAck(MIMCServerAck serverAck);

    void handleSendMessageTimeout(MIMCMessage message);
}
