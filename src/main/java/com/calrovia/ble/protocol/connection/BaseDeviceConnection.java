package com.calrovia.ble.protocol.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.call.DeviceAddressUtils;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.connect.gatt.support.ServiceList;
import com.calrovia.ble.core.DeviceListener;
import com.calrovia.ble.core.DeviceStatus;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.gatt.GattManager;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.protocol.flow.PacketQueueBuilder;
import com.calrovia.ble.protocol.flow.PairingFlow;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * A connection that works through a queue of steps (PairingFlow) once the device is connected:
 * the subclass runs each step and its GATT listener moves on. Reads started by one step are
 * reported READ_DONE after the last, indications ENABLE_DONE after the last. A lost connection
 * is retried by the subclass while canResumeScan allows.
 */
public abstract class BaseDeviceConnection extends BleDevice {
    public String deviceId;
    public DeviceStatus deviceStatus = DeviceStatus.FREE;
    public PairingFlow workingFlow;
    public ServiceList resultReceived;
    public boolean notifyEnabled;
    public int reconnectCount;
    public Object pendingWrite;
    public Object pendingConnect;
    public Object pendingResponse;
    /** the steps of the last connect, for a retry */
    public Queue pendingTask;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** connects again with the last steps */
    public final Runnable firstTime = new Runnable() {
        @Override
        public void run() {
            if (pendingTask != null) {
                // A copy, so the retry's polling leaves the saved steps for a later retry; a retry
                // always syncs.
                connect(deviceId, new LinkedList(pendingTask), DeviceStatus.SYNCING);
            }
        }
    };
    private Queue steps;
    private int pendingReads;
    private int pendingIndications;
    private long lastCacheTime;
    private boolean cancelRequested;
    private DisconnectStatus disconnectStatus;
    private OnSettingListener pushListener;

    public BaseDeviceConnection(String deviceId) {
        super(deviceId, null, null);
        this.deviceId = deviceId;
    }

    protected void initialize(String deviceId, LsDeviceInfo deviceInfo, Context context) {
        this.deviceId = deviceId;
        this.macAddress = deviceId;
        this.deviceInfo = deviceInfo;
        this.context = context;
    }

    public abstract void connect(String macAddress, Queue steps, DeviceStatus status);

    protected abstract void reconnect();

    protected abstract void cancelConnect();

    public abstract String getDeviceId();

    public abstract int getReconnectCount();

    protected abstract void handleMessage(Message msg);

    public abstract void onDeviceConnected(BluetoothDevice device, Queue packets, boolean reconnected, DeviceStatus state);

    public abstract void sendPushMessage(ConnectionListener packet);

    protected abstract void onPacketSent(CharacteristicReadRequest request);

    protected abstract void onPacketFailed(CharacteristicReadRequest request);

    protected abstract void onPacketReceived(CharacteristicReadRequest request);

    /**
     * the data-receive service starts it with the sync steps
     */
    @Override
    public void connect() {
        connect(deviceId, PacketQueueBuilder.buildSyncQueue(deviceInfo), DeviceStatus.SYNCING);
    }

    @Override
    public void sendPushMessage(ConnectionListener packet, OnSettingListener listener) {
        // Fails with code 1 unless connected; a listener waiting for an earlier push is replaced
        // without a callback.
        if (connectState != DeviceConnectState.CONNECTED_SUCCESS) {
            if (listener != null) {
                listener.onFailure(1);
            }
            return;
        }
        pushListener = listener;
        sendPushMessage(packet);
    }

    /**
     * the one that reports pushes done
     */
    public BaseDeviceConnection getMeasurementManager() {
        return this;
    }

    public void onPushMessageHandled(String macAddress, PacketProfile profile) {
        // Cleared before the callback, so it fires once and a push started inside it keeps its own
        // listener.
        OnSettingListener listener = pushListener;
        pushListener = null;
        if (listener != null) {
            listener.onSuccess(macAddress);
        }
    }

    public String getMacAddress() {
        return deviceId;
    }

