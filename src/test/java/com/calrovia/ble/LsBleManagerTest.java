/*
 * Drives LsBleManager through search, pairing, data delivery and setting pushes, with each device
 * played from the test side on Robolectric's Bluetooth shadows. play takes the BluetoothGatt the
 * SDK opened for an address, gives it a service built from the given characteristic UUIDs, and
 * installs a forwarding callback. That callback lets discovery, descriptor writes, reads and
 * writes reach the SDK's own callback, and copies every write into Device.written. Device.notify
 * and notifyFrames push characteristic changes straight into the SDK callback and run the main
 * looper. The tests then check what Recorder, the pairing callbacks or SettingResult caught, and
 * what the phone wrote (through hex or decodeWritten). The manager must already be pairing or
 * receiving before play, because play looks up a GATT the SDK has already opened.
 */
package com.calrovia.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerWeather;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DataSyncingState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.command.device.session.PedometerDeviceSession;
import com.calrovia.ble.core.scan.ScanManager;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.protocol.BatteryUuids;
import com.calrovia.ble.parser.PedometerPacketCodec;
import com.calrovia.ble.parser.WriteCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The SDK as the app drives it, with the devices played through Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class LsBleManagerTest {
    /**
     * Each address without colons is the broadcast ID the tests expect, e.g. BAND gives
     * "C47C8D6A0102".
     */
    private static final String BAND = "C4:7C:8D:6A:01:02";
    private static final String OTHER_BAND = "C4:7C:8D:6A:01:03";
    private static final String SCALE = "C4:7C:8D:6A:03:04";
    private static final String OTHER_SCALE = "C4:7C:8D:6A:03:05";
    private static final String MONITOR = "C4:7C:8D:6A:05:06";

    private LsBleManager manager;
    /**
     * JUnit builds a new test object for each test, so recorder and commands start empty in every
     * test.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth on and the BLE feature present, so initialize can return true.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        manager = LsBleManager.getInstance();
        assertTrue(manager.initialize(app));
    }

    @After
    public void tearDown() {
        // Stops any search and clears the measured devices, so that state a test leaves on the
        // instance from getInstance doesn't reach the next test.
        manager.stopSearch();
        manager.setMeasureDevice(null);
    }

    @Test
    public void searchFindsAdvertisedBandOnly() {
        final List<LsDeviceInfo> found = new ArrayList<LsDeviceInfo>();
        assertTrue(manager.searchLsDevice(new SearchCallback() {
            @Override
            public void onSearchResults(LsDeviceInfo info) {
                found.add(info);
            }
        }, Arrays.asList(DeviceType.PEDOMETER), BroadcastType.ALL));
        // Adverts are fed through the scan callback the search registered with the shadow adapter.
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();

        // The scale's 0x7802 advert yields nothing, because only PEDOMETER was asked for; the band
        // advertising twice yields one result, so repeats are dropped.
        scan.onLeScan(device(SCALE), -60, advert(0x7802, "LS202"));
        scan.onLeScan(device(BAND), -50, advert(0xA500, "ZIVA-01"));
        scan.onLeScan(device(BAND), -50, advert(0xA500, "ZIVA-01"));
        idle();

        assertEquals(1, found.size());
        LsDeviceInfo band = found.get(0);
        assertEquals("ZIVA-01", band.getDeviceName());
        assertEquals("04", band.getDeviceType());
        assertEquals("A5", band.getProtocolType());
        assertEquals("C47C8D6A0102", band.getBroadcastID());
        // A second search is refused while the first still runs.
        assertFalse("busy while searching", manager.searchLsDevice(new SearchCallback() {
            @Override
            public void onSearchResults(LsDeviceInfo info) {
            }
        }, null, BroadcastType.ALL));
    }

    @Test
    public void pairingAnA3ScaleAnswersItsPasswordAndRandomAndBindsAUser() {
        // 99 means onPairResults has not been called yet.
        final int[] result = {99};
        Device scale = pairScale(SCALE, 0x7802, result, GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID,
                GattUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
        // The first written bytes carry C47C8D6A from the scale's address.
        scale.notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, bytes(0xA0, 0x11, 0x22, 0x33, 0x44));
        // broadcast ID written
        assertEquals("21C47C8D6A", hex(scale));
        // The key traced: 0x11^0x01=0x10, 0x22^0x02=0x20, 0x33^0x03=0x30, 0x44^0x04=0x40, after a
        // leading 0x20 byte.
        scale.notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, bytes(0xA1, 0x01, 0x02, 0x03, 0x04));
        // key: password xor random
        assertEquals("2010203040", hex(scale));
        // This frame alone doesn't finish the pairing; the result stays 99 until the looper
        // advances two seconds, and then the bind write 51 01 for user 1 goes out.
        scale.notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, bytes(0xA2, 0x01, 'A', 'n', 'n'));
        assertEquals(99, result[0]);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // user 1 bound, paired
        assertEquals("5101", hex(scale));
        assertEquals(0, result[0]);
        assertEquals(ManagerStatus.FREE, manager.getLsBleManagerStatus());
        // The manager is FREE again, so receiving can start.
        assertTrue(manager.startDataReceiveService(recorder));
    }

    @Test
    public void a3PasswordOutOfStepOrALostLinkFailsThePairing() {
        final int[] result = {99};
        Device scale = pairScale(SCALE, 0x7802, result, GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID,
                GattUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
        scale.notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, bytes(0xA0, 0x11, 0x22, 0x33, 0x44));
        // The same A0 frame a second time is out of step; the pairing ends with -1 and the manager
        // is freed.
        scale.notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, bytes(0xA0, 0x11, 0x22, 0x33, 0x44));
        assertEquals(-1, result[0]);
        assertEquals(ManagerStatus.FREE, manager.getLsBleManagerStatus());

        result[0] = 99;
        scale = pairScale("C4:7C:8D:6A:03:05", 0x7801, result, GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID,
                GattUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
        // A link dropping during pairing on a second scale, A2 service 0x7801, gives code 1.
        scale.sdk.onConnectionStateChange(scale.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(1, result[0]);
    }

    @Test
    public void pairingAnA6ScaleRegistersTheIdAndBindsWithTheUsersConfirmation() {
        final int[] result = {99};
        Device scale = pairScale(SCALE6, 0xA600, result, A6_CHARACTERISTICS);
        // the scale asks for auth: acked, answered with its code
        scale.notify(GattUuids.DEVICE_A6_INDICATE_DATA_UUID, bytes(0x10, 0x04, 0x10, 0x01, 0xAB, 0xCD));
        // C47C8D6A0708 is SCALE6 without colons, because pairScale registers the broadcast ID as
        // the device ID.
        assertEquals("000101" + "1007100001ABCD0102" + "1009" + "00A3C47C8D6A0708" + "00", hex(scale));
        // Only CMD_DEVICE_ID has been asked so far; pairScale's callback answered it with
        // registeringDeviceID.
        assertEquals(Arrays.asList(OperationCommand.CMD_DEVICE_ID), commands);
        // register taken: the user confirms, the bind notice goes out for user 1
        scale.notify(GattUuids.DEVICE_A6_INDICATE_DATA_UUID, bytes(0x00, 0x01, 0x01));
        // The 00 01 01 notice brings CMD_PAIRED_CONFIRM, which the callback answers with user 1.
        assertEquals(Arrays.asList(OperationCommand.CMD_DEVICE_ID, OperationCommand.CMD_PAIRED_CONFIRM), commands);
        assertEquals("100410040101", hex(scale));
        assertEquals(99, result[0]);
        // Only this second 00 01 01 completes the pairing with 0.
        scale.notify(GattUuids.DEVICE_A6_INDICATE_DATA_UUID, bytes(0x00, 0x01, 0x01));

        assertEquals(0, result[0]);
        assertEquals(ManagerStatus.FREE, manager.getLsBleManagerStatus());
    }

    @Test
    public void a6ScaleRefusingTheRegisterOrDroppingTheLinkFailsThePairing() {
        final int[] result = {99};
        Device scale = pairScale(SCALE6, 0xA600, result, A6_CHARACTERISTICS);
        scale.notify(GattUuids.DEVICE_A6_INDICATE_DATA_UUID, bytes(0x10, 0x04, 0x10, 0x01, 0xAB, 0xCD));
        // 00 01 02 in place of 00 01 01 ends the pairing with 9.
        scale.notify(GattUuids.DEVICE_A6_INDICATE_DATA_UUID, bytes(0x00, 0x01, 0x02));
        assertEquals(9, result[0]);

        // the link drops: connected again twice, then a failed pairing
        result[0] = 99;
        String mac = "C4:7C:8D:6A:07:09";
        scale = pairScale(mac, 0xA600, result, A6_CHARACTERISTICS);
        // Each pass drops the i-th GATT. get(i) works only if the SDK opened a fresh GATT after
        // each earlier drop, and the one-second idle gives it time to do so. The result stays 99
        // until the third drop gives 4, with three GATTs in all.
        for (int i = 0; i < 3; i++) {
            assertEquals(99, result[0]);
            BluetoothGatt gatt = shadowOf(device(mac)).getBluetoothGatts().get(i);
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(4, result[0]);
        assertEquals(3, shadowOf(device(mac)).getBluetoothGatts().size());
    }

    /**
     * Static, so it is set when the class loads, before any test uses it above.
     */
    private static final String SCALE6 = "C4:7C:8D:6A:07:08";
    private static final UUID[] A6_CHARACTERISTICS = {GattUuids.DEVICE_A6_FEATURE_UUID, GattUuids.DEVICE_A6_WRITE_DATA_UUID,
            GattUuids.DEVICE_A6_WRITE_ACK_UUID, GattUuids.DEVICE_A6_INDICATE_DATA_UUID};
    /**
     * The commands pairScale's callback was asked for, in order; the A6 tests check it.
     */
    private final List<OperationCommand> commands = new ArrayList<OperationCommand>();

    /**
     * pairs the scale of the advert as the LS scale screen does (ID = broadcast ID, user 1
     * confirmed) and plays it
     */
    private Device pairScale(String mac, int service, final int[] result, UUID... characteristics) {
        // Builds the device info from the same advert bytes a scan would deliver, for the given
        // address.
        LsDeviceInfo scale = ScanManager.parseAdvertisement(mac, advert(service, "LS202"));
        manager.pairingWithDevice(scale, new PairCallback() {
            @Override
            public void onPairResults(LsDeviceInfo info, int code) {
                result[0] = code;
            }

            @Override
            public void onDeviceOperationCommandUpdate(String broadcastId, OperationCommand command, Object value) {
                commands.add(command);
                // CMD_DEVICE_ID is answered by registering the broadcast ID as the ID; any other
                // command gets a PAIRING_SUCCESS confirm for user 1.
                if (command == OperationCommand.CMD_DEVICE_ID) {
                    manager.registeringDeviceID(broadcastId, broadcastId, DeviceRegisterState.NORMAL_UNREGISTER);
                } else {
                    PairedConfirmInfo confirm = new PairedConfirmInfo(PairedConfirmState.PAIRING_SUCCESS);
                    confirm.setUserNumber(1);
                    manager.inputOperationCommand(broadcastId, command, confirm);
                }
            }
        });
        // The manager must be in DEVICE_PAIR before play looks up the GATT it opened.
        assertEquals(ManagerStatus.DEVICE_PAIR, manager.getLsBleManagerStatus());
        return play(mac, service, characteristics);
    }

    /**
     * Writes are joined without spaces, e.g. writes {0x51} then {0x01} give "5101"; resetting the
     * buffer means the next call sees only newer writes.
     */
    private static String hex(Device d) {
        StringBuilder sb = new StringBuilder();
        for (byte b : d.written.toByteArray()) {
            sb.append(String.format("%02X", b));
        }
        d.written.reset();
        return sb.toString();
    }

    @Test
    public void scaleWeightIsDecodedAndDelivered() {
        // The connection is reported as CONNECTING and then CONNECTED_SUCCESS, each time with the
        // broadcast ID.
        Device scale = connect(SCALE, 0x7802, GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, GattUuids.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID);
        assertEquals(Arrays.asList(DeviceConnectState.CONNECTING, DeviceConnectState.CONNECTED_SUCCESS), recorder.states);
        assertEquals("C47C8D6A0304", recorder.stateIds.get(1));

        // flags time+user+impedance, 72.35 kg, 2026-03-04 07:08:09, user 1, 512.3 ohm
        scale.notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, bytes(0x0E, 0x43, 0x1C, 0xEA, 0x07, 3, 4, 7, 8, 9, 1, 0x03, 0x14));

        // Little-endian fields: 43 1C is 0x1C43 = 7235, read as 72.35; EA 07 is 0x07EA = 2026; 03
        // 14 is 0x1403 = 5123, read as 512.3.
        WeightData_A3 weight = (WeightData_A3) recorder.single();
        assertEquals(72.35, weight.getWeight(), 1e-9);
        assertEquals(512.3, weight.getImpedance(), 1e-9);
        assertEquals("2026-03-04 07:08:09", weight.getDate());
        assertEquals("C47C8D6A0304", weight.getBroadcastId());
    }

    @Test
    public void weightWithBodyCompositionWaitsForTheAppendFrame() {
        Device scale = connect(SCALE, 0x7802, GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, GattUuids.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID);
        // flags impedance+fat+append, 60.00 kg, 480.0 ohm, fat 21.4 %
        scale.notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, bytes(0x38, 0x70, 0x17, 0xC0, 0x12, 0xD6, 0x00));
        // The append flag holds the record back until the second frame.
        assertTrue(recorder.data.isEmpty());

        // fat 21.5 %, water 55.0 %, muscle 40.2 %, bone 2.8 kg, bmr 1450
        scale.notify(GattUuids.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID, bytes(0x00, 0xD7, 0x00, 0x26, 0x02, 0x92, 0x01, 0x1C, 0x00, 0xAA, 0x05));
        // 70 17 is 6000, read as 60.00. D7 00 is 215, read as 21.5, which replaces the 21.4 of the
        // first frame. 26 02 is 550, read as 55.0. AA 05 is 0x05AA = 1450.
        WeightData_A3 weight = (WeightData_A3) recorder.single();
        assertEquals(60.0, weight.getWeight(), 1e-9);
        assertEquals(21.5, weight.getBodyFatRatio(), 1e-9);
        assertEquals(55.0, weight.getBodyWaterRatio(), 1e-9);
        assertEquals(1450, weight.getBasalMetabolism(), 1e-9);
    }

    @Test
    public void bodyFatInAnA2WeightFrameIsDelivered() {
        // flags fat, 60.00 kg, fat 21.4 %
        byte[] frame = bytes(0x20, 0x70, 0x17, 0xD6, 0x00);
        Device a2 = connect(SCALE, 0x7801, GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID);
        a2.notify(GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID, frame);
        // D6 00 is 214, read as 21.4.
        assertEquals(21.4, ((WeightData_A2) recorder.single()).getBodyFatRatio(), 1e-9);

        // a fat scale sending the same frame on the A2 characteristic
        manager.setMeasureDevice(null);
        // Cleared so single sees only the second scale's record.
        recorder.data.clear();
        // A different address advertising the A3 service 0x7802 but using the A2 characteristic;
        // the record comes back as WeightData_A3, following the advertised service.
        Device a3 = connect(OTHER_SCALE, 0x7802, GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID);
        a3.notify(GattUuids.WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID, frame);
        assertEquals(21.4, ((WeightData_A3) recorder.single()).getBodyFatRatio(), 1e-9);
    }

    @Test
    public void bloodPressureMonitorIsReadThenItsMeasurementDelivered() {
        // Service 0x1810 makes play add a battery service as well.
        Device monitor = connect(MONITOR, 0x1810, GattUuids.BLOOD_PRESSURE_MEASUREMENT_UUID);
        assertEquals(DeviceConnectState.CONNECTED_SUCCESS, recorder.states.get(recorder.states.size() - 1));
        // mmHg with pulse: 120 / 80 / 93 mmHg (SFLOAT, exponent 0), pulse 72
        monitor.notify(GattUuids.BLOOD_PRESSURE_MEASUREMENT_UUID, bytes(0x04, 120, 0, 80, 0, 93, 0, 72, 0));

        // Flag 0x04 sets the pulse-present bit of the standard Blood Pressure Measurement, and the
        // clear bit 0 means mmHg; each value is a little-endian SFLOAT, e.g. 120, 0 gives 120.
        BloodPressureData pressure = (BloodPressureData) recorder.single();
        assertEquals(120f, pressure.getSystolic(), 0f);
        assertEquals(80f, pressure.getDiastolic(), 0f);
        assertEquals(72f, pressure.getPulseRate(), 0f);
        assertEquals("mmHg", pressure.getDeviceSelectedUnit());
        // 87 is the battery level play stored.
        assertEquals("battery read while connecting", 87, pressure.getBattery());
    }

    @Test
    public void bandStepsAreDeliveredAndABadChecksumIsRefused() {
        Device band = connectBand();
        // one record: 8000 steps, 320.5 kcal, 5600 m, utc 1773042240
        byte[] steps = bytes(0xC9, 1, 0x40, 0x1F, 0, 0, 0x85, 0x0C, 0, 0, 0xE0, 0x15, 0x40, 0x7A, 0xAE, 0x69);
        // Payload traced little-endian: 40 1F = 8000; 85 0C = 3205, read as 320.5; E0 15 = 5600;
        // 40 7A AE 69 = 0x69AE7A40 = 1773042240.
        byte[] frames = new PedometerPacketCodec(BAND, null).encodeFrame("1000", steps, null);
        byte[] bad = frames.clone();
        // Flips the lowest bit of the last byte, so the checksum no longer matches and nothing is
        // delivered.
        bad[bad.length - 1] ^= 0x01;

        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID, bad);
        assertTrue(recorder.data.isEmpty());

        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID, frames);
        List<?> records = (List<?>) recorder.single();
        // The profile matches the 0xC9 first byte of the payload.
        assertEquals(PacketProfile.PEDOMETER_DATA_C9, recorder.profiles.get(0));
        PedometerData record = (PedometerData) records.get(0);
        assertEquals(8000, record.getWalkSteps());
        assertEquals(320.5, record.getCalories(), 1e-9);
        assertEquals(5600, record.getDistance(), 1e-9);
        assertEquals(1773042240L, record.getUtc());
    }

    @Test
    public void bandStepsAfterAnotherSendersUnfinishedMessageAreDeliveredAlone() {
        Device band = connectBand();
        // sender 0010 starts a three-packet message and sends only its first two packets
        byte[] unfinished = new PedometerPacketCodec(BAND, null).encodeFrame("0010", new byte[36], null);
        // A 36-byte payload encodes to at least three packets; keeping 40 bytes sends only the
        // first two 20-byte packets.
        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID, Arrays.copyOf(unfinished, 40));

        // then the band's own two-packet steps message: 8000 steps
        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID,
                bandFrames(0xC9, 1, 0x40, 0x1F, 0, 0, 0x85, 0x0C, 0, 0, 0xE0, 0x15, 0x40, 0x7A, 0xAE, 0x69));
        // Only the band's record arrives; the unfinished message isn't joined to it.
        List<?> records = (List<?>) recorder.single();
        assertEquals(8000, ((PedometerData) records.get(0)).getWalkSteps());
    }

    @Test
    public void bandSleepAndHeartRateHistoryIsDeliveredAndItsSyncEndsTwoSecondsAfterTheLastPacket() {
        Device band = connectBand();
        // sleep from utc 1773000000, a value every 300 s, none left: 6 values
        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID,
                bandFrames(0x52, 0x69, 0xAD, 0xD5, 0x40, 0x01, 0x2C, 0, 1, 2, 3, 3, 2, 1));
        // The first history packet opens the sync with progress 0.
        assertEquals(Arrays.asList(BAND + " START 0"), recorder.history);
        // 1500 ms is short of the two-second wait.
        idleFor(1500);
        // heart rate from the same utc, every 60 s: 70 72 75 80 78
        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID,
                bandFrames(0x53, 0x69, 0xAD, 0xD5, 0x40, 0, 0x3C, 0, 70, 72, 75, 80, 78));
        idleFor(1500);
        assertEquals("each packet restarts the wait", 1, recorder.history.size());
        // 2000 ms have now passed since the last packet, so the sync ends with progress 100.
        idleFor(500);

        assertEquals(Arrays.asList(BAND + " START 0", BAND + " END 100"), recorder.history);
        assertEquals(Arrays.asList(PacketProfile.SLEEP_DATA, PacketProfile.HEART_RATE_DATA), recorder.profiles);
        PedometerSleepData sleep = (PedometerSleepData) recorder.data.get(0);
        // Here fields are big-endian: 69 AD D5 40 = 1773000000, 01 2C = 300, and 00 3C = 60 in the
        // heart-rate packet.
        assertEquals(1773000000L, sleep.getUtc());
        assertEquals(300, sleep.getDeltaUtc());
        assertEquals(Arrays.asList(1, 2, 3, 3, 2, 1), sleep.getSleeps());
        assertEquals(Arrays.asList(70, 72, 75, 80, 78), ((PedometerHeartRateData) recorder.data.get(1)).getHeartRates());
    }

    @Test
    public void fewHeartRatesOpenNoSyncAndABandLostMidSyncEndsNone() {
        // another band: a sync once ended stays ended for its band until the band announces a new one
        Device band = connect(OTHER_BAND, 0xA500, BAND_CHARACTERISTICS);
        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID,
                bandFrames(0x53, 0x69, 0xAD, 0xD5, 0x40, 0, 0x3C, 0, 70, 72, 75, 80));
        idleFor(3000);
        // Four values are still delivered as data, but no sync opens.
        assertEquals(1, recorder.data.size());
        assertTrue("four values are no history", recorder.history.isEmpty());

        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID,
                bandFrames(0x53, 0x69, 0xAD, 0xD5, 0x40, 0, 0x3C, 0, 70, 72, 75, 80, 78));
        // Dropping the link right after the five-value packet leaves START without END, even after
        // three seconds.
        band.sdk.onConnectionStateChange(band.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idleFor(3000);
        assertEquals(Arrays.asList(OTHER_BAND + " START 0"), recorder.history);
    }

    @Test
    public void bandPairingAnswersLoginAndRandomNumberThenConfirms() {
        LsDeviceInfo info = ScanManager.parseAdvertisement(BAND, advert(0xA500, "ZIVA-01"));
        // Holds each command followed by its value; the callback echoes every value straight back.
        final List<Object> commands = new ArrayList<Object>();
        // -1 means no result has come yet.
        final int[] result = {-1};
        manager.pairingWithDevice(info, new PairCallback() {
            @Override
            public void onDeviceOperationCommandUpdate(String broadcastId, OperationCommand command, Object value) {
                commands.add(command);
                commands.add(value);
                manager.inputOperationCommand(broadcastId, command, value);
            }

            @Override
            public void onPairResults(LsDeviceInfo device, int code) {
                result[0] = code;
            }
        });
        Device band = play(BAND, 0xA500, BAND_CHARACTERISTICS);

        byte[] badLogin = bandFrames(0xA0, 0x01);
        badLogin[badLogin.length - 1] ^= 0x01;
        band.notifyFrames(GattUuids.PEDOMETER_A5_INDICATE_CHARACTERISTIC_UUID, badLogin);
        // Nothing was written, so decodeWritten returns null.
        assertNull("a login with a bad checksum is not answered", decodeWritten(band));

        band.notifyFrames(GattUuids.PEDOMETER_A5_INDICATE_CHARACTERISTIC_UUID, bandFrames(0xA0, 0x01));
        // auth: command 0x1000, pairing, broadcast ID, scene 00, 02
        assertEquals("100001C47C8D6A01020002", decodeWritten(band));

        // 00 00 04 D2 is 1234 big-endian; it comes back to the band as ASCII 31 32 33 34.
        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID, bandFrames(0xA1, 0x00, 0x00, 0x04, 0xD2));
        assertEquals(Arrays.<Object>asList(OperationCommand.CMD_RANDOM_NUMBER, 1234L), commands);
        // the random number sent back: command, pairing, "1234"
        assertEquals("A10031323334", decodeWritten(band));
        // The pairing finishes only on the A2 01 packet, with 0, and frees the manager.
        assertEquals(-1, result[0]);

        band.notifyFrames(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID, bandFrames(0xA2, 0x01));
        assertEquals(0, result[0]);
        assertEquals(ManagerStatus.FREE, manager.getLsBleManagerStatus());
    }

    @Test
    public void alarmClockPushWritesTheFramesTheBandDecodes() {
        Device band = connectBand();
        PedometerAlarmClock clock = new PedometerAlarmClock();
        clock.setEnableSwitch(true);
        clock.setTime("07:30");
        clock.setRepeatDay(Arrays.asList(WeekDay.MONDAY, WeekDay.FRIDAY));
        clock.setVibrationMode(VibrationMode.INTERMITTENT_VIBRATION1);
        clock.setVibrationDuration(90);
        clock.setVibrationIntensity1(5);
        clock.setVibrationIntensity2(6);
        SettingResult result = new SettingResult();

        manager.updatePedometerAlarmClock(BAND, true, Arrays.asList(clock), result);
        // Runs the posted write before decoding.
        idle();

        // command, 1, on, one alarm: slot 0, on, 07:30, Mon+Fri, intermittent 1, 60 s at most, 5, 6
        assertEquals("69010101000107" + "1E" + "11" + "01" + "3C" + "05" + "06", decodeWritten(band));
        assertEquals(BAND, result.success);
    }

    @Test
    public void weatherWithoutForecastDaysIsRefused() {
        SettingResult result = new SettingResult();
        manager.updatePedometerWeather(BAND, new PedometerWeather(), result);
        // Refused at once, without running the looper.
        assertEquals(Integer.valueOf(1), result.failure);
    }

    @Test
    public void disconnectIsReportedAndLaterPushesFail() {
        Device band = connectBand();
        band.sdk.onConnectionStateChange(band.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();

        assertEquals(DeviceConnectState.DISCONNECTED, recorder.states.get(recorder.states.size() - 1));
        assertEquals("C47C8D6A0102", recorder.stateIds.get(recorder.stateIds.size() - 1));
        // The manager itself reports the band as disconnected, not only the recorder.
        assertEquals(DeviceConnectState.DISCONNECTED, manager.checkDeviceConnectState(BAND));
        SettingResult result = new SettingResult();
        // A push to a dropped band fails with 1 and never calls onSuccess.
        manager.updatePedometerAlarmClock(BAND, false, null, result);
        assertEquals(Integer.valueOf(1), result.failure);
        assertNull(result.success);
    }

    @Test
    public void pushBeforeInitialiseAndSearchWithBluetoothOffAreRefused() {
        SettingResult result = new SettingResult();
        // A manager that was never initialized refuses with -2.
        new LsBleManager().updatePedometerAlarmClock(BAND, false, null, result);
        assertEquals(Integer.valueOf(-2), result.failure);

        // With the adapter off, the search is refused and the status stays FREE.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(manager.searchLsDevice(new SearchCallback() {
            @Override
            public void onSearchResults(LsDeviceInfo info) {
            }
        }, null, BroadcastType.ALL));
        assertEquals(ManagerStatus.FREE, manager.getLsBleManagerStatus());
    }

    // ---- the devices

    private static final UUID[] BAND_CHARACTERISTICS = {GattUuids.PEDOMETER_A5_INDICATE_CHARACTERISTIC_UUID,
            GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID};

    private Device connectBand() {
        return connect(BAND, 0xA500, BAND_CHARACTERISTICS);
    }

    /**
     * the band's A5 frames carrying one packet
     */
    private static byte[] bandFrames(int... payload) {
        // Always encoded for BAND with sender "1000".
        return new PedometerPacketCodec(BAND, null).encodeFrame("1000", bytes(payload), null);
    }

    /**
     * what the phone wrote since the last call, as the band decodes it
     */
    private static String decodeWritten(Device band) {
        // Holds the last packet the band side decoded. It is null when nothing was written or no
        // packet completed, and "bad crc" when the checksum fails.
        final String[] data = new String[1];
        PedometerPacketCodec bandSide = new PedometerPacketCodec(BAND, new WriteCallback() {
            @Override
            public void onDataReceived(String mac, ProtocolStateTracker packet) {
                data[0] = packet.isCrcValid() ? packet.getData() : "bad crc";
            }
        });
        byte[] written = band.written.toByteArray();
        band.written.reset();
        // Fed in 20-byte pieces, the same size notifyFrames uses in the other direction.
        for (int i = 0; i < written.length; i += 20) {
            bandSide.onPacketReceived(null, Arrays.copyOfRange(written, i, Math.min(written.length, i + 20)), null);
        }
        return data[0];
    }

    /**
     * binds the device found in an advert and plays its connection: connected, services, each
     * descriptor write answered
     */
    private Device connect(String mac, int service, UUID... characteristics) {
        LsDeviceInfo info = ScanManager.parseAdvertisement(mac, advert(service, "dev"));
        // Both must succeed before play, which needs the GATT the SDK opens after this.
        assertTrue(manager.addMeasureDevice(info));
        assertTrue(manager.startDataReceiveService(recorder));
        return play(mac, service, characteristics);
    }

    /**
     * plays the device the SDK is connecting to
     */
    private Device play(String mac, int service, UUID... characteristics) {
        final Device d = new Device();
        // The first GATT the SDK opened for this address; later reconnects add more.
        d.gatt = shadowOf(device(mac)).getBluetoothGatts().get(0);
        // The SDK's callback is captured here, before it is replaced below.
        d.sdk = shadowOf(d.gatt).getGattCallback();
        BluetoothGattService s = new BluetoothGattService(GattUuids.fromShort(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : characteristics) {
            boolean write = uuid.equals(GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID) || uuid.equals(GattUuids.DEVICE_A6_WRITE_DATA_UUID)
                    || uuid.equals(GattUuids.DEVICE_A6_WRITE_ACK_UUID) || uuid.equals(GattUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
            boolean read = uuid.equals(GattUuids.DEVICE_A6_FEATURE_UUID);
            // Write UUIDs get write, the feature UUID read, the A6 data UUID indicate, and the
            // rest notify.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    write ? BluetoothGattCharacteristic.PROPERTY_WRITE : read ? BluetoothGattCharacteristic.PROPERTY_READ
                            : uuid.equals(GattUuids.DEVICE_A6_INDICATE_DATA_UUID) ? BluetoothGattCharacteristic.PROPERTY_INDICATE
                            : BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    write ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ);
            // The feature characteristic holds 3.
            if (read) {
                // the scale can bind and unbind
                c.setValue(new byte[]{3});
            } else if (!write) {
                // Only notify and indicate characteristics get the descriptor the SDK writes to
                // enable them.
                c.addDescriptor(new BluetoothGattDescriptor(GattUuids.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            s.addCharacteristic(c);
        }
        d.service = s;
        // The shadow reports this service when the SDK calls discoverServices.
        shadowOf(d.gatt).addDiscoverableService(s);
        // The blood-pressure service also gets a battery service with level 87, which the SDK
        // reads while connecting.
        if (service == 0x1810) {
            BluetoothGattService battery = new BluetoothGattService(BatteryUuids.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BatteryUuids.BATTERY_LEVEL,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            level.setValue(new byte[]{87});
            battery.addCharacteristic(level);
            shadowOf(d.gatt).addDiscoverableService(battery);
        }
        // the shadow answers discovery, descriptor writes and writes itself; the band sees each write
        shadowOf(d.gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                d.sdk.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                d.sdk.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                d.sdk.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // Recorded before forwarding, so a write the SDK makes in reply lands after this
                // one in the buffer.
                d.written.write(c.getValue(), 0, c.getValue().length);
                d.sdk.onCharacteristicWrite(gatt, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                d.sdk.onCharacteristicRead(gatt, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                d.sdk.onCharacteristicChanged(gatt, c);
            }
        });
        // Connected goes straight to the SDK; idle then runs what the SDK and shadow post,
        // including discovery and the descriptor writes.
        d.sdk.onConnectionStateChange(d.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return d;
    }

    private class Device {
        BluetoothGatt gatt;
        BluetoothGattCallback sdk;
        BluetoothGattService service;
        final ByteArrayOutputStream written = new ByteArrayOutputStream();

        /**
         * Bypasses the shadow and calls the SDK's callback directly, then idles so the posted
         * deliveries run before the test checks them.
         */
        void notify(UUID uuid, byte[] value) {
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            c.setValue(value);
            sdk.onCharacteristicChanged(gatt, c);
            idle();
        }

        void notifyFrames(UUID uuid, byte[] frames) {
            // e.g. 45 bytes go out as 20, 20 and 5.
            for (int i = 0; i < frames.length; i += 20) {
                notify(uuid, Arrays.copyOfRange(frames, i, Math.min(frames.length, i + 20)));
            }
        }

    }

    /**
     * Catches every callback the tests check; data mixes weights, pressures and band records in
     * arrival order.
     */
    private static class Recorder extends ReceiveDataCallback {
        final List<DeviceConnectState> states = new ArrayList<DeviceConnectState>();
        final List<String> stateIds = new ArrayList<String>();
        final List<Object> data = new ArrayList<Object>();
        final List<PacketProfile> profiles = new ArrayList<PacketProfile>();
        final List<String> history = new ArrayList<String>();

        @Override
        public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
            states.add(state);
            stateIds.add(broadcastId);
        }

        @Override
        public void onReceiveWeightData_A3(WeightData_A3 weight) {
            data.add(weight);
        }

        @Override
        public void onReceiveWeightDta_A2(WeightData_A2 weight) {
            data.add(weight);
        }

        @Override
        public void onReceiveMeasureData(Object value, String broadcastId) {
            data.add(value);
        }

        @Override
        public void onReceivePedometerMeasureData(Object value, PacketProfile profile, String mac) {
            data.add(value);
            profiles.add(profile);
        }

        @Override
        public void onHistoryDataNotify(String mac, DataSyncingState state, int progress) {
            // e.g. "C4:7C:8D:6A:01:02 START 0".
            history.add(mac + " " + state + " " + progress);
        }

        /**
         * Fails unless exactly one non-null datum arrived.
         */
        Object single() {
            assertEquals(1, data.size());
            assertNotNull(data.get(0));
            return data.get(0);
        }
    }

    private static class SettingResult extends OnSettingListener {
        /**
         * Both stay null until the matching callback fires.
         */
        String success;
        Integer failure;

        @Override
        public void onSuccess(String mac) {
            success = mac;
        }

        @Override
        public void onFailure(int code) {
            failure = code;
        }
    }

    private static BluetoothDevice device(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /**
     * flags, complete list of one 16-bit service, complete local name
     */
    private static byte[] advert(int service, String name) {
        byte[] n = name.getBytes();
        byte[] record = new byte[3 + 4 + 2 + n.length];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = 3;
        record[i++] = 0x03;
        // The 16-bit service goes low byte first.
        record[i++] = (byte) service;
        record[i++] = (byte) (service >> 8);
        // The name length plus one for the type byte.
        record[i++] = (byte) (n.length + 1);
        record[i++] = 0x09;
        System.arraycopy(n, 0, record, i, n.length);
        return record;
    }

    /**
     * Each int is cut to its low 8 bits, e.g. 0xEA becomes -22.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * Advances the looper clock, running delayed posts that fall due within the span, such as the
     * two-second sync wait.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs only the work that is due now, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
