package com.calrovia.ble.protocol.push;

/**
 * An AirSync switch message (a setting turned on or off), laid out as a PushMessage.
 */
public class PushSwitchMessage {

    /**
     * Has no class of its own; build gives a plain PushMessage.
     */
    public static PushSwitchMessageBuilder newBuilder() {
        return new PushSwitchMessageBuilder();
    }
}
