/*
 * Builds push permission names by prefixing BuildConfig.APPLICATION_ID, so the names change
 * whenever the application id changes.
 */
package com.quanelin.android.health;

/**
 * 推送 SDK 使用的自定义权限。
 */
public final class PushPermissions {

    public static final class Permissions {

        public static final String PERMISSION_JPUSH_MESSAGE = BuildConfig.APPLICATION_ID + ".permission.JPUSH_MESSAGE";
        public static final String PERMISSION_MIPUSH_RECEIVE = BuildConfig.APPLICATION_ID + ".permission.MIPUSH_RECEIVE";
    }
}
