package com.calrovia.ble.util;

import java.nio.charset.Charset;

/**
 * Reads the entries of a scale's user list: command byte, user number, user name (ASCII).
 */
public class DataParser {

    public static int parseUserNumber(byte[] packet) {
        // Masked so user numbers 128–255 don't come out negative.
        return packet[1] & 0xFF;
    }

    public static String parseUserName(byte[] packet) {
        // trim also strips NUL padding, since it drops every char at or below a space. A packet
        // shorter than 2 bytes throws.
        return new String(packet, 2, packet.length - 2, Charset.forName("US-ASCII")).trim();
    }
}
