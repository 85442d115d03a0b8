package host;

import static org.robolectric.Shadows.shadowOf;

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

import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.parser.PedometerPacketCodec;
import com.calrovia.ble.parser.WriteCallback;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The host's part for an LS device: Bluetooth on, its advert to the app's LE scan, its GATT server; what the app wrote, decoded as the band reads it. */
public final class LsBand {
    public final String mac;
    private final int service;
    private final UUID[] characteristics;
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdk;
    private BluetoothGattService gattService;
    /** the packets the app wrote (A5 payload hex), in order */
    public final List<String> packets = new ArrayList<String>();
    private final PedometerPacketCodec bandSide;
    /** the band drops the link instead of taking a write */
    public boolean dropOnWrite;

    /**
     * bandSide decodes written bytes as the band would. Each complete packet lands in packets, in
     * arrival order.
     */
    private LsBand(String mac, int service, UUID... characteristics) {
        this.mac = mac;
        this.service = service;
        this.characteristics = characteristics;
        bandSide = new PedometerPacketCodec(mac, new WriteCallback() {
            @Override
            public void onDataReceived(String m, ProtocolStateTracker packet) {
                packets.add(packet.getData());
            }
        });
    }

    /** an LS "ZIVA" wristband (A5) */
    public static LsBand wristband(String mac) {
        // 0xA500 is also the value checked in onCharacteristicWrite. Only this device's writes are
        // decoded into packets.
        return new LsBand(mac, 0xA500, GattUuids.PEDOMETER_A5_INDICATE_CHARACTERISTIC_UUID,
                GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID, GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID);
    }

    /** an LS scale (A3) */
    public static LsBand scale(String mac) {
        // The scale's writes are acknowledged but never decoded, so packets stays empty for it.
        return new LsBand(mac, 0x7802, GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, GattUuids.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID,
                GattUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
    }

    /** the A3 scale's side of pairing: its password, its random number, its one user */
    public void pair() {
        notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, new byte[]{(byte) 0xA0, 1, 2, 3, 4});
        notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, new byte[]{(byte) 0xA1, 5, 6, 7, 8});
        notify(GattUuids.WEIGHT_SCALE_MEASUREMENT_UUID, new byte[]{(byte) 0xA2, 1, 'U'});
        // Two seconds of looper time let the app answer the three pairing notifications.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** sends the advert (flags, one 16-bit service, name) to the running LE scan */
    public void advertise(String name) {
        byte[] n = name.getBytes();
        // Nine header bytes plus the name. For example, "ZIVA" gives 13 bytes: flags (2,01,06),
        // the 16-bit service list (3,03, then the service low byte first, so 0xA500 becomes 00
        // A5), and the name (5,09,'Z','I','V','A').
        byte[] r = new byte[9 + n.length];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) service, (byte) (service >> 8), (byte) (n.length + 1), 0x09};
        System.arraycopy(head, 0, r, 0, head.length);
        System.arraycopy(n, 0, r, head.length, n.length);
        // The app's LE scan must already be running, or there is no callback to hand the advert
        // to.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device(), -50, r);
        idle();
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** answers the app's latest connection: connected, services found, each notification turned on, each write taken */
    public void accept() {
        // The latest connection is taken, because the app may have called connectGatt more than
        // once for this device.
        List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        // sdk keeps the app's own callback before the wrapper below replaces it. Every event still
        // reaches the app through it.
        sdk = shadowOf(gatt).getGattCallback();
        gattService = new BluetoothGattService(GattUuids.fromShort(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : characteristics) {
            // The write characteristics take writes. All others notify and carry a client
            // configuration descriptor, so the app can switch notifications on.
            boolean write = uuid.equals(GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID)
                    || uuid.equals(GattUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    write ? BluetoothGattCharacteristic.PROPERTY_WRITE : BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    write ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ);
            if (!write) {
                c.addDescriptor(new BluetoothGattDescriptor(GattUuids.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            gattService.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(gattService);
        // The wrapper intercepts writes and forwards every other event unchanged to the app's
        // callback.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                sdk.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                sdk.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // With dropOnWrite set, the write is neither decoded nor acknowledged. The app
                // only hears of a disconnect.
                if (dropOnWrite) {
                    sdk.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                    return;
                }
                byte[] v = c.getValue();
                // A5 writes are fed to the band's decoder in 20-byte pieces, as the link carries
                // them. For example, 45 bytes go in as 0–20, 20–40 and 40–45.
                for (int i = 0; service == 0xA500 && i < v.length; i += 20) {
                    bandSide.onPacketReceived(null, Arrays.copyOfRange(v, i, Math.min(v.length, i + 20)), null);
                }
                // The acknowledgement comes after decoding, so packets already holds this write
                // when the app goes on.
                sdk.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                sdk.onCharacteristicChanged(g, c);
            }
        });
        // Reported straight to the app's callback. Service discovery and notification setup then
        // pass through the wrapper.
        sdk.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    /** the band sends one A5 packet (frames of 20 bytes) */
    public void sendPacket(byte[] payload) {
        // The band's own codec frames the payload, and each 20-byte slice goes out as one
        // notification.
        byte[] frames = new PedometerPacketCodec(mac, null).encodeFrame("1000", payload, null);
        for (int i = 0; i < frames.length; i += 20) {
            notify(GattUuids.PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID, Arrays.copyOfRange(frames, i, Math.min(frames.length, i + 20)));
        }
    }

    /** the device notifies a value on a characteristic */
    public void notify(UUID uuid, byte[] value) {
        // accept() must have run first, or gattService and sdk are null. A UUID this device does
        // not have gives a null characteristic and throws.
        BluetoothGattCharacteristic c = gattService.getCharacteristic(uuid);
        c.setValue(value);
        sdk.onCharacteristicChanged(gatt, c);
        idle();
    }

    /** the app's latest connection attempt fails */
    public void refuse() {
        List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        // The failure goes to the app's own callback, since no wrapper is installed for a refused
        // connection.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    /** the link drops */
    public void drop() {
        // This only works after accept(), which sets gatt and sdk.
        sdk.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    private static void idle() {
        // Runs the tasks due now without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
