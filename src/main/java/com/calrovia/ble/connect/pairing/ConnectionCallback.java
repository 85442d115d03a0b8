package com.calrovia.ble.connect.pairing;

import com.calrovia.ble.bean.DeviceFeature;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.core.DeviceStatus;
import com.calrovia.ble.protocol.connect.ConnectStateCallback;

/**
 * The A6 handler's GATT link: its state (a link lost while pairing is connected again), the
 * feature it read, the frames the scale sends (to the handler's GattWriter) and the frames
 * written (the next queued one goes out).
 */
class ConnectionCallback extends ConnectStateCallback {
    private final PairingDeviceHandler handler;

    ConnectionCallback(PairingDeviceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConnectionStateChange(DeviceConnectState state) {
        // A drop while pairing is not reported through updateConnectState. The state is set and a
        // reconnect is posted instead.
        if (state == DeviceConnectState.DISCONNECTED && handler.deviceStatus == DeviceStatus.PAIRING) {
            handler.setConnectState(state);
            handler.handler.post(handler.reconnectTask);
        } else {
            handler.updateConnectState(state);
        }
    }

    @Override
    public void onCharacteristicRead(CharacteristicReadRequest request) {
        byte[] value = request.getData();
        // Only a non-empty value from the A6 feature characteristic is read. Anything else leaves
        // the handler's feature as it was.
        if (value != null && value.length > 0 && GattUuids.DEVICE_A6_FEATURE_UUID.equals(request.getCharacteristic().getUuid())) {
            // bit 0: the scale can bind, bit 1: it can unbind
            DeviceFeature feature = new DeviceFeature();
            // Example: 0x03 sets both bind and unbind, and 0x02 sets unbind only.
            feature.setBind((value[0] & 1) != 0);
            feature.setUnbind((value[0] & 2) != 0);
            handler.deviceFeature = feature;
        }
    }

    @Override
    public void onCharacteristicChanged(CharacteristicReadRequest request) {
        if (request.getData() != null) {
            handler.bleWriter.onPacketReceived(null, request.getData());
        }
    }

    @Override
    public void onCharacteristicWrite(CharacteristicReadRequest request) {
        // A write to the ack characteristic, or one without data or characteristic, leaves the
        // queue as it is.
        if (request.getData() == null || request.getCharacteristic() == null
                || GattUuids.DEVICE_A6_WRITE_ACK_UUID.equals(request.getCharacteristic().getUuid())) {
            return;
        }
        // The head is the frame whose write just completed. The next frame is written only after
        // that, one at a time.
        handler.pendingWrites.poll();
        if (!handler.pendingWrites.isEmpty()) {
            handler.handler.post(handler.resendTask);
        }
    }
}
