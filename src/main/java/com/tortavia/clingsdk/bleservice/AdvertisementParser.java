/*
 * Turns raw BLE advertisement bytes into the advertised service UUIDs and the complete local name,
 * wrapped in a ParsedAdvertisement. parse walks the payload as a sequence of records, each made of
 * a length byte, a type byte and data, reading multi-byte values little-endian. 16-bit UUIDs are
 * widened onto the Bluetooth base UUID, and 128-bit UUIDs are read as two longs. The name is
 * decoded as UTF-8, and records of any other type are skipped by length.
 */
package com.tortavia.clingsdk.bleservice;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdvertisementParser {
    private static final String TAG = AdvertisementParser.class.getSimpleName();
    public static class ParsedAdvertisement {
        public ParsedAdvertisement(List<UUID> uuids, String name) {
            serviceUuids = uuids;
            localName = name;
        }

        private List<UUID> serviceUuids;
        private String localName;

        public String getLocalName() {
            return localName;
        }
    }

    public static ParsedAdvertisement parse(byte[] advertismentData) {
        List<UUID> names = new ArrayList<UUID>();
        String name = null;
        if(advertismentData != null) {
            ByteBuffer buffer = ByteBuffer.wrap(advertismentData).order(ByteOrder.LITTLE_ENDIAN);
            // A record needs at least a length byte, a type byte and one more byte. A zero length
            // (trailing padding) or a length longer than the bytes left ends parsing, and whatever
            // was collected so far is kept.
            while (buffer.remaining() > 2) {
                // Masking makes the length unsigned, so a byte such as 0xC8 reads as 200 rather
                // than -56.
                int length = buffer.get() & 0xFF;
                if (length == 0) break;
                if (length > buffer.remaining()) break;

                byte type = buffer.get();
                // The length counts the type byte, so length 5 for type 0x03 leaves 4 data bytes,
                // which is two 16-bit UUIDs.
                int dataLength = length - 1;
                switch (type) {
                    case 0x02: // Partial list of 16-bit UUIDs
                    case 0x03: // Complete list of 16-bit UUIDs
                        while (dataLength >= 2) {
                            // getShort returns a signed short, and Formatter adds 2^16 to negative
                            // shorts for %x. So the bytes E0 FF give 0xFFE0 and then
                            // 0000ffe0-0000-1000-8000-00805f9b34fb.
                            names.add(UUID.fromString(String.format(
                                    "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                            dataLength -= 2;

                        }
                        ((Buffer) buffer).position(buffer.position() + dataLength);
                        break;

                    case 0x06: // Partial list of 128-bit UUIDs
                    case 0x07: // Complete list of 128-bit UUIDs
                        while (dataLength >= 16) {
                            // The 16 bytes arrive least significant first, so the first
                            // little-endian long is the low half of the UUID.
                            long lsb = buffer.getLong();
                            long msb = buffer.getLong();
                            names.add(new UUID(msb, lsb));
                            dataLength -= 16;
                        }
                        ((Buffer) buffer).position(buffer.position() + dataLength);
                        break;

                    case 0x09: // Complete local name
                        // The earlier length check guarantees dataLength bytes remain, so this
                        // read cannot underflow. A later 0x09 record overwrites an earlier name.
                        byte[] nameBytes = new byte[dataLength];
                        buffer.get(nameBytes);
                        try {
                            name = new String(nameBytes, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        break;

                    default: // skip
                        ((Buffer) buffer).position(buffer.position() + dataLength);
                        break;
                }
            }

            // An empty or fully skipped payload still yields an empty list and a null name.
            return new ParsedAdvertisement(names, name);
        } else{
            return new ParsedAdvertisement(names, name);
        }
    }
}
