/*
 * Robolectric tests drive the pillow screen end to end, from logging in and opening the record
 * tab's pillow card to checking what the screen, the dialogs and the database show afterwards.
 * openPillowScreen starts the screen and the Bluetooth LE service by hand. syncWithPillow must
 * come after it, because it needs the scan callbacks that the sync tap registers. syncWithPillow
 * wraps the app's GATT callback so that every command the app writes is handed to answer(), which
 * plays the pillow and replies with a notification. The records queue and the two flags shape
 * those replies, and commands keeps every write for the assertions.
 */
package com.quanelin.android.health.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.quanelin.android.health.R;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.pillow.constant.PillowCommands;
import com.quanelin.android.health.pillow.protocol.FrameCodec;
import com.quanelin.android.health.pillow.service.BluetoothLeService;
import com.quanelin.android.health.pillow.util.ByteUtils;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import host.Jobs;
import host.Screens;
import server.HealthServer;

/** The pillow screen from the record tab: scan, connect, firmware check, time, UID, history sync and upload. */
@RunWith(RobolectricTestRunner.class)
public class PillowActivityTest {
    /**
     * Each written command, unescaped, in write order; commandCodes reads byte 3 of each.
     */
    private final List<byte[]> commands = new ArrayList<>();
    /**
     * History replies handed out one per 0x0c request; once it is empty, a frame with payload (0,
     * 0) is sent instead.
     */
    private final List<byte[]> records = new ArrayList<>();
    private Activity pillow;
    private BluetoothGatt gatt;
    /**
     * The app's own callback, captured before the wrapper replaces it, so answer() can deliver
     * notifications straight to it.
     */
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    /**
     * When set, the checksum byte of the 0x05 reply is XORed with 0x33, so the app receives a
     * frame whose checksum fails.
     */
    private boolean badTimeAnswer;
    /**
     * When set, 0x0c requests are recorded but never answered.
     */
    private boolean silentHistory;

    @Before
    public void startServer() throws Exception {
        Screens.startServer();
        // The flag is static, so it is cleared here rather than left as an earlier test set it.
        PillowActivity.syncing = false;
    }

    @After
    public void serverBack() throws Exception {
        Screens.startServer(); // on the port the app was given, for the tests that follow
    }

