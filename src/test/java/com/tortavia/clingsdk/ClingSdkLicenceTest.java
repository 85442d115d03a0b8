package com.tortavia.clingsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.listener.OnNetworkListener;
import com.tortavia.clingsdk.network.ClingNetWorkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cling.ClingCloud;

/** The SDK's licence check: the Cling cloud refuses the app id, and the SDK stays unusable. */
@RunWith(RobolectricTestRunner.class)
public class ClingSdkLicenceTest {
    private HttpServer cloud;
    private String server;

    @Before
    public void setUp() throws Exception {
        cloud = ClingCloud.start();
        server = System.getProperty("health.server");
        System.setProperty("health.server", "http://127.0.0.1:" + cloud.getAddress().getPort());
    }

    @After
    public void tearDown() {
        if (server == null) {
            System.clearProperty("health.server");
        } else {
            System.setProperty("health.server", server);
        }
        cloud.stop(0);
    }

    @Test
    public void refusedAppIdIsReportedToTheCaller() throws Exception {
        checkIsRefused();
    }

    @Test
    public void anAddressLookupThatFailsStillLeadsToTheRefusal() throws Exception {
        cloud.removeContext("/ipv4.icanhazip.com"); // the external address lookup answers 404
        checkIsRefused();
    }

    private void checkIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> failures = new CopyOnWriteArrayList<>();
        final AtomicReference<Boolean> succeeded = new AtomicReference<>(false);
        ClingSdk.init(app, "YOUR_CLING_APP_ID", "YOUR_CLING_APP_SECRET", new OnNetworkListener() {
            @Override
            public void onSucceeded(Object result, Object extra) {
                succeeded.set(true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                failures.add(errorCode + ":" + errorMsg);
            }
        });
        // the SDK keeps its state in statics that earlier tests in this sandbox set: no check passed yet, and
        // PrefsManager's static preferences drop the server domain an earlier test's cloud handed out
        java.lang.reflect.Field ready = ClingSdk.class.getDeclaredField("sdkReady");
        ready.setAccessible(true);
        ready.set(null, false);
        com.tortavia.clingsdk.util.PrefsManager.getInstance().setServerDomain("");
        // Robolectric hosts the services that ClingSdk binds
        ClingNetWorkService net = Robolectric.setupService(ClingNetWorkService.class);
        ClingCommunicatorService comm = Robolectric.setupService(ClingCommunicatorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingNetWorkService.class),
                new ComponentName(app, ClingNetWorkService.class), net.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingCommunicatorService.class),
                new ComponentName(app, ClingCommunicatorService.class), comm.onBind(null));

        ClingSdk.start(app);
        ClingSdk.onResume(app);

        // the check runs once for each service bound, on threads that share the request: one may end with no
        // message, so wait for both answers and look for the cloud's refusal among them
        long end = System.currentTimeMillis() + 30000;
        while (failures.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        int seen;
        do {
            seen = failures.size();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
        } while (failures.size() != seen);
        assertTrue(failures.toString(), failures.contains("10000:" + ClingCloud.STATUS_APP_ID_REFUSED));
        assertFalse(succeeded.get());
        ClingSdk.stop(app);
    }
}
