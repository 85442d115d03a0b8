/*
 * Receives Android BLE GATT callbacks and turns each into updates on a shared GattManager. It
 * records the created and connected gatt objects, the service list and the connect time on the
 * manager's fields, marks the current queued request done, logs what arrived, and hands the result
 * to manager hooks such as dispatchData, finishRead, finishWrite, handleConnected or
 * handleServicesResult. The characteristic callbacks call their finish hook in a finally block, so
 * the manager is told even when reading the characteristic throws. The GATT callbacks are
 * synchronized on this handler, so they run one at a time, while the warning and message
 * forwarders are not synchronized.
 */
package com.calrovia.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.core.log.Logger;
import com.calrovia.ble.core.log.LogManager;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.connect.registry.ConnectionRegistry;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.util.UuidFormatter;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.connect.gatt.support.GattCallbackBase;
import com.calrovia.ble.connect.gatt.support.ServiceList;

import java.util.UUID;

/**
 * Gatt Callback
 */
class GattCallbackHandler extends GattCallbackBase {

    /**
     * Manager whose fields this handler both reads (currentRequest, requestQueue, logTag,
     * deviceKey) and writes (createdGatt, connectedGatt, serviceList, lastConnectTime,
     * dataReceived).
     */
    final GattManager owner;

    GattCallbackHandler(GattManager owner) {
        this.owner = owner;
    }

    @Override
    public void onWarning(String message) {
       owner.forwardWarning(message);
    }

    @Override
    public void onMessage(String message) {
        owner.forwardMessage(message);
    }

    @Override
    public void onGattConnected(BluetoothGatt gatt, String deviceType) {
        // Kept as the created gatt, so onConnectionStateChange can log when a different gatt
        // reports a state change.
        owner.createdGatt = gatt;
        owner.onGattAttached(gatt);
    }


    @Override
    public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = null;
        UUID characterId = null;
        UUID serviceId = null;
        try {
            data = characteristic.getValue();
            characterId = characteristic.getUuid();
            serviceId = characteristic.getService().getUuid();

            // Null or empty values are only logged; the finally block still calls finishChanged
            // with the ids and that data.
            if (data == null || data.length == 0) {
                String message = owner.getGeneralLogInfo(owner.logTag, "failed to get characteristic data....", LogLevel.Gatt_Message, null, true);
                owner.printLogMessage(message);
                return;
            }
            // Cleared before dispatch on every non-empty notification.
            owner.dataReceived = false;
            String hexData = ByteUtils.toHex(data);
            Logger.log(GattCallbackHandler.this, "onChanged=" + hexData + "; length=" + data.length + "; from=" + UuidFormatter.format(characterId), 3);

            // When the notification comes from a gatt other than the connected one, the logged hex
            // is wrapped as the formatted gatt followed by {hex}, so the source shows in the log.
            if (owner.connectedGatt != null && gatt != null && !owner.connectedGatt.equals(gatt)) {
                hexData = UuidFormatter.format(gatt) + "{" + hexData + "}";
            }

            // Receive_Data is logged only when dispatchData returns true.
            if (owner.dispatchData(characterId, 0, data)) {
                LogManager.getInstance().log(owner.logTag, LogLevel.Receive_Data, true, hexData, UuidFormatter.format(characterId));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String message = "failed to get characteristic data,has exception >> " + e.toString();
            owner.printLogMessage(owner.getGeneralLogInfo(owner.logTag, message, LogLevel.Gatt_Message, null, true));

        } finally {
            // Runs on every path, including the empty-data return and exceptions; ids not yet
            // assigned when a throw happens reach finishChanged as null.
            owner.finishChanged(serviceId, characterId, data);
        }

    }