    /** The maker has published the given firmware; the user opens the pillow card of the record tab. */
    private void openPillowScreen(String latestFirmware, int size) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The array length becomes the firmware size; the update test later expects 500 in the
        // size command.
        HealthServer.publishPillowFirmware(latestFirmware, new byte[size]);
        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(1.5); // the day's record loads
        main.findViewById(R.id.ky_home_list_item_pillow_layout).performClick();
        pillow = Screens.next(5);
        assertTrue(pillow instanceof PillowActivity);
        Intent started;
        // Skips any other services the screens started until the LE service's intent comes up; if
        // it never does, a null intent ends the loop with a failure.
        do {
            started = shadowOf(application).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BluetoothLeService.class.getName()));
        // Robolectric does not run started services itself, so the LE service is built and started
        // from the same intent.
        Robolectric.buildService(BluetoothLeService.class, started).create().startCommand(0, 1);
        Screens.settle(1);
    }

    /**
     * Builds a frame: header, two prefix bytes, command, total length, payload, checksum, tail.
     * The checksum covers indices 1 through length-3. For example, frame(0x05, b(0)) is 8 bytes
     * with f[4] = 8, and its checksum covers f[1..5]. The length is a single byte, so it wraps for
     * payloads over 248 bytes.
     */
    private static byte[] frame(int cmd, byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] f = new byte[n + 7];
        f[0] = FrameCodec.FRAME_HEADER;
        f[1] = FrameCodec.FRAME_PREFIX[0];
        f[2] = FrameCodec.FRAME_PREFIX[1];
        f[3] = (byte) cmd;
        f[4] = (byte) f.length;
        int at = 5;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, f, at, p.length);
            at += p.length;
        }
        f[f.length - 2] = FrameCodec.checksum(Arrays.copyOfRange(f, 1, f.length - 2));
        f[f.length - 1] = FrameCodec.FRAME_TAIL;
        return f;
    }

    /**
     * Keeps only the low 8 bits of each int, so 0x41 and 255 become single bytes.
     */
    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    /** The pillow HWJK-06: answers each command the app writes, as its firmware does. */
    private void answer(byte[] command) {
        // Writes arrive escaped, so they are unescaped before their command byte is read. Replies
        // are escaped before notification, the way the app expects to decode them.
        byte[] c = FrameCodec.unescape(command);
        commands.add(c);
        byte[] reply = null;
        switch (c[3]) {
            case 0x01: reply = frame(0x01, b(0, 1, 0, 1)); break;
            case 0x05:
                reply = frame(0x05, b(0));
                // Index length-2 is the checksum byte (see frame()).
                if (badTimeAnswer) reply[reply.length - 2] ^= 0x33;
                break;
            case 0x02: reply = frame(0x02, b(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)); break;
            case 0x0c: if (silentHistory) break; reply = records.isEmpty() ? frame(0x0c, b(0, 0)) : records.remove(0); break;
            // Only subcommand 1 of 0x0b is acknowledged. The size command, subcommand 2, is
            // recorded but gets no reply, so the update test's command list ends there.
            case 0x0b: if (c[5] == 1) reply = frame(0x0b, b(1)); break;
        }
        if (reply != null) {
            notify.setValue(FrameCodec.escape(reply));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    /** Taps sync; the pillow advertises, is connected, its services found and notifications enabled. */
    private void syncWithPillow() {
        // The tap starts an LE scan, whose callbacks the shadow adapter collects below.
        pillow.findViewById(R.id.btn_pillow_sync).performClick();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("8C:DE:52:00:00:06");
        // The device is named with the model code before it is advertised, so a scan that filters
        // by name accepts it.
        shadowOf(device).setName(PillowCommands.PRODUCT_MODEL_CODE);
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -50, new byte[0]);
        }
        Screens.settle(0.5);
        // The app connects during the settle; the first GATT it opened is the one the test answers
        // on.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        app = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(PillowCommands.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(PillowCommands.WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The descriptor lets the app write the client config and so enable notifications.
        notify.addDescriptor(new BluetoothGattDescriptor(PillowCommands.CLIENT_CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(PillowCommands.READ_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        final Handler main = new Handler(Looper.getMainLooper());
        // The wrapper forwards connection, discovery and descriptor events unchanged. Writes are
        // not forwarded; they are answered.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The value is copied at write time so that a later write to the same
                // characteristic cannot change it. The answer is posted to the main looper, so the
                // reply arrives after the write returns, as a device's would.
                final byte[] command = c.getValue().clone();
                main.post(() -> answer(command));
            }
        });
        // Fired through the wrapper, this reaches the app as a successful connection and starts
        // service discovery.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private String text(int id) {
        return ((TextView) pillow.findViewById(id)).getText().toString();
    }

    /**
     * Seconds since the epoch, in local time, for a day and time in a fixed month. Calendar keeps
     * the current milliseconds, and dividing by 1000 drops them.
     */
    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, day, hour, minute, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void nightIsSyncedFromThePillowAndTheServersSummaryShown() throws Exception {
        openPillowScreen("1.0.1", 300);
        // Two queued history records: type 1 carries a start and an end time, and type 2 carries a
        // time, a count of 5 and a later time.
        records.add(frame(0x0c, b(0, 1), ByteUtils.longToBytes(at(10, 23, 0)), ByteUtils.longToBytes(at(11, 6, 30))));
        records.add(frame(0x0c, b(0, 2), ByteUtils.longToBytes(at(11, 1, 0)), ByteUtils.longToBytes(5), ByteUtils.longToBytes(at(11, 1, 20))));
        syncWithPillow();
        Screens.settle(4);

        // 23:00 to 6:30 is 7.5 hours, and 7.5 / 8 = 0.9375, so the ratio is shown as 93, truncated
        // rather than rounded.
        assertEquals("历史记录上传成功", text(R.id.tv_pillow_status));
        assertEquals("7.5", text(R.id.tv_pillow_sleep_time)); // 23:00 to 6:30, in hours
        assertEquals("93", text(R.id.tv_pillow_sleep_ratio)); // of eight hours
        assertEquals("20", text(R.id.tv_pillow_snore_count));
        assertEquals("1", text(R.id.tv_pillow_stop_snore));
        // Version, time, UID, then three history requests: one for each queued record and one that
        // receives the empty (0, 0) frame.
        assertEquals(Arrays.asList(1, 5, 2, 12, 12, 12), commandCodes());

        pillow.findViewById(R.id.btn_pillow_history).performClick(); // the night in the pillow's history
        Activity history = Screens.next(5);
        Screens.settle(1.5);
        List<String> shown = Screens.texts(history);
        assertTrue(shown.toString(), shown.contains("7.5h") && shown.contains("20次") && shown.contains("1次") && shown.contains("93%"));
    }

    @Test
    public void newerFirmwareIsOfferedDownloadedAndItsUpdateStarted() throws Exception {
        openPillowScreen("1.0.2", 500);
        syncWithPillow();
        Screens.settle(1);

        // The published 1.0.2 is newer than the version the pillow reports, so the screen offers
        // an update in a confirm dialog.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Screens.settle(3);

        // Index 0 is the version query, so the update start is the second write. Its length byte,
        // 12, is 5 payload bytes plus 7.
        byte[] start = commands.get(1);
        assertArrayEquals(b(0x0b, 12, 1, 0x41, 1, 0, 2), Arrays.copyOfRange(start, 3, 10));
        byte[] size = commands.get(2);
        // Subcommand 2, with the published size read as an int from offset 6.
        assertEquals(2, size[5]);
        assertEquals(500, ByteUtils.bytesToInt(size, 6));
    }

    @Test
    public void failedTimeSyncOrNoPillowEndsWithTheScreensMessage() throws Exception {
        openPillowScreen("1.0.1", 300);
        badTimeAnswer = true;
        syncWithPillow();
        Screens.settle(2);
        assertEquals("历史数据同步失败", text(R.id.tv_pillow_status));
        // The corrupted time reply stops the sync right after command 0x05.
        assertEquals(Arrays.asList(1, 5), commandCodes());

        // Nothing advertises on this second tap, so idling 11 seconds lets the scan run out
        // without finding a device.
        pillow.findViewById(R.id.btn_pillow_sync).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals("没有找到智能枕头，请打开枕头后重试", text(R.id.tv_pillow_status));
    }

    @Test
    public void historyThePillowLeavesUnansweredEndsTheSyncAsTimedOut() throws Exception {
        openPillowScreen("1.0.1", 300);
        silentHistory = true;
        syncWithPillow();
        Screens.settle(1);
        // Six seconds past the unanswered history request is long enough for the screen's timeout
        // to end the sync and clear the flag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals("历史数据同步超时", text(R.id.tv_pillow_status));
        assertFalse(PillowActivity.syncing);
    }

    @Test
    public void uploadThatFailsIsReported() throws Exception {
        openPillowScreen("1.0.1", 300);
        records.add(frame(0x0c, b(0, 1), ByteUtils.longToBytes(at(10, 23, 0)), ByteUtils.longToBytes(at(11, 6, 30))));
        // The server is down before the sync, so only the upload fails; serverBack starts it again
        // for later tests.
        HealthServer.stop();
        syncWithPillow();
        Screens.settle(4);
        assertEquals("历史记录上传失败", text(R.id.tv_pillow_status));
        // The summary stays empty because no server result arrived.
        assertEquals("", text(R.id.tv_pillow_sleep_time));
        // the night stays stored for the next sync to upload
        assertFalse("stored night deleted", DataBaseManager.getInstance().selectPillowSleep().isEmpty());
    }

    /**
     * Codes are read as signed bytes, which matches the Integer values used only for codes below
     * 0x80.
     */
    private List<Integer> commandCodes() {
        List<Integer> codes = new ArrayList<>();
        for (byte[] c : commands) codes.add((int) c[3]);
        return codes;
    }
}
