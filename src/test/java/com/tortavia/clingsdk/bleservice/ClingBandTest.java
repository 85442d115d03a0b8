/*
 * Exercises the Cling communicator service under Robolectric against a local ClingCloud HTTP
 * server. setUp points health.server at that server, initialises the SDK, binds Robolectric-hosted
 * network and communicator services, and waits for the licence refusal. Each test then calls
 * onCharacteristicsReady itself to carry on as if the band's GATT characteristics were ready. Band
 * notifications go in through onCharacteristicData, loadDeviceData finishes a sync, and results
 * are read back through ClingSdk, the binding table and the database helper. Listeners set on
 * ClingSdk collect connection, device-info and sync events. tearDown unbinds, clears those
 * listeners and restores the property.
 */
package com.tortavia.clingsdk.bleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.listener.OnBleListener;
import com.tortavia.clingsdk.listener.OnNetworkListener;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.util.BindClingidMacTable;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import cling.ClingCloud;

/**
 * Behind the licence check: the communicator service with the band's engine (libClingSDK), from
 * the moment its GATT characteristics are ready.
 */
@RunWith(RobolectricTestRunner.class)
public class ClingBandTest {
    /**
     * Member id put into the session in setUp; binding files the band's id under this user.
     */
    private static final int USER = 1234;
    private HttpServer cloud;
    /**
     * Incremented in onFailed, which may run off the test thread, so it is atomic.
     */
    private final AtomicInteger refusals = new AtomicInteger();
    /**
     * health.server as it was before the test, restored in tearDown; null means it was unset and
     * is cleared again.
     */
    private String server;
    private Application app;
    private ClingCommunicatorService comm;

