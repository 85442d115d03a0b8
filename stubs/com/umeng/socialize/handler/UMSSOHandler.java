// Stand-in for Umeng share's UMSSOHandler (not served): one platform's sign-in settings.
package com.umeng.socialize.handler;

import com.umeng.socialize.UMShareConfig;

public class UMSSOHandler {
    private UMShareConfig config = new UMShareConfig();

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }
}
