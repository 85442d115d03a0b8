package com.calrovia.ble.connect.registry;

import java.util.HashSet;
import java.util.Set;

/**
 * Devices that connected but offered no services; a later connect to them starts clean.
 */
public class ConnectionRegistry {
    private static ConnectionRegistry instance;
    private final Set<String> devices = new HashSet<String>();

    /**
     * Created on first use. Being synchronized keeps two threads from making two instances.
     */
    public static synchronized ConnectionRegistry getInstance() {
        if (instance == null) {
            instance = new ConnectionRegistry();
        }
        return instance;
    }

    public synchronized void register(String deviceKey) {
        // A null key is ignored, so isRegistered(null) is always false.
        if (deviceKey != null) {
            devices.add(deviceKey);
        }
    }

    public synchronized boolean isRegistered(String deviceKey) {
        return devices.contains(deviceKey);
    }
}
