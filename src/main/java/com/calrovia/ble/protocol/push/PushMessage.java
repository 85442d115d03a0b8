package com.calrovia.ble.protocol.push;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An AirSync message: field 1 the header, field 2 the payload. The switch message and the
 * envelope are laid out the same way.
 */
public class PushMessage {
    final PushHeader header;
    final ByteString payload;

    PushMessage(PushHeader header, ByteString payload) {
        this.header = header;
        this.payload = payload;
    }

    public static PushMessageBuilder newBuilder() {
        return new PushMessageBuilder();
    }

    public ByteString getPayload() {
        return payload;
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CodedOutputStream coded = CodedOutputStream.newInstance(out);
            // A null header or payload leaves its field out of the bytes entirely, so no empty
            // field is written.
            if (header != null) {
                // The header goes nested as length-delimited field 1. A type 0 header gives 0A 02
                // 08 00.
                coded.writeByteArray(1, header.toByteArray());
            }
            if (payload != null) {
                // An empty ByteString still writes the tag and a zero length: 12 00.
                coded.writeBytes(2, payload);
            }
            coded.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
