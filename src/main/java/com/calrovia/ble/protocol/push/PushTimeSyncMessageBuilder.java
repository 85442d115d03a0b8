package com.calrovia.ble.protocol.push;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PushTimeSyncMessageBuilder {
    private PushHeader header;
    private int type;
    private int size;
    private int timezone;
    private int timestamp;

    public PushTimeSyncMessageBuilder setHeader(PushHeader header) {
        this.header = header;
        return this;
    }

    public PushTimeSyncMessageBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public PushTimeSyncMessageBuilder setSize(int size) {
        this.size = size;
        return this;
    }

    public PushTimeSyncMessageBuilder setTimezone(int timezone) {
        this.timezone = timezone;
        return this;
    }

    public PushTimeSyncMessageBuilder setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * the message, its fields after the header carried as the payload's bytes
     */
    public PushMessage build() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CodedOutputStream coded = CodedOutputStream.newInstance(out);
            coded.writeInt32(2, type);
            coded.writeInt32(3, size);
            // Zigzag encoding: -5 becomes 9 and +8 becomes 16, so a negative zone stays one byte
            // instead of ten.
            coded.writeSInt32(4, timezone);
            // Seconds held in an int, so the value has to fit in 31 bits.
            coded.writeInt32(5, timestamp);
            coded.flush();
            // Fields 2–5 are appended raw after the header field. They sit at the top level beside
            // it, not inside a length-delimited field 2.
            return new TimeSync(header, out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class TimeSync extends PushMessage {
        private final byte[] fields;

        TimeSync(PushHeader header, byte[] fields) {
            // The payload is null, so super.toByteArray writes only the header field.
            super(header, null);
            this.fields = fields;
        }

        @Override
        public byte[] toByteArray() {
            // For example, header type 0 and type 1 start the bytes as 0A 02 08 00 10 01.
            byte[] head = super.toByteArray();
            byte[] all = new byte[head.length + fields.length];
            System.arraycopy(head, 0, all, 0, head.length);
            System.arraycopy(fields, 0, all, head.length, fields.length);
            return all;
        }
    }
}
