package com.calrovia.ble.protocol.step;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.protocol.flow.PairingFlow;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The steps that pair a device of each protocol.
 */
public class StepQueueBuilder {

    /**
     * A6: read its information and features, turn on its indications, answer its auth, register
     * the ID the app gives, bind with the app's confirmation, then disconnect.
     * A2/A3: turn on its notifications, take its password, write the broadcast ID, take its
     * random number, write the key; an A3 then binds the user number the app chooses.
     */
    public static Queue<PairingFlow> buildPairingSteps(LsDeviceInfo deviceInfo) {
        Queue<PairingFlow> queue = new LinkedList<PairingFlow>();
        // The protocol name is compared case-insensitively. A null protocol matches neither A6 nor
        // A2 and takes the A3 path.
        if (ProtocolType.A6.toString().equalsIgnoreCase(deviceInfo.getProtocolType())) {
            queue.add(PairingFlow.READ_DEVICE_INFO);
            queue.add(PairingFlow.READ_FEATURE_INFO);
            queue.add(PairingFlow.SET_INDICATE_FOR_CHARACTERISTICS);
            queue.add(PairingFlow.RECEIVE_AUTH);
            queue.add(PairingFlow.WRITE_AUTH_RESPONSE);
            queue.add(PairingFlow.REQUEST_DEVICE_ID);
            queue.add(PairingFlow.WRITE_REGISTER);
            queue.add(PairingFlow.RECEIVE_REGISTER_RESULT);
            queue.add(PairingFlow.REQUEST_BIND_STATE);
            queue.add(PairingFlow.WRITE_BIND_NOTICE);
            queue.add(PairingFlow.RECEIVE_BIND_RESULT);
            queue.add(PairingFlow.WRITE_DISCONNECT);
            return queue;
        }
        // Every protocol other than A6 comes here, not only A2 and A3.
        queue.add(PairingFlow.SET_NOTIFY_FOR_CHARACTERISTICS);
        queue.add(PairingFlow.RECEIVE_PASSWORD);
        queue.add(PairingFlow.WRITE_BROADCAST_ID);
        queue.add(PairingFlow.RECEIVE_RANDOM_NUMBER);
        // The key can only be written after the random number has been received.
        queue.add(PairingFlow.WRITE_XOR_RESULTS);
        // Only A2 skips binding; any other protocol that reaches here, including an unknown one,
        // binds a user number.
        if (!ProtocolType.A2.toString().equalsIgnoreCase(deviceInfo.getProtocolType())) {
            queue.add(PairingFlow.WRITE_BIND_USER_NUMBER);
        }
        queue.add(PairingFlow.PROCESSING_PAIRED_RESULTS);
        return queue;
    }
}
