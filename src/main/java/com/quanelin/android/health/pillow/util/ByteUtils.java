/*
 * Little-endian conversions between short, int and long values and byte arrays, plus reading a
 * whole file into memory. Each encoder puts the least significant byte at index 0, and each
 * decoder reads in the same order, so the pairs round-trip.
 */
package com.quanelin.android.health.pillow.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ByteUtils {
    /**
     * <p>将short转换成byte[]</p>
     *
     * @param i short
     */
    public static byte[] shortToBytes(short i) {
        byte[] ints = new byte[2];
        // Example: 0x1234 gives {0x34, 0x12}.
        ints[1] = (byte) ((i >> 8) & 0xFF);
        ints[0] = (byte) (i & 0xFF);
        return ints;
    }

    public static short bytesToShort(byte[] b) {
        // Masking with 0xFF stops sign extension from filling high bits, e.g. {0xFF, 0x7F} gives
        // 0x7FFF rather than -1.
        return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
    }


    /**
     * <p>java 将long整数转换成一个8字节的byte数组</p>
     *
     * @param i long
     */

    public static byte[] longToBytes(long i) {
        byte[] ints = new byte[8];
        ints[7] = (byte) ((i >> 7 * 8) & 0xFF);
        ints[6] = (byte) ((i >> 6 * 8) & 0xFF);
        ints[5] = (byte) ((i >> 5 * 8) & 0xFF);
        ints[4] = (byte) ((i >> 4 * 8) & 0xFF);
        ints[3] = (byte) ((i >> 3 * 8) & 0xFF);
        ints[2] = (byte) ((i >> 2 * 8) & 0xFF);
        ints[1] = (byte) ((i >> 8) & 0xFF);
        ints[0] = (byte) (i & 0xFF);
        return ints;
    }


    /**
     * java 字节数组（byte[]）转long
     */
    public static long bytesToLong(byte[] bb, int index) {
        // Reads bb[index] through bb[index + 7], so the array needs at least index + 8 bytes. Each
        // byte is widened to long before shifting, because an int shift by 56 would use only 56
        // mod 32 = 24.
        return (((long) bb[index + 7] & 0xff) << 7 * 8) | (((long) bb[index + 6] & 0xff) << 6 * 8)
                | (((long) bb[index + 5] & 0xff) << 5 * 8) | (((long) bb[index + 4] & 0xff) << 4 * 8)
                | (((long) bb[index + 3] & 0xff) << 3 * 8) | (((long) bb[index + 2] & 0xff) << 2 * 8)
                | (((long) bb[index + 1] & 0xff) << 8) | (((long) bb[index] & 0xff));
    }


    /**
     * @param i long
     * @功能描述 将long的低4字节转byte[]
     */
    public static byte[] intToBytes(long i) {
        // Keeps only the low 32 bits; higher bits of the long are dropped.
        byte[] ints = new byte[4];
        ints[3] = (byte) ((i >> 24) & 0xFF);
        ints[2] = (byte) ((i >> 16) & 0xFF);
        ints[1] = (byte) ((i >> 8) & 0xFF);
        ints[0] = (byte) (i & 0xFF);
        return ints;
    }

    public static int bytesToInt(byte[] b, int index) {
        // The result is signed, so a high bit set in b[index + 3] gives a negative int.
        return (b[index] & 0xff) | ((b[index + 1] & 0xff) << 8) | ((b[index + 2] & 0xff) << 16) | ((b[index + 3] & 0xff) << 24);
    }


    // 读取文件
    public static byte[] readFileBytes(String url) {
        // Stays null when an IOException occurs, such as a missing file, so callers must check for
        // null.
        byte[] buffer = null;
        try {
            File file = new File(url);
            System.out.println(file.length());
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            // Copies the file in chunks of up to 1000 bytes until read returns -1 at end of file.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
