package host;

import com.quanelin.android.health.KYunHealthApplication;

/**
 * The host's side of the application: each test is a fresh process, so the app's database singletons start over
 * before the app's own onCreate runs.
 */
public class HostApplication extends KYunHealthApplication {

    @Override
    public void onCreate() {
        // the app's database singletons open this test's own file, not an earlier test's
        forget(com.quanelin.android.health.db.DataBaseManager.class, "dbMgr");
        // Both singletons are cleared before super.onCreate below, which may open them again. A
        // missing field throws at once rather than leaving a stale instance.
        forget(com.quanelin.android.health.db.KYDbOpenHelper.class, "instance");
        // and FileProvider maps its roots to this test's storage directories, not to an earlier test's
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This runs last, so the app's startup sees the cleared singletons and the emptied
        // FileProvider cache.
        super.onCreate();
    }

    /**
     * The test ends as the app's process would: the server's replies already on their way come in first, so that their
     * callbacks go with this test's main looper and don't run in the next test.
     */
    @Override
    public void onTerminate() {
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // The wait is capped at 10 s, so a call that never finishes cannot hang the run. Calls
        // still pending after that are left as they are.
        long end = System.currentTimeMillis() + 10000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is kept and the wait ends early, but super.onTerminate still
                // runs.
                Thread.currentThread().interrupt();
                break;
            }
        }
        super.onTerminate();
    }

    /**
     * Sets a static field to null. The field must exist on that exact class, because
     * getDeclaredField does not search superclasses.
     */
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
