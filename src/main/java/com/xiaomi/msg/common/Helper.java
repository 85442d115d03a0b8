/*
 * Gathers static helpers for connection ids, unsigned widening, big-endian conversion of longs and
 * shorts, local IPv4 lookup and per-connection packet numbering. The packet counters live in one
 * shared map keyed by connection id. generatePacketId creates an entry starting at 1 and advances
 * it, and getPacketId reads the next id to be issued. handleConnClose drops the entry, so a later
 * connection with the same id starts over at 1.
 */
package com.xiaomi.msg.common;

import com.xiaomi.msg.logger.MIMCLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Helper {
    private static final String TAG = "Helper";
    /**
     * Holds, per connection, the next packet id to hand out.
     */
    private static Map<Long, Long> connIdToPacketId = new ConcurrentHashMap<>();
    private static long initialPacketId = 1;

    public static long generateConnectionId() {
        long label = com.xiaomi.msg.common.Constants.random.nextLong();
        // Redraws until the value is not -1, so -1 is never returned as a connection id.
        while (label == -1) {
            label = com.xiaomi.msg.common.Constants.random.nextLong();
        }
        return label;
    }

    public static int toUnsignedInt(byte number) {
        // Masking with 255 keeps the low 8 bits without sign extension, so byte -1 becomes 255.
        return number & 255;
    }


    public static int toUnsignedInt(short number) {
        return number & 65535;
    }


    public static long toUnsignedLong(int number) {
        // The long mask keeps all 32 bits as an unsigned value, so int -1 becomes 4294967295.
        long result = number & 4294967295L;
        return result;
    }

    public static String getLocalIp() {
        try {
            Enumeration allNetInterfaces = NetworkInterface.getNetworkInterfaces();

            NetworkInterface netInterface = null;
            InetAddress ip = null;
            while (allNetInterfaces.hasMoreElements()) {
                netInterface = (NetworkInterface) allNetInterfaces.nextElement();
                Enumeration addresses = netInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    ip = (InetAddress) addresses.nextElement();
                    // Takes the first non-loopback IPv4 address in interface enumeration order.
                    // Returns null if none is found or if enumeration throws.
                    if (ip != null && ip instanceof Inet4Address &&
                            !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            MIMCLog.e(TAG, "getLocalIp error, ", e);
        }
        return null;
    }

    public static byte[] longToBytes(long x) {
        // ByteBuffer defaults to big-endian, so the most significant byte comes first. bytesToLong
        // reads it back in the same order.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(x);
        return buffer.array();
    }

    public static long bytesToLong(byte[] bytes) {
        // Reads only the first 8 bytes. An array shorter than 8 makes getLong throw
        // BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.getLong();
    }

    public static byte[] shortToBytes(short x) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(x);
        return buffer.array();
    }

    public static short bytesToShort(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.getShort();
    }


    public static long getPacketId(long connectionId) {
        return connIdToPacketId.get(connectionId);
    }

    /**
     * Synchronized so the read-then-increment of one entry is not interleaved between callers. For
     * a new connection the call returns 1 and stores 2, and the next call returns 2.
     */
    public static synchronized long generatePacketId(long connectionId) {
        if (!connIdToPacketId.containsKey(connectionId)) {
            connIdToPacketId.put(connectionId, initialPacketId);
        }
        long packetId = connIdToPacketId.get(connectionId);
        connIdToPacketId.put(connectionId, packetId + 1);
        return packetId;
    }

    public static void handleConnClose(long connectionId) {
        if (Helper.connIdToPacketId.containsKey(connectionId)) {
            Helper.connIdToPacketId.remove(connectionId);
        }
    }
}
