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
        super.onCreate();
    }
}
