// Stand-in for the MIMC SDK's MIMCConstant (not served).
package com.xiaomi.mimc.common;

public class MIMCConstant {
    public enum OnlineStatus { ONLINE, OFFLINE }
}
