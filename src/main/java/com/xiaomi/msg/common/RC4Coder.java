/*
 * Applies the RC4 stream cipher. initKey builds the 256-byte permutation from the key, and
 * enOrDecodeRC4 XORs each data byte with the next keystream byte. Because XOR is its own inverse,
 * the same call with the same key both encrypts and decrypts.
 */
package com.xiaomi.msg.common;

public class RC4Coder {

    public static byte[] enOrDecodeRC4(byte[] data, byte[] key) {
        // 初始化S-BOX
        byte[] s = initKey(key);

        byte[] result = new byte[data.length];
        int i = 0, j = 0, t = 0;
        // 加解密
        for (int n = 0; n < data.length; n++) {
            // Masking with 0xff keeps indices in 0..255 and reads bytes unsigned, since Java bytes
            // are signed.
            i = (i + 1) & 0xff;
            j = (j + (s[i] & 0xff)) & 0xff;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            t = ((s[i] & 0xff) + (s[j] & 0xff)) & 0xff;
            int k = s[t];
            result[n] = (byte) (data[n] ^ k);
        }
        return result;
    }

    private static byte[] initKey(byte[] key) {
        byte s[] = new byte[256];
        for (int n = 0; n < 256; n++) {
            s[n] = (byte) n;
        }
        if (key == null || key.length == 0)
            return null;

        int j = 0;
        int t = 0;
        for (int i = 0; i < 256; i++) {
            t = ((key[j] & 0xff) + (s[i] & 0xff) + t) & 0xff;
            byte temp = s[i];
            s[i] = s[t];
            s[t] = temp;
            j++;
            j %= key.length;
        }
        return s;
    }
}
