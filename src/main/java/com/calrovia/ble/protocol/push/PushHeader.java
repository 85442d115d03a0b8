package com.calrovia.ble.protocol.push;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * AirSync base request/response header: field 1, the type (varint).
 */
public class PushHeader {
    final int type;

    PushHeader(int type) {
        this.type = type;
    }

    public static PushHeaderBuilder newBuilder() {
        return new PushHeaderBuilder();
    }

    public int getType() {
        return type;
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CodedOutputStream coded = CodedOutputStream.newInstance(out);
            // Written even when it is 0: type 0 gives the bytes 08 00 (tag 1<<3|0, then the
            // value). A negative type takes a ten-byte varint.
            coded.writeInt32(1, type);
            coded.flush();
            return out.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail on write, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
