package com.calrovia.ble.protocol.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.call.DeviceAddressUtils;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.connect.gatt.support.ServiceList;
import com.calrovia.ble.core.DeviceListener;
import com.calrovia.ble.core.DeviceStatus;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.gatt.GattManager;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.parser.WriteCallback;
import com.calrovia.ble.protocol.connection.DeviceConnectListener;
import com.calrovia.ble.protocol.flow.PairingFlow;
import com.calrovia.ble.protocol.flow.WorkingFlowStep;
import com.calrovia.ble.protocol.step.StepQueueBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * A pairing connection: connects, then works through its queue of steps (PairingFlow). The
 * subclass runs each step; the GATT events come to the listener it connected with, as requests
 * (a read value, a written packet, a changed value, or READ_DONE / ENABLE_DONE once all reads or
 * notifications a step started are done), and to the hooks onDeviceFound (services found),
 * onNotifyComplete (reads or notifications done) and onWriteComplete.
 */
public abstract class BaseDeviceConnection extends BleDevice {
    /**
     * DONE events for an empty batch are posted here, so they arrive after the starting call has
     * returned, like real completions.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** the device's address */
    public String connected;
    /** the device being paired */
    public LsDeviceInfo destroyed;
    /** the connection state */
    public DeviceConnectState scanning = DeviceConnectState.DISCONNECTED;
    public DeviceStatus deviceStatus = DeviceStatus.FREE;
    /**
     * currentStep and currentFlow poll the same queue, so each call of nextStep or nextFlow uses
     * up one step.
     */
    public PairingFlow currentStep;
    public PairingFlow currentFlow;
    protected Queue<WorkingFlowStep> workingSteps;
    public ServiceList deviceProfile;
    public ServiceList resultReceived;
    public boolean busy;
    public boolean notifySet;
    protected WriteCallback protocolHandler;
    protected PacketQueue packetHandler;
    protected ConnectionListener connectionListener;
    protected DeviceListener listener;
    /** connects again with the steps left */
    public final Runnable firstTime = new Runnable() {
        @Override
        public void run() {
            onReconnect();
        }
    };
    private DeviceConnectListener target;
    /**
     * Characteristics written and not yet answered, oldest first; emptied on a new connect, a
     * reset, a cancel and a disconnect.
     */
    private final Queue<UUID> writesInFlight = new LinkedList<UUID>();
    /**
     * Both counters are set to zero when a batch starts, so a batch started before the last one
     * ends replaces its count.
     */
    private int pendingReads;
    private int pendingIndications;

    public BaseDeviceConnection(String macAddress) {
        super(macAddress, null, null);
        this.connected = macAddress;
    }

    protected void init(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        this.macAddress = macAddress;
        this.connected = macAddress;
        this.deviceInfo = deviceInfo;
        this.destroyed = deviceInfo;
        this.context = context;
    }

    /**
     * pairs the device with its protocol's steps
     */
    @Override
    public void connect() {
        connect(macAddress, StepQueueBuilder.buildPairingSteps(deviceInfo), DeviceStatus.PAIRING);
    }

    /**
     * Goes to connectDevice, which does nothing here.
     */
    public void connect(String macAddress, Queue steps, DeviceStatus status) {
        connectDevice(macAddress, steps, status);
    }

    public void connectDevice(String macAddress, Queue steps, DeviceStatus status) {
    }

    public void startConnect(String macAddress, Queue steps, DeviceConnectListener listener, DeviceStatus status) {
        connect(macAddress, steps, listener, status);
    }

