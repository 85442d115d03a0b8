package host;

import com.quanelin.android.health.KYunHealthApplication;

/**
 * The host's side of the application: each test is a fresh process, so LeakCanary's once-per-process install
 * (its installed RefWatcher) starts over before the app's own onCreate runs.
 */
public class HostApplication extends KYunHealthApplication {

    @Override
    public void onCreate() {
        com.squareup.leakcanary.internal.LeakCanaryInternals.installedRefWatcher = null;
        // nor is the database open yet: the app's database singletons open this test's own file, not an earlier test's
        forget(com.quanelin.android.health.db.DataBaseManager.class, "dbMgr");
        forget(com.quanelin.android.health.db.KYDbOpenHelper.class, "instance");
        super.onCreate();
    }

    private static void forget(Class<?> singleton, String field) {
        try {
            java.lang.reflect.Field f = singleton.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
