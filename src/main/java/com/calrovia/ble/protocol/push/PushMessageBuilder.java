package com.calrovia.ble.protocol.push;

import com.google.protobuf.ByteString;

public class PushMessageBuilder {
    private PushHeader header;
    private ByteString payload;

    public PushMessageBuilder setHeader(PushHeader header) {
        this.header = header;
        return this;
    }

    public PushMessageBuilder setPayload(ByteString payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Nothing is checked here; a null header or payload just drops that field.
     */
    public PushMessage build() {
        return new PushMessage(header, payload);
    }
}