    @Before
    public void setUp() throws Exception {
        cloud = ClingCloud.start();
        server = System.getProperty("health.server");
        // The SDK reaches the local cloud through this property, using the port the server was
        // given.
        System.setProperty("health.server", "http://127.0.0.1:" + cloud.getAddress().getPort());
        app = RuntimeEnvironment.getApplication();
        ClingSdk.init(app, "YOUR_CLING_APP_ID", "YOUR_CLING_APP_SECRET", new OnNetworkListener() {
            @Override
            public void onSucceeded(Object result, Object extra) {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                refusals.incrementAndGet();
            }
        });
        SessionState.getInstance().getUserProfile().mMemberId = USER;
        // The database singleton is reset so each test opens its own fresh data folder.
        ClingDatabaseHelper.getInstance().resetInstance();
        // each test has a fresh data folder: the table objects create their tables again
        BindClingidMacTable.setupTableName().init();
        // Robolectric hosts the services that ClingSdk binds; the licence check is refused, and
        // the tests go on behind it, from the moment the band's GATT characteristics are ready
        ClingNetWorkService net = Robolectric.setupService(ClingNetWorkService.class);
        // comm is kept so each test calls into the same service instance whose binder ClingSdk
        // receives.
        comm = Robolectric.setupService(ClingCommunicatorService.class);
        // Registering the binders on the application shadow makes bindService for these intents
        // hand back these services' binders.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingNetWorkService.class),
                new ComponentName(app, ClingNetWorkService.class), net.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingCommunicatorService.class),
                new ComponentName(app, ClingCommunicatorService.class), comm.onBind(null));
        // onResume starts the licence check; setUp goes on only after at least one refusal has
        // arrived.
        ClingSdk.onResume(app);
        awaitRefusals(1);
    }

    /** Waits until the licence checks under way are refused: at least min, and no more coming. */
    private void awaitRefusals(int min) throws InterruptedException {
        // Loops while fewer than min refusals arrived or the count changed during the last 300 ms
        // pause. seen starts at -1 so the first pass always runs. For min 1 with counts read as 0,
        // 1, 2, 2, it stops at the second 2. After 10 s it stops waiting and the assert decides.
        long end = System.currentTimeMillis() + 10000;
        int seen = -1;
        while (System.currentTimeMillis() < end && (refusals.get() < min || refusals.get() != seen)) {
            seen = refusals.get();
            // Runs callbacks posted to the main looper, which does not advance by itself under
            // Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
        }
        assertTrue(refusals.get() >= min);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Checks started during a test, for example by ClingSdk.start, may still be running, so
        // teardown waits for them to settle before unbinding.
        awaitRefusals(1);
        comm.unbindDevice();
        shadowOf(Looper.getMainLooper()).idle();
        ClingSdk.onPause(app);
        // Listeners are static on ClingSdk, so they are cleared so that they do not receive events
        // from the next test.
        ClingSdk.setDeviceConnectListener(null);
        ClingSdk.setBleDataListener(null);
        if (server == null) {
            System.clearProperty("health.server");
        } else {
            System.setProperty("health.server", server);
        }
        cloud.stop(0);
    }

    @Test
    public void connectedBandIsBoundToTheAccount() {
        // Readiness alone binds the band: afterwards the table holds a cling id for USER, and the
        // session's deviceModel equals that id.
        comm.onCharacteristicsReady();

        String clingId = BindClingidMacTable.setupTableName().getClingidByUserId(USER);
        assertNotNull(clingId);
        assertEquals(clingId, SessionState.getInstance().deviceModel);
    }

    @Test
    public void connectionStateReachesTheAppListener() {
        final List<String> events = new ArrayList<>();
        ClingSdk.setDeviceConnectListener(new OnBleListener.OnDeviceConnectedListener() {
            @Override
            public void onDeviceConnected() {
                events.add("connected");
            }

            @Override
            public void onDeviceDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onDeviceInfoReceived(Object deviceInfo) {
            }
        });
        // start is paired with stop in finally, so a failed assert still stops the SDK.
        ClingSdk.start(app);
        try {
            // The connect attempt sets ClingBleService.connectedDevice, whose shadow is used below
            // to play the band's side.
            comm.connectBleDevice("C4:3A:E1:7C:22:D0");
            shadowOf(Looper.getMainLooper()).idle();
            // the band answers the GATT connection, then drops it
            shadowOf(ClingBleService.connectedDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            shadowOf(Looper.getMainLooper()).idle();
            // The connect event must arrive once, before any disconnect is simulated.
            assertEquals(Arrays.asList("connected"), events);

            shadowOf(ClingBleService.connectedDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("connected", "disconnected"), events);
        } finally {
            ClingSdk.stop(app);
        }
    }

    @Test
    public void deviceInfoReachesTheAppListener() {
        final List<Object> received = new ArrayList<>();
        ClingSdk.setDeviceConnectListener(new OnBleListener.OnDeviceConnectedListener() {
            @Override
            public void onDeviceConnected() {
            }

            @Override
            public void onDeviceDisconnected() {
            }

            @Override
            public void onDeviceInfoReceived(Object deviceInfo) {
                received.add(deviceInfo);
            }
        });
        comm.onCharacteristicsReady();

        // Readiness alone must deliver device info; get(0) throws if no info arrived at all.
        PERIPHERAL_DEVICE_INFO_CONTEXT info = (PERIPHERAL_DEVICE_INFO_CONTEXT) received.get(0);
        assertEquals(BindClingidMacTable.setupTableName().getClingidByUserId(USER), info.clingId);
        assertNotNull(info.softwareVersion);
    }

    @Test
    public void syncedMinutesAreStoredAndReadBackAsDayTotal() {
        final List<String> events = new ArrayList<>();
        ClingSdk.setBleDataListener(new OnBleListener.OnBleDataListener() {
            @Override
            public void onGotSosMessage() {
            }

            @Override
            public void onDataSyncingProgress(Object progress) {
            }

            @Override
            public void onDataSyncedFromDevice() {
                events.add("synced");
            }

            @Override
            public void onDataSyncingMinuteData(Object minuteData) {
            }

            @Override
            public void onGetDayTotalData(DayTotalDataModel dayTotalDataModel) {
            }
        });
        comm.onCharacteristicsReady();
        // Now rounded down to a whole minute, then 10 minutes back. For example, 1000000030 s
        // becomes 1000000020, and then 999999420.
        long t0 = TimeUtils.getCurrentTimeSeconds() / 60 * 60 - 600;
        // three minutes as the band notifies them on FFE2: 30, 40 and 50 walking steps
        for (int i = 0; i < 3; i++) {
            // Each minute also carries 20 of distance, so the day's distance is 3 × 20 = 60.
            comm.onCharacteristicData(null, minute(t0 + 60 * i, 30 + 10 * i, 2, 20), 0);
        }
        // The stored minutes and the synced event come only once the sync is finished here.
        comm.loadDeviceData();

        assertEquals(Arrays.asList("synced"), events);
        // The window from t0 to t0 + 180 covers the three minutes t0, t0 + 60 and t0 + 120.
        ArrayList<MinuteData> minutes = ClingSdk.getMinuteData(t0, t0 + 180);
        int steps = 0;
        for (MinuteData m : minutes) {
            steps += m.wSteps;
        }
        assertEquals(120, steps);
        long day = TimeUtils.getDayBeginTime(t0);
        // The range is one day, from the day's first second to its last, so all three minutes fall
        // into one total.
        TreeSet<DayTotalDataModel> totals = ClingSdk.getDayTotalList(day, day + 24 * 3600 - 1);
        assertEquals(1, totals.size());
        assertEquals(120, totals.first().mStepTotal);
        assertEquals(60, totals.first().mDistanceTotal);
    }

    @Test
    public void aMinuteSyncedTwiceIsStoredOnce() {
        comm.onCharacteristicsReady();
        long t0 = TimeUtils.getCurrentTimeSeconds() / 60 * 60 - 600;
        // the band sends the same minute twice, 10 and then 20 seconds past it
        comm.onCharacteristicData(null, minute(t0 + 10, 30, 2, 20), 0);
        comm.onCharacteristicData(null, minute(t0 + 20, 40, 2, 20), 0);
        comm.loadDeviceData();

        ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
        // t0 + 10 and t0 + 20 both fall in minute t0, so a count over t0 ± 30 finds one record
        // stored under t0 itself, not under either offset.
        assertEquals(1, db.getMinuteCount(t0 - 30, t0 + 30));
        assertEquals(t0, db.getMinutesFrom(t0 - 30, 10).get(0).minuteTimeStamp);
    }

    @Test
    public void profileAgeCountsTheBirthdayItself() {
        // the profile as the server hands it over, born 30 years ago today
        Calendar born = Calendar.getInstance();
        // Born exactly 30 years ago today must already count as 30.
        born.add(Calendar.YEAR, -30);
        Map<String, Object> profile = new HashMap<>();
        profile.put("userid", USER);
        profile.put("birthdate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(born.getTime()));
        assertEquals(30, new UserProfileModel(profile).mnAge);

        // an empty birthday gives no age
        profile.put("birthdate", "");
        // The same map with an empty birthdate must give age 0 rather than throw.
        assertEquals(0, new UserProfileModel(profile).mnAge);
    }

    @Test
    public void aResetSessionForgetsTheUserProfile() {
        // setUp gave the session USER's profile; a logout resets the session
        SessionState.getInstance().resetInstance();

        // Both the session's member id and its profile's id must fall back to 0.
        assertEquals(0, SessionState.getInstance().getUserMemberId());
        assertEquals(0, SessionState.getInstance().getUserProfile().mMemberId);
    }

    @Test
    public void unboundBandHasNoAccount() {
        comm.onCharacteristicsReady();
        comm.unbindDevice();

        // Unbinding after readiness must remove USER's row, so the lookup returns null.
        assertNull(BindClingidMacTable.setupTableName().getClingidByUserId(USER));
    }

    /** One minute record: epoch, walking steps, calories, distance (ClingSDK.c gives the layout). */
    private static BluetoothGattCharacteristic minute(long epoch, int walking, int calories, int distance) {
        // An 18-byte value whose first four bytes hold the epoch, lowest byte first. For example,
        // 0x12345678 becomes 78 56 34 12. Walking, calories and distance each keep only their low
        // byte.
        byte[] v = new byte[18];
        for (int i = 0; i < 4; i++) {
            v[i] = (byte) (epoch >> (8 * i));
        }
        v[4] = (byte) walking;
        v[8] = (byte) calories;
        v[10] = (byte) distance;
        v[12] = 72;
        v[14] = (byte) 0x6D;
        v[15] = 1; // 36.5 degrees
        // Built with the BleUuids.read1Char UUID and the notify property, and passed to
        // onCharacteristicData as that characteristic's data.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(BleUuids.read1Char),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(v);
        return c;
    }
}