    public void connect(String macAddress, Queue steps, DeviceConnectListener listener, DeviceStatus status) {
        BluetoothDevice device = BluetoothStateManager.getInstance().getBluetoothDevice(macAddress);
        if (device == null) {
            // Only the state changes; the listener is not told.
            updateConnectState(DeviceConnectState.CONNECTED_FAILED);
            return;
        }
        this.deviceStatus = status;
        this.steps = steps;
        // A separate copy, since polling steps empties the queue the flow works on.
        this.pendingTask = new LinkedList(steps);
        this.workingFlow = PairingFlow.CONNECT_DEVICE;
        // A cancel holds only until the next connect.
        this.cancelRequested = false;
        gattManager = new GattManager(macAddress, new StepListener(listener));
        updateConnectState(DeviceConnectState.CONNECTING);
        gattManager.connect(context, device);
    }

    /**
     * the next step, or null when none is left
     */
    public PairingFlow nextWorkingFlow() {
        // Null when no step is left.
        workingFlow = steps == null ? null : (PairingFlow) steps.poll();
        return workingFlow;
    }

    /**
     * a step's read or write was answered
     */
    public void advanceWorkingFlow() {
        printLogMessage(getPrintLogInfo("step " + workingFlow + " answered; reads left=" + pendingReads, 3));
    }

    /**
     * reads the characteristics with these short UUIDs that the device has; false when it has
     * none of them
     */
    public boolean readCharacteristics(List<String> shortUuids) {
        if (shortUuids == null || resultReceived == null || gattManager == null) {
            return false;
        }
        // Set to zero only past the checks, so a refused call leaves an earlier batch's count.
        pendingReads = 0;
        for (android.bluetooth.BluetoothGattService service : resultReceived.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if (shortUuids.contains(DeviceAddressUtils.formatUuid(c.getUuid()))
                        && (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0
                        && gattManager.read(c.getUuid())) {
                    pendingReads++;
                }
            }
        }
        return pendingReads > 0;
    }

    /**
     * turns on the characteristics with these short UUIDs among the notifying ones
     */
    public void enableIndications(List<String> shortUuids, List<BluetoothGattCharacteristic> characteristics) {
        pendingIndications = 0;
        if (shortUuids != null && characteristics != null && gattManager != null) {
            for (BluetoothGattCharacteristic c : characteristics) {
                if (shortUuids.contains(DeviceAddressUtils.formatUuid(c.getUuid()))) {
                    pendingIndications++;
                    gattManager.enableNotification(c);
                }
            }
        }
        // With nothing to enable no ENABLE_DONE comes; it is only logged.
        if (pendingIndications == 0) {
            printLogMessage(getPrintLogInfo("no characteristic to enable for " + deviceId, 2));
        }
    }

    public void writeCharacteristic(byte[] data, UUID service, UUID characteristic, int writeType, PacketProfile profile, PacketType type) {
        // Without a link the packet is dropped with no callback.
        if (gattManager != null) {
            gattManager.write(characteristic, data, type);
        }
    }

    /**
     * keeps the device information it read
     */
    public void handleDeviceInfoValue(UUID service, UUID characteristic, byte[] value) {
        if (value == null || deviceInfo == null) {
            return;
        }
        // Decoded with the platform's default charset and trimmed.
        String text = new String(value).trim();
        String shortUuid = DeviceAddressUtils.formatUuid(characteristic);
        if ("2A24".equals(shortUuid)) {
            deviceInfo.setModelNumber(text);
        } else if ("2A26".equals(shortUuid) || "2A28".equals(shortUuid)) {
            deviceInfo.setPassword(deviceInfo.getPassword());
        }
    }

    @Override
    protected void updateConnectState(DeviceConnectState state) {
        connectState = state;
        if (state == DeviceConnectState.CONNECTED_SUCCESS) {
            // Recorded only on success; canResumeScan measures from it.
            lastCacheTime = System.currentTimeMillis();
        }
    }

