package com.calrovia.ble.connect.pairing;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.parser.WriteCallback;
import com.calrovia.ble.protocol.flow.PairingFlow;

/**
 * What an A6 scale sends while pairing: its auth request (the code is kept and acked once the
 * flow waits for it) and its acks, 1 success or 2 failure, to the register, bind or unbind
 * frame of the current step.
 */
class ResponseHandler extends WriteCallback {
    private final PairingDeviceHandler handler;

    ResponseHandler(PairingDeviceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onLoginReceived(String macAddress, ProtocolStateTracker packet) {
        // The first four hex characters are dropped and the rest is kept as the auth code. Data
        // shorter than four characters throws.
        handler.authCode = packet.getData().substring(4);
        handler.authReceived = true;
        handler.busy = true;
        // In any other step the code is only kept, and the ack goes out once the flow reaches
        // RECEIVE_AUTH.
        if (handler.currentFlow == PairingFlow.RECEIVE_AUTH) {
            handler.sendData(handler.bleWriter.buildAck(true), GattUuids.DEVICE_SERVICE_UUID_A6, GattUuids.DEVICE_A6_WRITE_ACK_UUID,
                    1, PacketProfile.UNKNOWN, PacketType.UNKNOWN);
        }
    }

    @Override
    public void onAckPacket(String macAddress, ProtocolStateTracker packet) {
        // The ack is read as hex, so "01" gives 1 (success) and "02" gives 2 (failure). Data that
        // is not hex throws.
        Integer result = Integer.valueOf(packet.getData(), 16);
        switch (handler.currentFlow) {
            case WRITE_REGISTER:
            case RECEIVE_REGISTER_RESULT:
                handler.registerResult = result;
                break;
            case WRITE_BIND_NOTICE:
            case RECEIVE_BIND_RESULT:
            case WRITE_USER_INFO:
            case USER_INFO_CONFIRM:
                handler.bindResult = result;
                break;
            case WRITE_UNBIND_NOTICE:
            case RECEIVE_UNBIND_RESULT:
                handler.unbindResult = result;
                break;
            default:
                // An ack in any other step is dropped, and the flow result is not handled.
                return;
        }
        handler.handleFlowResult();
    }
}
