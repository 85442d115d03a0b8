package com.calrovia.ble.protocol.push;

import com.google.protobuf.ByteString;

public class PushSwitchMessageBuilder {
    private PushHeader header;
    private ByteString payload;

    public PushSwitchMessageBuilder setHeader(PushHeader header) {
        this.header = header;
        return this;
    }

    public PushSwitchMessageBuilder setPayload(ByteString payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Gives the same bytes as PushMessageBuilder for the same header and payload.
     */
    public PushMessage build() {
        return new PushMessage(header, payload);
    }
}
