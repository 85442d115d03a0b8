package com.calrovia.ble.core.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.GattUuids;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Low-energy search. A device is known by the service it advertises (16-bit service UUID list,
 * AD types 0x02/0x03): A5 wristband, A3 fat scale, A2 weight scale, blood pressure. Its
 * broadcast ID is its address without colons. Each device is reported once per search, on the
 * main thread.
 */
public class ScanManager {
    private static ScanManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> found = new HashSet<String>();
    private List<DeviceType> types;
    private SearchCallback callback;
    /**
     * Scan results are posted to the main thread, so onAdvertisement and the SearchCallback always
     * run there.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAdvertisement(device, scanRecord);
                }
            });
        }
    };

    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    /**
     * Clearing found means devices seen in an earlier search are reported again. A null or empty
     * types list accepts every kind. Returns false without an adapter or callback, or when the
     * adapter refuses to scan.
     */
    public boolean startScan(List<DeviceType> types, SearchCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || callback == null) {
            return false;
        }
        this.types = types;
        this.callback = callback;
        found.clear();
        return adapter.startLeScan(scanCallback);
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && callback != null) {
            adapter.stopLeScan(scanCallback);
        }
        // With callback null, results still queued from this search are dropped in
        // onAdvertisement.
        callback = null;
    }

    /**
     * stops the search if it is on, so that the device can be connected
     */
    public void cancelScan(String macAddress) {
        stopScan();
    }

    private void onAdvertisement(BluetoothDevice device, byte[] scanRecord) {
        // Read once, so a stopScan while this runs cannot null it between the check and the
        // report.
        SearchCallback cb = callback;
        // An address is added to found only after it matched. An early advertisement without a
        // known service therefore doesn't hide later ones from the same device.
        if (cb == null || device == null || found.contains(device.getAddress())) {
            return;
        }
        LsDeviceInfo info = parseAdvertisement(device.getAddress(), scanRecord);
        if (info == null || (types != null && !types.isEmpty() && !matches(info.getDeviceType()))) {
            return;
        }
        // The advertised name wins, and the system's name for the device fills in only when the
        // advertisement has none.
        if (info.getDeviceName() == null) {
            info.setDeviceName(device.getName());
        }
        found.add(device.getAddress());
        cb.onSearchResults(info);
    }

    private boolean matches(String deviceType) {
        for (DeviceType type : types) {
            if (type.getValue().equals(deviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * the device an advertisement describes; null when it is none of the SDK's
     */
    public static LsDeviceInfo parseAdvertisement(String macAddress, byte[] scanRecord) {
        String name = null;
        List<UUID> services = new ArrayList<UUID>();
        int i = 0;
        // Each AD structure is one length byte that counts the type byte and the data, then the
        // type, then the data. Example: 03 03 34 12 gives length 3, type 0x03 and the UUID 0x1234,
        // low byte first.
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            // A zero length ends the record. A structure that would run past the end stops
            // parsing, and what was read so far is kept.
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                // Data runs from i+2 to i+length. j+1 < i+1+length keeps both bytes of a pair
                // inside it, so an odd trailing byte is skipped.
                for (int j = i + 2; j + 1 < i + 1 + length; j += 2) {
                    services.add(GattUuids.fromShort((scanRecord[j] & 0xFF) | ((scanRecord[j + 1] & 0xFF) << 8)));
                }
            } else if (type == 0x08 || type == 0x09) {
                // Covers the short (0x08) and complete (0x09) local name. length - 1 leaves out
                // the type byte, and a later name overrides an earlier one.
                name = new String(scanRecord, i + 2, length - 1, Charset.forName("UTF-8"));
            }
            i += length + 1;
        }
        String deviceType = null;
        ProtocolType protocol = null;
        // When several known services are listed, this order decides: A5, then A6, A3, A2, then
        // blood pressure.
        if (services.contains(GattUuids.DEVICE_SERVICE_UUID_A5)) {
            deviceType = DeviceType.PEDOMETER.getValue();
            protocol = ProtocolType.A5;
        } else if (services.contains(GattUuids.DEVICE_SERVICE_UUID_A6)) {
            deviceType = DeviceType.FAT_SCALE.getValue();
            protocol = ProtocolType.A6;
        } else if (services.contains(GattUuids.DEVICE_SERVICE_UUID_A3)) {
            deviceType = DeviceType.FAT_SCALE.getValue();
            protocol = ProtocolType.A3;
        } else if (services.contains(GattUuids.DEVICE_SERVICE_UUID_A2)) {
            deviceType = DeviceType.WEIGHT_SCALE.getValue();
            protocol = ProtocolType.A2;
        } else if (services.contains(GattUuids.BLOOD_PRESSURE_SERVICE_UUID)) {
            deviceType = DeviceType.SPHYGMOMANOMETER.getValue();
            protocol = ProtocolType.STANDARD;
        }
        if (deviceType == null) {
            return null;
        }
        LsDeviceInfo info = new LsDeviceInfo();
        info.setDeviceName(name);
        info.setMacAddress(macAddress);
        // Example: 12:34:56:ab:cd:ef gives 123456ABCDEF. Locale.ENGLISH keeps the upper-casing the
        // same in every locale.
        info.setBroadcastID(macAddress.replace(":", "").toUpperCase(Locale.ENGLISH));
        info.setDeviceType(deviceType);
        info.setProtocolType(protocol.toString());
        return info;
    }
}
