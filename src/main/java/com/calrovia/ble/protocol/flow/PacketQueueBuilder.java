package com.calrovia.ble.protocol.flow;

import com.calrovia.ble.bean.LsDeviceInfo;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The steps a data-receive connection goes through once connected.
 */
public class PacketQueueBuilder {

    /**
     * blood-pressure monitor: read its information, feature and battery, set its clock, turn on
     * its measurement indications, then wait for measurements until it disconnects
     */
    public static Queue<PairingFlow> buildSyncQueue(LsDeviceInfo deviceInfo) {
        // A new queue on every call, so the caller can poll it empty. The steps run in insertion
        // order.
        Queue<PairingFlow> queue = new LinkedList<PairingFlow>();
        queue.add(PairingFlow.READ_DEVICE_INFO);
        queue.add(PairingFlow.READ_FEATURE_INFO);
        queue.add(PairingFlow.READ_BATTERY_INFO);
        queue.add(PairingFlow.SYNCING_DEVICE_TIME);
        // Indications go on only after the clock is set, and waiting for disconnect stays last.
        queue.add(PairingFlow.SET_INDICATE_FOR_CHARACTERISTICS);
        queue.add(PairingFlow.WAITING_FOR_DISCONNECT);
        return queue;
    }
}
