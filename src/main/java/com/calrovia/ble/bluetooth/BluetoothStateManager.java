package com.calrovia.ble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calrovia.ble.call.DeviceAddressUtils;

/**
 * The phone's Bluetooth: whether it has low energy, whether it is on, its devices.
 */
public class BluetoothStateManager {
    private static BluetoothStateManager instance;
    private Context context;

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized BluetoothStateManager getInstance() {
        if (instance == null) {
            instance = new BluetoothStateManager();
        }
        return instance;
    }

    /**
     * Must run before isLowEnergySupported, which returns false while no context is set.
     */
    public void init(Context context) {
        this.context = context;
    }

    public boolean isLowEnergySupported() {
        return context != null && BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothDevice getBluetoothDevice(String macAddress) {
        String address = DeviceAddressUtils.normalize(macAddress);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null normalized address yields null instead of reaching getRemoteDevice, which throws
        // on an invalid address.
        return address == null || adapter == null ? null : adapter.getRemoteDevice(address);
    }

    /**
     * forgets the phone's bond with the device (hidden removeBond); false when it can't
     */
    public boolean removeBondedDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        try {
            // Reflection, since removeBond is not public API. Any failure returns false, including
            // a missing method or a null result that fails unboxing.
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            return false;
        }
    }
}
