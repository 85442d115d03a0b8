package com.calrovia.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.connect.gatt.support.ServiceList;
import com.calrovia.ble.core.log.BaseDeviceProfile;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.packet.ResponsePacket;
import com.calrovia.ble.protocol.connection.DeviceConnectListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The GATT engine of one device: connects, discovers services, runs the request queue and hands
 * what the device sends to its listener. Callbacks arrive through GattCallbackHandler; the
 * listener is called on the main thread.
 */
public class GattManager extends BaseDeviceProfile implements EventCallback {
    final String deviceKey;
    final String logTag;
    final EventQueue requestQueue;
    BluetoothGatt connectedGatt;
    BluetoothGatt createdGatt;
    CharacteristicReadRequest currentRequest;
    ServiceList serviceList;
    boolean dataReceived;
    long lastConnectTime;
    private final Map<UUID, UUID> serviceIndex = new HashMap<UUID, UUID>();
    private final DeviceConnectListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastStatus;

    public GattManager(String macAddress, DeviceConnectListener listener) {
        this.deviceKey = macAddress;
        this.logTag = macAddress;
        this.listener = listener;
        this.requestQueue = new EventQueue(macAddress, this);
    }

    public void connect(Context context, BluetoothDevice device) {
        listener.onConnectStart(deviceKey);
        GattCallbackHandler callback = new GattCallbackHandler(this);
        BluetoothGatt gatt = device.connectGatt(context, false, callback);
        // autoConnect is false, so this is a direct connection attempt.
        callback.onGattConnected(gatt, null);
    }

    public void disconnect() {
        // Queued requests are dropped first, so nothing starts on a gatt that is being closed.
        requestQueue.finish();
        currentRequest = null;
        // Before the connection is up, only createdGatt may be set. Whichever one exists is closed
        // so the client is released.
        BluetoothGatt gatt = connectedGatt != null ? connectedGatt : createdGatt;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        connectedGatt = null;
        createdGatt = null;
    }

    public ServiceList getServiceList() {
        return serviceList;
    }

    /**
     * queues turning on notifications (or indications, when that is what the characteristic
     * offers)
     */
    public void enableNotification(BluetoothGattCharacteristic characteristic) {
        requestQueue.add(new CharacteristicReadRequest(CharacteristicStatus.ENABLE_CHARACTERISTIC, characteristic, null, null));
        // The request starts at once only when none is in flight; otherwise it waits for the
        // running one to finish. The same holds for read and write.
        if (!requestQueue.isBusy()) {
            releaseRequest();
        }
    }

    /**
     * queues a read; false when the device has no such characteristic
     */
    public boolean read(UUID characteristicUuid) {
        // serviceList is null until discovery, so any read before then returns false.
        BluetoothGattCharacteristic characteristic = serviceList == null ? null : serviceList.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        requestQueue.add(new CharacteristicReadRequest(CharacteristicStatus.READ_CHARACTERISTIC, characteristic, null, null));
        if (!requestQueue.isBusy()) {
            releaseRequest();
        }
        return true;
    }

