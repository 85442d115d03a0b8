// Stand-in for Umeng share's UMShareAPI (not served): a sign-in service that answers "not signed in" unless a test's own call signs a platform in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;

import java.util.EnumMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> SIGNED_IN = new EnumMap<>(SHARE_MEDIA.class);
    private final Map<SHARE_MEDIA, UMSSOHandler> handlers = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Only a test calls this: the platform's user is signed in with this profile (null signs out). */
    public static void setSignedIn(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) SIGNED_IN.remove(platform);
        else SIGNED_IN.put(platform, profile);
    }

    static Map<String, String> profile(SHARE_MEDIA platform) {
        return SIGNED_IN.get(platform);
    }

    /** Whether the platform's own app is installed on this device. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public UMSSOHandler getHandler(SHARE_MEDIA platform) {
        UMSSOHandler h = handlers.get(platform);
        if (h == null) handlers.put(platform, h = new UMSSOHandler());
        return h;
    }

    /**
     * Never opens the platform's app to authorize; answers only from setSignedIn profiles.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> profile = SIGNED_IN.get(platform);
                if (profile != null) listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile);
                else listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new Throwable("not signed in"));
            }
        });
    }

    /**
     * Empty, unlike Umeng, which hands the result on to the platform's handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