    @Override
    public synchronized void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] dataByte = null;
        UUID characterId = null;
        UUID serviceId = null;

        try {
            // The current request is marked done first, so the queue is told even if reading the
            // characteristic throws.
            owner.requestQueue.onRequestDone(owner.currentRequest);
            dataByte = characteristic.getValue();
            characterId = characteristic.getUuid();
            serviceId = characteristic.getService().getUuid();
            // A null value makes dataByte.length throw; the catch logs it, and finishRead still
            // gets the service and characteristic ids set just above.
            String msg = "onRead=" + ByteUtils.toHex(dataByte) + "; length=" + dataByte.length + "; from=" + UuidFormatter.format(serviceId) + "[" + UuidFormatter.format(characterId) + "]; status=" + status;
            String message = owner.getSupperLogInfo(owner.logTag, msg, LogLevel.Read_Character, null, true);
            owner.printLogMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            String mm = "failed to read characteristic,excepetion >> " + e.toString() + " ; data=" + ByteUtils.toHex(dataByte);
            String message = owner.getSupperLogInfo(owner.logTag, mm, LogLevel.Read_Character, null, true);
            owner.printLogMessage(message);

        } finally {
            owner.finishRead(serviceId, characterId, dataByte);
        }


    }

    @Override
    public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID serviceId = null;
        UUID characterId = null;
        byte[] writeData = null;
        // Stays UNKNOWN when there is no current request or it has no packet.
        PacketType packageType = PacketType.UNKNOWN;
        try {

            // The packet type is read before the request is marked done, and is passed to
            // finishWrite in the finally block.
            if (owner.currentRequest != null && owner.currentRequest.getPacket() != null) {
                packageType = owner.currentRequest.getPacket().getPacketType();
            }

            owner.requestQueue.onRequestDone(owner.currentRequest);
            // If anything here throws, writeData, characterId and serviceId stay null when passed
            // to finishWrite.
            writeData = characteristic.getValue();
            characterId = characteristic.getUuid();
            serviceId = characteristic.getService().getUuid();
            String hexData = ByteUtils.formatBytes(writeData);
            String message = "write success with status >> " + owner.statusName() + "; data=" + hexData;
            owner.printLogMessage(owner.getPrintLogInfo(message, 3));
        } catch (Exception e) {
            e.printStackTrace();
            String ms = "faield to parse write characteristic callback,has exception >> " + e.toString();
            String message = owner.getGeneralLogInfo(owner.logTag, ms, LogLevel.Write_Response, null, true);
            owner.printLogMessage(message);

        } finally {
            owner.finishWrite(serviceId, characterId, writeData, packageType);
        }

    }


    @Override
    public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Callbacks without a device address are dropped before connectedGatt is touched.
        if (gatt == null || gatt.getDevice() == null || gatt.getDevice().getAddress() == null)
            return;

        // Set for every accepted state change, disconnects included.
        owner.connectedGatt = gatt;

        String message = UuidFormatter.format(gatt, status, newState, gatt.getDevice().getAddress());
        String printMsg = owner.getSupperLogInfo(owner.logTag, message, LogLevel.Connect_State_Change, null, true);
        owner.printLogMessage(printMsg);

        // A mismatch with the gatt stored by onGattConnected is only logged; handling goes on with
        // the reporting gatt.
        if (owner.createdGatt != null && !owner.createdGatt.equals(gatt)) {
            String ms = "gatt exception,createObj=" + UuidFormatter.format(owner.createdGatt) + "; thisObj=" + UuidFormatter.format(gatt);
            String mp = owner.getGeneralLogInfo(owner.logTag, ms, LogLevel.Program_Exception, null, true);
            owner.printLogMessage(mp);
        }
        // Only GATT_SUCCESS together with STATE_CONNECTED counts as connected; for example a
        // non-success status with STATE_CONNECTED, or GATT_SUCCESS with STATE_DISCONNECTED, goes
        // to handleDisconnected.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
            owner.lastConnectTime = System.currentTimeMillis();
            owner.handleConnected(gatt, status, newState);
        } else {
            owner.handleDisconnected(gatt, status, newState);
        }
    }

    @Override
    public synchronized void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The action of the current request is captured before onRequestDone, defaulting to
        // UNKNOWN when there is no current request.
        CharacteristicStatus requestStatus = CharacteristicStatus.UNKNOWN;
        if (owner.currentRequest != null) {
            requestStatus = owner.currentRequest.getCharacteristicStatus();
        }
        owner.requestQueue.onRequestDone(owner.currentRequest);
        try {

            UUID serviceId = descriptor.getCharacteristic().getService().getUuid();
            UUID characterId = descriptor.getCharacteristic().getUuid();

            String writeLog = "characteristic=" + UuidFormatter.format(serviceId) + "[" + UuidFormatter.format(characterId) + "]; action=" + UuidFormatter.format(requestStatus) + "; status=" + status;
            String message = owner.getSupperLogInfo(owner.logTag, writeLog, LogLevel.Gatt_Message, null, true);
            owner.printLogMessage(message);
            // Passes the captured action with the ids so the manager can act on the finished
            // descriptor write.
            owner.handleDescriptorWritten(requestStatus, serviceId, characterId);

        } catch (Exception e) {
            String finalMEss = "on descriptor write has exception >>" + e.toString();
            String mess = owner.getSupperLogInfo(owner.logTag, finalMEss, LogLevel.Program_Exception, null, true);
            owner.printLogMessage(mess);
        } finally {
            // Runs whether or not the handling above threw: the next request is polled with false
            // and, when one is returned, releaseRequest is called.
            CharacteristicReadRequest r = owner.pollRequest(false);
            if (r != null && (CharacteristicStatus.READ_CHARACTERISTIC != r.getCharacteristicStatus() || CharacteristicStatus.WRITE_CHARACTERISTIC != r.getCharacteristicStatus())) {
                owner.releaseRequest();
            }
        }
    }


    @Override
    public synchronized void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // An RSSI result completes the current request and then calls finish on the queue.
        owner.requestQueue.onRequestDone(owner.currentRequest);
        owner.requestQueue.finish();

        // The log key is the device address when the gatt has a device, else the manager's log
        // tag.
        String key = owner.logTag;
        if (gatt != null && gatt.getDevice() != null)
            key = gatt.getDevice().getAddress();

        String content = "rssi=" + rssi + "; obj=" + UuidFormatter.format(gatt) + "; from[" + key + "]";
        String message = owner.getGeneralLogInfo(key, content, LogLevel.Operating_Msg, null, true);
        owner.printLogMessage(message);

    }


    @Override
    public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A null gatt or a non-success status reports a null service list.
        if (gatt != null && status == BluetoothGatt.GATT_SUCCESS) {
            owner.connectedGatt = gatt;
            // The list is rebuilt and indexed before its emptiness is checked.
            owner.serviceList = new ServiceList(gatt.getServices());
            owner.indexServices();
            boolean invalidata = owner.serviceList.isEmpty();
            // Both branches pass the list on; an empty list is also logged with its first service
            // uuid, and the device key is registered with ConnectionRegistry.
            if (!invalidata) {
                owner.handleServicesResult(gatt, status, owner.serviceList);
            } else {
                String content = "service{" + UuidFormatter.formatService(owner.serviceList.getFirstServiceUuid()) + "}; status=" + status;
                LogManager.getInstance().log(owner.logTag, LogLevel.Discover_Service, true, content, null);
                ConnectionRegistry.getInstance().register(owner.deviceKey);
                owner.handleServicesResult(gatt, status, owner.serviceList);
            }

        } else
            owner.handleServicesResult(gatt, status, null);
    }


}
