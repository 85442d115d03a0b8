package com.calrovia.ble.command.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.connect.gatt.support.ServiceList;
import com.calrovia.ble.core.DeviceListener;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.core.log.BaseDeviceProfile;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.gatt.GattManager;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.protocol.connection.DeviceConnectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A connection to one device: connects, turns on every notifying characteristic, then is
 * connected; hands what the device sends to the subclass and writes setting pushes, one at a
 * time, reporting each once the device has taken its last frame.
 */
public abstract class BleDevice extends BaseDeviceProfile {
    protected String macAddress;
    public LsDeviceInfo deviceInfo;
    protected Context context;
    protected GattManager gattManager;
    protected DeviceListener deviceListener;
    protected DeviceConnectState connectState = DeviceConnectState.DISCONNECTED;
    protected CharacteristicStatus characteristicStatus = CharacteristicStatus.UNKNOWN;
    /**
     * Enable confirmations still outstanding; the device is reported connected only when this
     * reaches zero.
     */
    private int pendingNotifications;
    /**
     * Non-empty while a push is in flight; each write result removes one frame.
     */
    private List<byte[]> pushFrames = new ArrayList<byte[]>();
    private OnSettingListener pushListener;

    public BleDevice(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        this.macAddress = macAddress;
        this.deviceInfo = deviceInfo;
        this.context = context;
    }

    public void setDeviceListener(DeviceListener listener) {
        this.deviceListener = listener;
    }

    public DeviceListener getDeviceListener() {
        return deviceListener;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public LsDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DeviceConnectState getConnectState() {
        return connectState;
    }

    public CharacteristicStatus getCharacteristicStatus() {
        return characteristicStatus;
    }

    public DeviceUpgradeStatus getUpgradeStatus() {
        return DeviceUpgradeStatus.FREE;
    }

    public void connect() {
        BluetoothDevice device = BluetoothStateManager.getInstance().getBluetoothDevice(macAddress);
        if (device == null) {
            // Without a BluetoothDevice no GattManager is made and failure is reported at once.
            updateConnectState(DeviceConnectState.CONNECTED_FAILED);
            return;
        }
        gattManager = new GattManager(macAddress, new GattListener());
        // CONNECTING is reported before connecting so listeners hear it before any later state.
        updateConnectState(DeviceConnectState.CONNECTING);
        gattManager.connect(context, device);
    }

    public void disconnect() {
        if (gattManager != null) {
            gattManager.disconnect();
            gattManager = null;
        }
        // The push fails before DISCONNECTED is reported, so its listener hears first.
        failPush();
        updateConnectState(DeviceConnectState.DISCONNECTED);
    }

    /**
     * writes a setting push; the listener hears onFailure(1) when the device is not connected or
     * takes no pushes
     */
    public void sendPushMessage(ConnectionListener packet, OnSettingListener listener) {
        UUID writeUuid = getWriteCharacteristic();
        // One push at a time: a push is refused while frames of the last are pending.
        if (connectState != DeviceConnectState.CONNECTED_SUCCESS || writeUuid == null || packet.getPacketData() == null
                || !pushFrames.isEmpty()) {
            printLogMessage(getGeneralLogInfo(macAddress, "failed to push " + packet.getPacketProfile() + ", state=" + connectState,
                    LogLevel.Warning_Message, null, true));
            if (listener != null) {
                listener.onFailure(1);
            }
            return;
        }
        // Listener and frames are set before the first write, so every write result finds them.
        pushListener = listener;
        pushFrames = new ArrayList<byte[]>(encodePush(packet.getPacketData()));
        for (byte[] frame : pushFrames) {
            gattManager.write(writeUuid, frame, PacketType.UNKNOWN);
        }
    }

    protected void updateConnectState(DeviceConnectState state) {
        connectState = state;
        if (deviceListener != null) {
            deviceListener.onConnectStateChange(macAddress, state);
        }
    }

    protected void deliver(Object data, com.calrovia.ble.bean.constant.PacketProfile profile) {
        if (deviceListener != null && data != null) {
            deviceListener.onMeasurementDataReceived(macAddress, data, profile);
        }
    }

    /**
     * where setting pushes are written; null when the device takes none
     */
    protected UUID getWriteCharacteristic() {
        // Null makes every push fail with onFailure(1).
        return null;
    }

    /**
     * the frames that carry one push
     */
    protected List<byte[]> encodePush(byte[] data) {
        return Collections.singletonList(data);
    }

    protected abstract void onDataReceived(UUID serviceUuid, UUID characteristicUuid, byte[] data);

    private void failPush() {
        // State is cleared before the listener runs, so a listener that pushes again is not
        // refused.
        OnSettingListener listener = pushListener;
        pushListener = null;
        pushFrames = new ArrayList<byte[]>();
        if (listener != null) {
            listener.onFailure(1);
        }
    }

    private class GattListener extends DeviceConnectListener {

        @Override
        public void onConnected(ServiceList result) {
            List<BluetoothGattCharacteristic> notifying = result.getNotifyCharacteristics();
            // Nothing to notify makes the device unusable. disconnect reports DISCONNECTED, then
            // CONNECTED_FAILED replaces it.
            if (notifying.isEmpty()) {
                printLogMessage(getGeneralLogInfo(macAddress, "no service to use", LogLevel.Discover_Service, null, true));
                disconnect();
                updateConnectState(DeviceConnectState.CONNECTED_FAILED);
                return;
            }
            // Set before any enable, so early confirmations count down from the full number.
            pendingNotifications = notifying.size();
            characteristicStatus = CharacteristicStatus.ENABLE_CHARACTERISTIC;
            for (BluetoothGattCharacteristic c : notifying) {
                gattManager.enableNotification(c);
            }
        }

        @Override
        public void onCharacteristicStatus(CharacteristicStatus status, boolean success, UUID uuidService, UUID uuidCharacteristic) {
            // Any failed characteristic step drops the whole connection.
            if (!success) {
                disconnect();
                updateConnectState(DeviceConnectState.CONNECTED_FAILED);
                return;
            }
            // Only ENABLE_DONE counts down; CONNECTED_SUCCESS is reported once, on the last.
            if (status == CharacteristicStatus.ENABLE_DONE && --pendingNotifications == 0) {
                characteristicStatus = CharacteristicStatus.ENABLE_DONE;
                updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
            }
        }

        @Override
        public void onValueReceived(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
            onDataReceived(uuidService, uuidCharacteristic, value);
        }

        @Override
        public void onNotifyResult(UUID uuidService, UUID uuidCharacteristic, byte[] value, PacketType packetType) {
            // Write results with no push pending are ignored.
            if (pushFrames.isEmpty()) {
                return;
            }
            // A null result fails the whole push and drops its remaining frames.
            if (value == null) {
                failPush();
                return;
            }
            // Frames are taken off in order, one per write result.
            pushFrames.remove(0);
            if (pushFrames.isEmpty() && pushListener != null) {
                OnSettingListener listener = pushListener;
                // Cleared first so success is reported only once.
                pushListener = null;
                listener.onSuccess(macAddress);
            }
        }

        @Override
        public void onConnectStateChanged(String address, DeviceConnectState state) {
            if (state == DeviceConnectState.DISCONNECTED) {
                // Dropped so a later connect makes a new manager.
                gattManager = null;
                characteristicStatus = CharacteristicStatus.UNKNOWN;
                failPush();
                updateConnectState(state);
            }
        }
    }
}