    /**
     * queues a write with response of the given bytes
     */
    public void write(UUID characteristicUuid, byte[] data, PacketType type) {
        BluetoothGattCharacteristic characteristic = serviceList == null ? null : serviceList.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            printLogMessage(getGeneralLogInfo(logTag, "failed to write, no characteristic " + characteristicUuid, LogLevel.Warning_Message, null, true));
            // A missing characteristic still produces one onNotifyResult, with null service and
            // data, so the write always ends in a result.
            listener.onNotifyResult(null, characteristicUuid, null, type);
            return;
        }
        ResponsePacket packet = new ResponsePacket();
        packet.setResponseType(type);
        packet.setWriteCharacteristic(characteristicUuid);
        requestQueue.add(new CharacteristicReadRequest(CharacteristicStatus.WRITE_CHARACTERISTIC, characteristic, packet, data));
        if (!requestQueue.isBusy()) {
            releaseRequest();
        }
    }

    void onGattAttached(BluetoothGatt gatt) {
        // 0 equals GATT_SUCCESS, so statusName reads as success until a callback reports
        // otherwise.
        lastStatus = 0;
    }

    void forwardWarning(String message) {
        printLogMessage(getPrintLogInfo(message, 2));
    }

    void forwardMessage(String message) {
        printLogMessage(getPrintLogInfo(message, 3));
    }

    String statusName() {
        return lastStatus == BluetoothGatt.GATT_SUCCESS ? "GATT_SUCCESS" : "status " + lastStatus;
    }

    void handleConnected(final BluetoothGatt gatt, int status, int newState) {
        lastStatus = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener hears CONNECTING before discovery starts. Connected comes only with
                // the service list, in handleServicesResult.
                listener.onConnectStateChanged(deviceKey, DeviceConnectState.CONNECTING);
                gatt.discoverServices();
            }
        });
    }

    void handleDisconnected(BluetoothGatt gatt, int status, int newState) {
        lastStatus = status;
        // The queue is cleared and the gatt closed before DISCONNECTED is posted, so nothing from
        // this connection runs after the listener hears of it.
        requestQueue.finish();
        currentRequest = null;
        if (gatt != null) {
            gatt.close();
        }
        connectedGatt = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectStateChanged(deviceKey, DeviceConnectState.DISCONNECTED);
            }
        });
    }

    void handleServicesResult(BluetoothGatt gatt, int status, final ServiceList services) {
        lastStatus = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A failed discovery still calls onConnected, with a ServiceList built from null
                // instead of null itself.
                listener.onConnected(services == null ? new ServiceList(null) : services);
            }
        });
    }

    /**
     * Needs serviceList set. If two services share a characteristic UUID, the later service wins.
     */
    void indexServices() {
        serviceIndex.clear();
        for (android.bluetooth.BluetoothGattService service : serviceList.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                serviceIndex.put(c.getUuid(), service.getUuid());
            }
        }
    }

    /**
     * hands a notification to the listener; false when the characteristic is not one of the
     * device's
     */
    boolean dispatchData(final UUID characteristicUuid, int status, final byte[] data) {
        final UUID serviceUuid = serviceIndex.get(characteristicUuid);
        // For a characteristic not in the index, nothing is posted and dataReceived is left as it
        // was.
        if (serviceUuid == null) {
            return false;
        }
        dataReceived = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onValueReceived(serviceUuid, characteristicUuid, data);
            }
        });
        return true;
    }

    void finishChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Warns only when dataReceived is still false and the notification carried data.
        if (!dataReceived && data != null) {
            printLogMessage(getGeneralLogInfo(logTag, "notification from unknown characteristic " + characteristicUuid, LogLevel.Warning_Message, null, true));
        }
    }

    void finishRead(final UUID serviceUuid, final UUID characteristicUuid, final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReadResult(serviceUuid, characteristicUuid, data);
            }
        });
        // The next request starts right away; the listener runs later on the main thread.
        releaseRequest();
    }

    void finishWrite(final UUID serviceUuid, final UUID characteristicUuid, final byte[] data, final PacketType type) {
        // Null data counts as a failed write, and the listener gets null.
        final boolean success = data != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNotifyResult(serviceUuid, characteristicUuid, success ? data : null, type);
            }
        });
        releaseRequest();
    }

    void handleDescriptorWritten(final CharacteristicStatus status, final UUID serviceUuid, final UUID characteristicUuid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // ENABLE_CHARACTERISTIC is reported as ENABLE_DONE, and other statuses pass
                // through unchanged. All are reported as success.
                listener.onCharacteristicStatus(status == CharacteristicStatus.ENABLE_CHARACTERISTIC
                        ? CharacteristicStatus.ENABLE_DONE : status, true, serviceUuid, characteristicUuid);
            }
        });
    }

    CharacteristicReadRequest pollRequest(boolean remove) {
        return requestQueue.poll(remove);
    }

    /**
     * starts the next queued request, if the gatt is up and none is running
     */
    synchronized void releaseRequest() {
        // Synchronized so two callers cannot both see the queue idle and start two operations.
        // Requests queued before the gatt is connected wait here.
        if (connectedGatt == null || requestQueue.isBusy()) {
            return;
        }
        CharacteristicReadRequest request = pollRequest(true);
        // Stays null when the queue is empty.
        currentRequest = request;
        if (request == null) {
            return;
        }
        // The timeout is armed before the call, so a request whose callback never comes still
        // frees the queue.
        requestQueue.start(request);
        BluetoothGattCharacteristic c = request.getCharacteristic();
        boolean started;
        if (request.getCharacteristicStatus() == CharacteristicStatus.ENABLE_CHARACTERISTIC) {
            // Notifications need both the local switch and the client configuration descriptor
            // written on the device.
            connectedGatt.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor descriptor = c.getDescriptor(GattUuids.CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                started = false;
            } else {
                // Indication is chosen whenever the characteristic offers it, even if it also
                // offers notify.
                descriptor.setValue((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                        ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                started = connectedGatt.writeDescriptor(descriptor);
            }
        } else if (request.getCharacteristicStatus() == CharacteristicStatus.WRITE_CHARACTERISTIC) {
            c.setValue(request.getData());
            // This is a write with response, so its completion callback paces the queue.
            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            started = connectedGatt.writeCharacteristic(c);
        } else {
            started = connectedGatt.readCharacteristic(c);
        }
        if (!started) {
            printLogMessage(getGeneralLogInfo(logTag, "failed to start " + request, LogLevel.Warning_Message, null, true));
            // A call the stack refused fails at once, which also moves on to the next request.
            onEvent(request);
        }
    }

    /**
     * a request got no answer: it counts as failed and the queue moves on
     */
    @Override
    public void onEvent(final CharacteristicReadRequest event) {
        requestQueue.onRequestDone(event);
        // Failed writes reach the listener as onNotifyResult with null data, as in finishWrite.
        // Failed reads and enables reach it as onCharacteristicStatus with success false.
        if (event != null && event.getCharacteristicStatus() == CharacteristicStatus.WRITE_CHARACTERISTIC) {
            // Makes statusName report a failure.
            lastStatus = BluetoothGatt.GATT_FAILURE;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotifyResult(null, event.getCharacteristic().getUuid(), null, event.getPacket().getPacketType());
                }
            });
        } else if (event != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCharacteristicStatus(event.getCharacteristicStatus(), false, null, event.getCharacteristic().getUuid());
                }
            });
        }
        releaseRequest();
    }

    @Override
    public void onEventWithFlag(CharacteristicReadRequest event, boolean finished) {
        onEvent(event);
    }
}
