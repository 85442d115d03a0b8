package com.calrovia.ble.protocol.push;

/**
 * Builders of the envelope that carries a hex payload with the session's header.
 */
public class PushEnvelopeFactory {

    /**
     * Returns a new builder on each call; builders are never shared.
     */
    public static PushEnvelopeBuilder newBuilder() {
        return new PushEnvelopeBuilder();
    }
}