    public void updateDisconnectStatus(DisconnectStatus status) {
        disconnectStatus = status;
        // CANCEL and CLOSE stay noted until the next connect.
        if (status == DisconnectStatus.CANCEL || status == DisconnectStatus.CLOSE) {
            cancelRequested = true;
        }
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    /**
     * a retry is allowed while fewer than maxReconnects were made and the device was connected
     * within the last minutes
     */
    public boolean canResumeScan(int maxReconnects, int minutes) {
        // A time of 0 means never connected, so only the count limits. With minutes 5 the window
        // is 300000 ms: connected 4 minutes ago allows a retry, 6 minutes ago does not. The long
        // factor keeps large minutes from overflowing int.
        return reconnectCount < maxReconnects
                && (lastCacheTime == 0 || System.currentTimeMillis() - lastCacheTime < minutes * 60000L);
    }

    public long getLastCacheTime() {
        return lastCacheTime;
    }

    public void prepareReconnect() {
        // A retry must find the services and enable notifications again.
        resultReceived = null;
        notifyEnabled = false;
        pendingReads = 0;
        pendingIndications = 0;
    }

    public void cancelPendingConnect() {
        handler.removeCallbacks(firstTime);
    }

    public void clearLinkState() {
        disconnectGatt();
        pendingResponse = null;
        notifyEnabled = false;
    }

    public void stopScanning() {
        handler.removeCallbacks(firstTime);
        // A retry already posted then finds no steps and does nothing.
        pendingTask = null;
    }

    public void unregisterReceivers() {
        // Removes every posted callback, the retry included.
        handler.removeCallbacksAndMessages(null);
    }

    public void disconnectGatt() {
        if (gattManager != null) {
            gattManager.disconnect();
            gattManager = null;
        }
    }

    public String getLogSummary() {
        return "device=" + deviceId + "; status=" + deviceStatus + "; flow=" + workingFlow + "; state=" + connectState
                + "; reconnect=" + reconnectCount + "; disconnect=" + disconnectStatus;
    }

    @Override
    protected void onDataReceived(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    }

    /**
     * hands the engine's events to the subclass's listener, counting the reads and indications a
     * step started
     */
    private class StepListener extends DeviceConnectListener {
        private final DeviceConnectListener target;

        StepListener(DeviceConnectListener target) {
            this.target = target;
        }

        @Override
        public void onConnectStart(String address) {
            target.onConnectStart(address);
        }

        @Override
        public void onConnected(ServiceList result) {
            // Kept before the listener hears it, so reads it starts find the services.
            resultReceived = result;
            target.onConnected(result);
        }

        @Override
        public void onValueReceived(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
            target.onValueReceived(uuidService, uuidCharacteristic, value);
        }

        @Override
        public void onReadResult(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
            // The value goes out before READ_DONE, so the listener has all values when the batch
            // ends.
            target.onReadResult(uuidService, uuidCharacteristic, value);
            if (pendingReads > 0 && --pendingReads == 0) {
                target.onCharacteristicStatus(CharacteristicStatus.READ_DONE, true, uuidService, uuidCharacteristic);
            }
        }

        @Override
        public void onNotifyResult(UUID uuidService, UUID uuidCharacteristic, byte[] value, PacketType packetType) {
            // A write with no answer fails the waiting push with code 1, and the listener does not
            // see it.
            if (value == null) {
                OnSettingListener listener = pushListener;
                pushListener = null;
                if (listener != null) {
                    listener.onFailure(1);
                }
                return;
            }
            target.onNotifyResult(uuidService, uuidCharacteristic, value, packetType);
        }

        @Override
        public void onConnectStateChanged(String address, DeviceConnectState state) {
            if (state == DeviceConnectState.DISCONNECTED) {
                // Dropped before the listener hears it, so writes it makes now are ignored.
                gattManager = null;
            }
            target.onConnectStateChanged(address, state);
        }

        @Override
        public void onCharacteristicStatus(CharacteristicStatus status, boolean success, UUID uuidService, UUID uuidCharacteristic) {
            // ENABLE_DONE goes on only for the last success: with 3 enabled the count goes 2, 1,
            // then 0 and only the third passes. A failed enable is not passed on; other statuses
            // always are.
            if (status == CharacteristicStatus.ENABLE_DONE && (!success || --pendingIndications > 0)) {
                return;
            }
            target.onCharacteristicStatus(status, success, uuidService, uuidCharacteristic);
        }
    }
}
