package com.calrovia.ble.protocol.connection;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.connect.gatt.support.ServiceList;
import com.calrovia.ble.packet.PacketType;

import java.util.UUID;

/**
 * What the GATT engine tells the connection that owns it. Every method does nothing by default.
 */
public abstract class DeviceConnectListener {

    /**
     * Every method is an empty default, so a subclass overrides only the events it handles and
     * ignores the rest.
     */
    public void onConnectStart(String address) {
    }

    /**
     * services discovered; an empty list means the discovery failed
     */
    public void onConnected(ServiceList result) {
    }

    /**
     * Value bytes as the engine hands them over; no copy is made here.
     */
    public void onValueReceived(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
    }

    public void onReadResult(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
    }

    /**
     * a write finished; value is null when it failed
     */
    public void onNotifyResult(UUID uuidService, UUID uuidCharacteristic, byte[] value, PacketType packetType) {
    }

    public void onConnectStateChanged(String address, DeviceConnectState state) {
    }

    /**
     * success reports how the status change on that characteristic ended.
     */
    public void onCharacteristicStatus(CharacteristicStatus status, boolean success, UUID uuidService, UUID uuidCharacteristic) {
    }

    /**
     * a pairing connection's events: a read value (or READ_DONE), a finished write (no data
     * when it failed), a changed value (or ENABLE_DONE), the connection state
     */
    public void onCharacteristicRead(CharacteristicReadRequest request) {
    }

    public void onCharacteristicWrite(CharacteristicReadRequest request) {
    }

    public void onCharacteristicChanged(CharacteristicReadRequest request) {
    }

    public void onConnectionStateChange(DeviceConnectState state) {
    }
}
