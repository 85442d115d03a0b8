package com.quanelin.android.health.pillow.util;

/**
 * 固件文件校验和：所有字节（无符号）累加的 32 位和
 */
public class ChecksumUtil {
    public static int getChecksum(byte[] data) {
        int sum = 0;
        if (data != null) {
            for (byte b : data) {
                // Masking makes each byte unsigned, so 0xFF adds 255, not -1. A null array gives
                // 0, and the int sum wraps on overflow.
                sum += b & 0xFF;
            }
        }
        return sum;
    }
}
