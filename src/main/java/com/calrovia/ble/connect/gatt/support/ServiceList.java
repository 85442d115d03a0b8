package com.calrovia.ble.connect.gatt.support;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The services a device offered on discovery, and its characteristics by property.
 */
public class ServiceList {
    private final List<BluetoothGattService> services;

    public ServiceList(List<BluetoothGattService> services) {
        // A null list from discovery becomes an empty one, so every lookup below runs without a
        // null check.
        this.services = services == null ? new ArrayList<BluetoothGattService>() : services;
    }

    public boolean isEmpty() {
        return services.isEmpty();
    }

    public UUID getFirstServiceUuid() {
        // Returns null when there are no services, else the UUID of the one listed first.
        return services.isEmpty() ? null : services.get(0).getUuid();
    }

    public List<BluetoothGattService> getServices() {
        // Returns the held list itself, so changing it changes what every lookup sees.
        return services;
    }

    private List<BluetoothGattCharacteristic> withProperty(int property) {
        List<BluetoothGattCharacteristic> list = new ArrayList<BluetoothGattCharacteristic>();
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                // A characteristic counts if it has any one of the bits asked for. One that both
                // notifies and indicates is still listed once.
                if ((c.getProperties() & property) != 0) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    /**
     * characteristics that notify or indicate
     */
    public List<BluetoothGattCharacteristic> getNotifyCharacteristics() {
        return withProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    }

    public List<BluetoothGattCharacteristic> getWriteCharacteristics() {
        return withProperty(BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        for (BluetoothGattService service : services) {
            // The first service holding the UUID wins. If two services hold it, the earlier one's
            // characteristic is returned.
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    public List<BluetoothGattCharacteristic> getReadCharacteristics() {
        return withProperty(BluetoothGattCharacteristic.PROPERTY_READ);
    }

    public List<UUID> getIndicateUuids() {
        List<UUID> uuids = new ArrayList<UUID>();
        // Takes indicate only, so notify-only characteristics are left out here, unlike in
        // getNotifyCharacteristics.
        for (BluetoothGattCharacteristic c : withProperty(BluetoothGattCharacteristic.PROPERTY_INDICATE)) {
            uuids.add(c.getUuid());
        }
        return uuids;
    }
}