    @SuppressWarnings("unchecked")
    public void connect(String macAddress, Queue steps, DeviceConnectListener listener, DeviceStatus status) {
        BluetoothDevice device = BluetoothStateManager.getInstance().getBluetoothDevice(macAddress);
        if (device == null) {
            listener.onConnectionStateChange(DeviceConnectState.CONNECTED_FAILED);
            return;
        }
        // The listener and steps are set before the GattManager is made, since its events read
        // them.
        this.target = listener;
        this.workingSteps = steps;
        this.deviceStatus = status;
        this.currentStep = PairingFlow.CONNECT_DEVICE;
        this.currentFlow = PairingFlow.CONNECT_DEVICE;
        // Answers from an earlier link must not match writes of this one.
        writesInFlight.clear();
        gattManager = new GattManager(macAddress, new GattEvents());
        setConnectState(DeviceConnectState.CONNECTING);
        gattManager.connect(context, device);
    }

    public PairingFlow nextStep() {
        currentStep = pollStep();
        return currentStep;
    }

    public PairingFlow nextFlow() {
        currentFlow = pollStep();
        return currentFlow;
    }

    private PairingFlow pollStep() {
        // A missing or empty queue gives WAITING_FOR_DISCONNECT, never null.
        WorkingFlowStep step = workingSteps == null ? null : workingSteps.poll();
        return step == null ? PairingFlow.WAITING_FOR_DISCONNECT : step.getFlow();
    }

    /**
     * a step's packet went out; the flow waits for the device's answer
     */
    public void advanceFlow() {
        printLogMessage(getPrintLogInfo("step " + currentFlow + " written, waiting", 3));
    }

    public void afterPacketWritten() {
        printLogMessage(getPrintLogInfo("step " + currentStep + " written, waiting", 3));
    }

    /**
     * the oldest write not answered yet, taken off when remove
     */
    public UUID checkPendingRequest(boolean remove) {
        return remove ? writesInFlight.poll() : writesInFlight.peek();
    }

    public void writePacket(byte[] data, UUID serviceUuid, UUID characteristicUuid, int writeType, PacketProfile profile, PacketType type) {
        // With no link or no packet nothing is queued, so no answer is awaited.
        if (gattManager == null || data == null) {
            printLogMessage(getGeneralLogInfo(connected, "failed to write " + characteristicUuid + ", no connection or packet",
                    LogLevel.Warning_Message, null, true));
            return;
        }
        // Queued before the write, so an answer always finds its UUID waiting.
        writesInFlight.add(characteristicUuid);
        gattManager.write(characteristicUuid, data, type);
    }

    protected void sendData(byte[] data, UUID serviceUuid, UUID characteristicUuid, int writeType, PacketProfile profile, PacketType type) {
        writePacket(data, serviceUuid, characteristicUuid, writeType, profile, type);
    }

    public boolean isScanning() {
        return deviceStatus == DeviceStatus.PAIRING;
    }

    /**
     * the device information is read once
     */
    public boolean shouldReadDeviceInfo() {
        return deviceInfo != null && deviceInfo.getModelNumber() == null;
    }

    public void readDeviceInfo(List<String> shortUuids) {
        // A null list reads the default device-information characteristics.
        readCharacteristicsByUuid(shortUuids == null ? GattUuids.READ_DEVICE_INFO_CHARACTERISTIC : shortUuids);
    }

    public void readCharacteristic(List<String> shortUuids) {
        readCharacteristicsByUuid(shortUuids);
    }

