package com.quanelin.android.health.utils;

/**
 * 十六进制字符串与字节数组的转换，输出为大写、无空格
 */
public class HexUtil {

    /**
     * Throwing here also stops creation through reflection; all members are static.
     */
    private HexUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * "A5FB01" -> {0xA5, 0xFB, 0x01}，忽略空格
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Only spaces are removed. Any other non-hex character makes parseInt throw
        // NumberFormatException.
        hex = hex.replace(" ", "");
        // An odd digit count drops the last digit. For example, "A5F" gives {0xA5}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 前 length 个字节转为十六进制字符串
     */
    public static String bytesToHexString(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        // Stops at the array end even when length is larger, so no index error is raised.
        for (int i = 0; i < length && i < bytes.length; i++) {
            // Masking with 0xff keeps negative bytes as two digits. For example, (byte) 0xFB gives
            // "FB".
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
