/*
 * Connects to one GATT device, switches on its notifying characteristics and passes each
 * notification on as text, in a fixed order of callbacks. connect starts the link; a
 * STATE_CONNECTED change starts service discovery, and onServicesDiscovered queues the Client
 * Characteristic Configuration descriptor of each notifying characteristic. These descriptors are
 * then written one per round trip: each onDescriptorWrite sends the next queued write until the
 * queue is empty. Connection changes and notification data come in on the Bluetooth callback
 * thread and are posted to the main thread before listeners see them, so listeners are only called
 * on the main thread.
 */
package com.quanelin.android.health.cardiocheck;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quanelin.android.health.cardiocheck.callback.ConnectionListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * GATT link to the lipid meter: connects, turns on every notifying characteristic, and hands each notification to
 * the listeners as spaced upper-case hex text, on the main thread.
 */
public class BluetoothConnector {
    /**
     * Sent as the action argument of every onDataReceived call.
     */
    public static final String ACTION_DATA_AVAILABLE = "com.quanelin.android.health.cardiocheck.ACTION_DATA_AVAILABLE";
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902); writing the enable
     * value to it makes the device start sending notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    /**
     * GATT callbacks arrive off the main thread; every listener call is posted through this
     * handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ConnectionListener> listeners = new ArrayList<>();
    private BluetoothGatt gatt;
    /** notification switches still to write: GATT takes one write at a time */
    private final LinkedList<BluetoothGattDescriptor> descriptorWrites = new LinkedList<>();

    public BluetoothConnector(Context context) {
        this.context = context;
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * autoConnect is false, so this tries once, directly; the returned handle is kept for
     * disconnect and close.
     */
    public void connect(BluetoothDevice device) {
        gatt = device.connectGatt(context, false, callback);
    }

    /**
     * Keeps the handle, so the same object can still be closed afterwards.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Releases the handle and nulls it, so later disconnect or close calls do nothing.
     */
    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, final int newState) {
            // Discovery starts only on a connect; other states only notify listeners.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            }
            // Listeners hear only connected and disconnected; connecting and disconnecting states
            // are posted but reach no listener.
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Iterates a copy, so a listener that adds or removes a listener during the
                    // call doesn't break the loop.
                    for (ConnectionListener l : new ArrayList<>(listeners)) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            l.onConnected(context, new Intent());
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            l.onDisconnected(context, new Intent());
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Drops writes left from an earlier discovery so each descriptor is queued once per
            // round.
            descriptorWrites.clear();
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    // Only the NOTIFY bit is tested; a characteristic that can only indicate gets
                    // no descriptor write.
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        // This enables delivery on the phone side only; the descriptor write below
                        // tells the device.
                        g.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                        // A notifying characteristic without this descriptor is enabled locally,
                        // but nothing is queued for it.
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            descriptorWrites.add(d);
                        }
                    }
                }
            }
            // Starts the chain; when nothing was queued, poll returns null and no write happens.
            writeNextDescriptor(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // The status is not checked, so a failed write still moves on to the next descriptor.
            writeNextDescriptor(g);
        }

        private void writeNextDescriptor(BluetoothGatt g) {
            // poll removes the head; null on an empty queue ends the chain.
            BluetoothGattDescriptor d = descriptorWrites.poll();
            if (d != null) {
                g.writeDescriptor(d);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Each byte becomes two upper-case hex digits and a space, e.g. {0x0A, (byte) 0xFF}
            // gives "0A FF " and then "0A FF" after trim; an empty value gives "".
            StringBuilder hex = new StringBuilder();
            for (byte b : c.getValue()) {
                hex.append(String.format("%02X ", b));
            }
            // The text is built here, before the post, so it holds this notification's bytes and
            // not a later value of the characteristic.
            final String data = hex.toString().trim();
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener l : new ArrayList<>(listeners)) {
                        l.onDataReceived(ACTION_DATA_AVAILABLE, data);
                    }
                }
            });
        }
    };
}
