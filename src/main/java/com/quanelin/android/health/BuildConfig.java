package com.quanelin.android.health;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.quanelin.android.health";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "careapp";

    public static final int VERSION_CODE = 78;

    public static final String VERSION_NAME = "5.3.8";

    public static final boolean LOG_ENABLED = false;

    public static final boolean DEBUG = false;

}
