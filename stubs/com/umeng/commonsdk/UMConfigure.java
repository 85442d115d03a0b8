// Stand-in for Umeng's UMConfigure (not served): remembers the settings; there is no Umeng service to start.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    static boolean logEnabled, encryptEnabled;
    static String appKey;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    /**
     * Only the app key is kept.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey;
    }
}
