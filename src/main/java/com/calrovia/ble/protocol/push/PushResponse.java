package com.calrovia.ble.protocol.push;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * A device's AirSync reply: field 1 the header, field 2 the payload; other fields are skipped.
 */
public class PushResponse {
    private final ByteString payload;

    private PushResponse(ByteString payload) {
        this.payload = payload;
    }

    public static PushResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        ByteString payload = null;
        try {
            CodedInputStream in = CodedInputStream.newInstance(data);
            int tag;
            while ((tag = in.readTag()) != 0) {
                // Tag 18 is field 2 with wire type 2 (length-delimited). If field 2 repeats, the
                // last one wins.
                if (tag == ((2 << 3) | 2)) {
                    payload = in.readBytes();
                } else if (!in.skipField(tag)) {
                    break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            // Any other read failure is reported as the same parse exception.
            throw new InvalidProtocolBufferException(e.getMessage());
        }
        // With no field 2, the payload is EMPTY, so getPayload never returns null.
        return new PushResponse(payload == null ? ByteString.EMPTY : payload);
    }

    public ByteString getPayload() {
        return payload;
    }
}
