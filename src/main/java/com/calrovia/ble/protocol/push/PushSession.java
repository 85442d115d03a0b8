package com.calrovia.ble.protocol.push;

/**
 * The header of the AirSync session: type 0, a request of the device's own.
 */
public class PushSession {
    /**
     * The type is final, so one instance serves every message.
     */
    private static final PushHeader SESSION = new PushHeader(0);

    public static PushHeader getSession() {
        return SESSION;
    }
}
