package com.calrovia.ble.connect.gatt.support;

import android.bluetooth.BluetoothGattCharacteristic;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.packet.ResponsePacket;

/**
 * One queued GATT operation on a characteristic: read, write or turning notifications on.
 */
public class CharacteristicReadRequest {
    private final CharacteristicStatus characteristicStatus;
    private final BluetoothGattCharacteristic characteristic;
    private final ResponsePacket packet;
    /**
     * The array is held, not copied, so a caller that changes it afterwards changes the request's
     * data.
     */
    private final byte[] data;

    public CharacteristicReadRequest(CharacteristicStatus status, BluetoothGattCharacteristic characteristic,
                                     ResponsePacket packet, byte[] data) {
        this.characteristicStatus = status;
        this.characteristic = characteristic;
        this.packet = packet;
        this.data = data;
    }

    public CharacteristicStatus getCharacteristicStatus() {
        return characteristicStatus;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public ResponsePacket getPacket() {
        return packet;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        // characteristic may be null here. The request then prints "null" for its UUID instead of
        // throwing.
        return "Request[" + characteristicStatus + ", " + (characteristic == null ? null : characteristic.getUuid()) + "]";
    }
}
