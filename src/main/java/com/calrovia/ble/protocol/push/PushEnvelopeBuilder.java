package com.calrovia.ble.protocol.push;

import com.google.protobuf.ByteString;

/**
 * Same layout as PushMessageBuilder; a header or payload left unset is omitted from the bytes.
 */
public class PushEnvelopeBuilder {
    private PushHeader header;
    private ByteString payload;

    public PushEnvelopeBuilder setHeader(PushHeader header) {
        this.header = header;
        return this;
    }

    public PushEnvelopeBuilder setPayload(ByteString payload) {
        this.payload = payload;
        return this;
    }

    public PushMessage build() {
        return new PushMessage(header, payload);
    }
}