    /**
     * reads the characteristics with these short UUIDs the device has; READ_DONE once all are
     * read, at once when it has none
     */
    public void readCharacteristicsByUuid(List<String> shortUuids) {
        pendingReads = 0;
        if (resultReceived != null && gattManager != null) {
            for (BluetoothGattCharacteristic c : resultReceived.getReadCharacteristics()) {
                // Only reads the GATT manager accepted are counted, so READ_DONE waits for those
                // alone.
                if (shortUuids.contains(DeviceAddressUtils.formatUuid(c.getUuid())) && gattManager.read(c.getUuid())) {
                    pendingReads++;
                }
            }
        }
        if (pendingReads == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    statusDone(CharacteristicStatus.READ_DONE);
                }
            });
        }
    }

    public void setIndicate(Object request, List<UUID> uuids) {
        pendingIndications = 0;
        for (UUID uuid : uuids) {
            // Only characteristics in the service list are counted; unknown UUIDs are skipped.
            BluetoothGattCharacteristic c = resultReceived.getCharacteristic(uuid);
            if (c != null && gattManager != null) {
                pendingIndications++;
                gattManager.enableNotification(c);
            }
        }
        if (pendingIndications == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    statusDone(CharacteristicStatus.ENABLE_DONE);
                }
            });
        }
    }

    public void setCharacteristicNotify(Object request, List<BluetoothGattCharacteristic> characteristics) {
        pendingIndications = 0;
        for (BluetoothGattCharacteristic c : characteristics) {
            // Every characteristic is counted while a link exists, whether or not the service list
            // has it.
            if (gattManager != null) {
                pendingIndications++;
                gattManager.enableNotification(c);
            }
        }
        if (pendingIndications == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    statusDone(CharacteristicStatus.ENABLE_DONE);
                }
            });
        }
    }

    private void statusDone(CharacteristicStatus status) {
        if (status == CharacteristicStatus.ENABLE_DONE) {
            // Set before the listener hears ENABLE_DONE, so it already reads true.
            notifySet = true;
        }
        CharacteristicReadRequest request = new CharacteristicReadRequest(status, null, null, null);
        if (target != null) {
            target.onCharacteristicChanged(request);
        }
        onNotifyComplete(request);
    }

    public String getDevice() {
        return connected;
    }

    public String getDeviceKey() {
        return connected;
    }

    public String getDeviceAddress() {
        return connected;
    }

    public String getDeviceId() {
        return connected;
    }

    public String getStepInfo() {
        return "status=" + deviceStatus + "; step=" + currentStep + "; flow=" + currentFlow + "; state=" + connectState;
    }

    public String describeState() {
        return getStepInfo();
    }

    public void setConnectState(DeviceConnectState state) {
        // connectState and scanning always hold the same state.
        connectState = state;
        scanning = state;
    }

    @Override
    protected void updateConnectState(DeviceConnectState state) {
        setConnectState(state);
    }

    @Override
    public void setDeviceListener(DeviceListener listener) {
        super.setDeviceListener(listener);
        onConnectionChanged(listener);
    }

    public void closeGatt() {
        if (gattManager != null) {
            // Dropping the manager makes later writes and reads refuse; the state becomes
            // DISCONNECTED even when no link was open.
            gattManager.disconnect();
            gattManager = null;
        }
        setConnectState(DeviceConnectState.DISCONNECTED);
    }

    public void closeGattConnection() {
        closeGatt();
    }

    public void releaseConnection() {
        // Close first, then the hooks, so they run with no link left.
        closeGatt();
        onRelease();
        processPendingTask();
    }

    public void releaseResources() {
        releaseConnection();
    }

    public void cancelPendingTasks() {
        handler.removeCallbacks(firstTime);
        writesInFlight.clear();
    }

    protected void resetState() {
        busy = false;
        notifySet = false;
        writesInFlight.clear();
    }

    public void notifyDisconnect(DisconnectStatus status) {
        printLogMessage(getGeneralLogInfo(connected, "disconnect, status=" + status + "; " + getStepInfo(), LogLevel.Connect_State_Change, null, true));
    }

    @Override
    public void disconnect() {
        // The scheduled reconnect is removed first, so it cannot reopen the link after the close.
        cancelPendingTasks();
        onCancel();
        closeGatt();
    }

    public void setConnectionListener(ConnectionListener listener) {
    }

    public void onConnectionChanged(DeviceListener listener) {
    }

    /** services found: the steps may start */
    public void onDeviceFound(BluetoothDevice device, Queue steps, boolean isLeDevice, DeviceStatus status) {
        connectBluetoothDevice(device, steps, isLeDevice, status);
    }

    public void connectBluetoothDevice(BluetoothDevice device, Queue steps, boolean isLeDevice, DeviceStatus status) {
    }

    public void onCancel() {
    }

    protected void onRelease() {
    }

    protected void processPendingTask() {
    }

    protected void onReconnect() {
        reconnectDevice();
    }

    protected void reconnectDevice() {
    }

    /** a read or write failed or got no answer */
    protected void onReadTimeout(CharacteristicReadRequest request) {
    }

    protected void onNotifyComplete(CharacteristicReadRequest request) {
    }

    protected void onWriteComplete(CharacteristicReadRequest request) {
    }

    protected void handleCharacteristicRead(CharacteristicReadRequest request) {
    }

    protected void handleCharacteristicWrite(CharacteristicReadRequest request) {
    }

    protected void handleCharacteristicChanged(CharacteristicReadRequest request) {
    }

    protected abstract void handleMessage(Message msg);

    public abstract int getReconnectCount();

    @Override
    protected void onDataReceived(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    }

    /** packets queued for the steps that write them */
    public static class PacketQueue extends LinkedList<byte[]> {
        public byte[] nextPacket() {
            return poll();
        }
    }

    /**
     * the GATT engine's events, as requests to the subclass's listener and hooks
     */
    private class GattEvents extends DeviceConnectListener {

        @Override
        public void onConnected(ServiceList result) {
            // A device with no services counts as a failed connection.
            if (result.isEmpty()) {
                target.onConnectionStateChange(DeviceConnectState.CONNECTED_FAILED);
                return;
            }
            // Both fields hold the same list.
            deviceProfile = result;
            resultReceived = result;
            target.onConnectionStateChange(DeviceConnectState.CONNECTED_SUCCESS);
            onDeviceFound(BluetoothStateManager.getInstance().getBluetoothDevice(connected), workingSteps, true, deviceStatus);
        }

        @Override
        public void onReadResult(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
            target.onCharacteristicRead(new CharacteristicReadRequest(CharacteristicStatus.READ_CHARACTERISTIC,
                    resultReceived.getCharacteristic(uuidCharacteristic), null, value));
            // Only a batch in progress counts down; a stray read never raises READ_DONE.
            if (pendingReads > 0 && --pendingReads == 0) {
                statusDone(CharacteristicStatus.READ_DONE);
            }
        }

        @Override
        public void onValueReceived(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
            // UNKNOWN marks a value the device sent by itself.
            target.onCharacteristicChanged(new CharacteristicReadRequest(CharacteristicStatus.UNKNOWN,
                    resultReceived.getCharacteristic(uuidCharacteristic), null, value));
        }

        @Override
        public void onNotifyResult(UUID uuidService, UUID uuidCharacteristic, byte[] value, PacketType packetType) {
            // Removes the first waiting entry for this characteristic, wherever it is in the
            // queue.
            writesInFlight.remove(uuidCharacteristic);
            CharacteristicReadRequest request = new CharacteristicReadRequest(CharacteristicStatus.WRITE_CHARACTERISTIC,
                    resultReceived == null ? null : resultReceived.getCharacteristic(uuidCharacteristic), null, value);
            target.onCharacteristicWrite(request);
            // A null value means the write failed or got no answer; the listener is told either
            // way.
            if (value == null) {
                onReadTimeout(request);
            } else {
                onWriteComplete(request);
            }
        }

        @Override
        public void onCharacteristicStatus(CharacteristicStatus status, boolean success, UUID uuidService, UUID uuidCharacteristic) {
            // A failed enable is not counted down, so that batch never reports ENABLE_DONE.
            if (!success) {
                onReadTimeout(new CharacteristicReadRequest(status, null, null, null));
            } else if (status == CharacteristicStatus.ENABLE_DONE && pendingIndications > 0 && --pendingIndications == 0) {
                statusDone(CharacteristicStatus.ENABLE_DONE);
            }
        }

        @Override
        public void onConnectStateChanged(String address, DeviceConnectState state) {
            if (state == DeviceConnectState.DISCONNECTED) {
                // The manager is dropped without a disconnect call; the link is already gone.
                gattManager = null;
                writesInFlight.clear();
                target.onConnectionStateChange(state);
            }
        }
    }
}
