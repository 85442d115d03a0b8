// Stand-in for the MIMC SDK's MIMCOnlineStatusListener (not served).
package com.xiaomi.mimc;

import com.xiaomi.mimc.common.MIMCConstant;

public interface MIMCOnlineStatusListener {
    void statusChange(MIMCConstant.OnlineStatus status, String errType, String errReason, String errDescription);
}
