package com.calrovia.ble.connect.pairing;

import com.calrovia.ble.packet.ResponsePacket;

/**
 * Writes the frame at the head of the A6 handler's queue, the one waiting behind an earlier write.
 */
class ResendRunnable implements Runnable {
    private final PairingDeviceHandler handler;

    ResendRunnable(PairingDeviceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Peek, not poll: the frame stays queued until its write completes, and then
        // ConnectionCallback removes it.
        ResponsePacket head = handler.pendingWrites.peek();
        if (head != null) {
            handler.writePacket(head.getResponseBytes(), head.getServiceUuid(), head.getWriteCharacteristic(),
                    head.getWriteMode(), head.getCmdCode(), head.getPacketType());
        }
    }
}
