package com.calrovia.ble.connect.pairing;

/**
 * Connects an A6 scale again after its link dropped while pairing.
 */
class ReconnectRunnable implements Runnable {
    private final PairingDeviceHandler handler;

    ReconnectRunnable(PairingDeviceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Posted by ConnectionCallback when the link drops while the handler is pairing.
        handler.reconnect();
    }
}
