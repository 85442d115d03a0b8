package com.calrovia.ble.call;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Byte, hex and number helpers shared by the packet builders and parsers. Multi-byte values are
 * big-endian unless a byte order is given.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // >> sign-extends a negative byte, and the mask keeps only the high nibble, so -1
            // gives "FF".
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String bytesToHex(byte[] data) {
        return toHex(data);
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }

    public static String bytesToHexString(byte[] data) {
        return toHex(data);
    }

    /**
     * hex with a space between bytes, for logs; "null" for no data
     */
    public static String formatBytes(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Only spaces are removed. Other separators or an odd digit count throw
        // IllegalArgumentException.
        return toBytes(hex.replace(" ", "").toCharArray());
    }

    public static byte[] hexToBytes(char[] hex) {
        return toBytes(hex);
    }

    public static byte[] hexStringToBytes(String hex) {
        // Unlike hexToBytes, an empty string gives null rather than an empty array.
        if (hex == null || hex.length() == 0) {
            return null;
        }
        return hexToBytes(hex);
    }

    public static byte[] toBytes(char[] hex) {
        if ((hex.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex[i * 2], 16);
            int lo = Character.digit(hex[i * 2 + 1], 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Illegal hexadecimal character at index " + i * 2);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static byte[] stringToBytes(String text) {
        // Uses the platform default charset, which can differ from the explicit UTF-8 used by
        // KReminderUtils.
        return text == null ? null : text.getBytes();
    }

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }

    /**
     * big-endian unsigned value of up to four bytes
     */
    public static int bytesToInt(byte[] data) {
        // Bytes beyond four shift the leading ones out, and 0x80 0x00 0x00 0x00 gives a negative
        // int.
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static long toNumber(byte[] data) {
        // Null gives 0. Eight bytes with the top bit set come out negative.
        long value = 0;
        if (data != null) {
            for (byte b : data) {
                value = (value << 8) | (b & 0xFF);
            }
        }
        return value;
    }

    public static int readShort(byte[] data, ByteOrder order) {
        // Reads only the first two bytes, masked to 0..65535. Fewer than two bytes throws.
        return ByteBuffer.wrap(data, 0, 2).order(order).getShort() & 0xFFFF;
    }

    /**
     * a 7-byte date time (year little-endian, month, day, hours, minutes, seconds) as text
     */
    public static String bytesToTimestamp(byte[] data) {
        return new com.calrovia.ble.bean.CurrentTime(data).getTime();
    }

    public static byte[] toBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] toBytes(long value) {
        // Keeps only the low 32 bits of the long.
        return toBytes((int) value);
    }

    public static byte[] shortToBytes(short value) {
        return ByteBuffer.allocate(2).putShort(value).array();
    }

    public static byte[] toShortBytes(int value) {
        // Keeps the low 16 bits, big-endian: 0x12345 gives 0x23 0x45.
        return shortToBytes((short) value);
    }

    public static String floatToHex(float value) {
        // Eight lowercase hex digits of the float's bits. 1.0f gives 3f800000, and 0.0f is padded
        // from "0" to 00000000.
        return padLeft(Integer.toHexString(Float.floatToIntBits(value)), 8);
    }

    public static String padLeft(String text, int length) {
        StringBuilder sb = new StringBuilder();
        // Never truncates: text longer than length comes back unchanged.
        for (int i = text.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }

    public static String padHex(String text, int length) {
        return padLeft(text, length);
    }

    public static String padRight(String text, int length) {
        StringBuilder sb = new StringBuilder(text);
        // Pads with '0' characters, not spaces.
        while (sb.length() < length) {
            sb.append('0');
        }
        return sb.toString();
    }

    /**
     * at most length characters of the text; "" for none
     */
    public static String truncate(String text, int length) {
        // A negative length throws from substring.
        if (text == null) {
            return "";
        }
        return text.length() > length ? text.substring(0, length) : text;
    }

    /**
     * IEEE-11073 16-bit SFLOAT, little-endian: 4-bit exponent, 12-bit mantissa
     */
    public static float parseSFloat(byte[] data) {
        // Low byte first. Bytes 0x7B 0xF0 give raw 0xF07B, mantissa 0x07B = 123 and exponent 0xF =
        // -1, so 12.3.
        int raw = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
        int mantissa = raw & 0x0FFF;
        int exponent = (raw >> 12) & 0x0F;
        // Both fields are two's complement: a mantissa of 0x800 or more is negative, and so is an
        // exponent of 8 or more.
        if (mantissa >= 0x0800) {
            mantissa = -(0x1000 - mantissa);
        }
        if (exponent >= 0x08) {
            exponent = -(0x10 - exponent);
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }

    /**
     * CRC-32 (table 0xEDB88320, no final xor) of the bytes a hex string holds, as 8 hex digits
     */
    public static String calculateCrc(String hex) {
        byte[] data = hexToBytes(hex);
        // The initial value is 0, so an empty string gives 00000000.
        long crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF);
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) == 1 ? (0xEDB88320L ^ (crc >> 1)) : (crc >> 1);
            }
        }
        // Padding keeps leading zeros, so 0x1F prints as 0000001F.
        return padLeft(Long.toHexString(crc), 8).toUpperCase(Locale.ENGLISH);
    }

    public static boolean isSameCrc(String crc, String other) {
        // Case-insensitive. A null on either side gives false, even when both are null.
        return crc != null && other != null && crc.equalsIgnoreCase(other);
    }

    /**
     * the token's bytes xor-ed with the second code, repeated over the token's length
     */
    public static byte[] createKey(String token, byte[] secondCode) {
        byte[] key = hexToBytes(token);
        // A missing or empty second code returns the token bytes unchanged, and a null token
        // returns null.
        if (key == null || secondCode == null || secondCode.length == 0) {
            return key;
        }
        for (int i = 0; i < key.length; i++) {
            // A shorter second code repeats. With 2 bytes, token byte 2 uses second-code byte 0.
            key[i] = (byte) (key[i] ^ secondCode[i % secondCode.length]);
        }
        return key;
    }
}
