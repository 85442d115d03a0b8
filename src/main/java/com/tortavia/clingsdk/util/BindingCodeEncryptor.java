/*
 * Turns a comma-separated device token into a binding code string using AES in ECB mode.
 * buildBindingCode decrypts the token's two hex halves with no padding and keeps ten characters
 * from each plaintext to form a 20-character device code. It then encrypts each ten-character half
 * and the serial number, each with a trailing comma, using ISO10126 padding, and joins the hex
 * results with commas. Failures inside the cipher steps are caught and logged, surfacing as null
 * values.
 */
package com.tortavia.clingsdk.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class encodes the binding code.
 * Use belowing function to generate binding code:
 * BindingCodeEncryptor.buildBindingCode(String deviceToken, int sn);
 */
public class BindingCodeEncryptor {
    private static final String TAG = BindingCodeEncryptor.class.getSimpleName();

    private BindingCodeEncryptor() {

    }

    /**
     * Builds the binding code from the device token.
     *
     * @param deviceToken
     * @param sn
     * @return bindingCode
     */
    public static String buildBindingCode(String deviceToken, int sn) {
        String bindingCode = null;

        String deviceCode = decryptDeviceCode(deviceToken);
        TagLogger.logInfo(TAG, "decrypt device code: " + deviceCode);

        // Receives null when decryption did not yield exactly 20 characters, since
        // encodeDeviceCode only accepts that length.
        String encryptDeviceCode = encodeDeviceCode(deviceCode);
        TagLogger.logInfo(TAG, "encrypt device code: " + encryptDeviceCode);

        try {
            // A serial of 42 becomes the three bytes of "42,", padded to one 16-byte block, giving
            // 32 hex characters.
            String ciphertextSn = encryptAesToHex("", String.valueOf(sn) + ",");
            bindingCode = encryptDeviceCode + "," + ciphertextSn;
            TagLogger.logInfo(TAG, "encrypt binding code: " + bindingCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bindingCode;
    }

    private static String encryptAesToHex(String key, String src) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String dest = null;
        TagLogger.logInfo(TAG, "encrypt src: " + src);
        dest = bytesToHex(aesEncryptIso10126(key.getBytes("ASCII"), src.getBytes("ASCII")));
        return dest;
    }

    /**
     * Get hex format string from byte array.
     *
     * @param buf
     */
    private static String bytesToHex(byte[] buf) {
        // Null input gives an empty string rather than an exception.
        if (buf == null)
            return "";
        int iLen = buf.length;
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = buf[i];
            // Java bytes are signed, so negatives are shifted into 0 to 255: byte -1 becomes 255
            // and prints as ff, uppercased to FF at the end.
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            // Pads single-digit values so every byte takes two characters, e.g. 10 gives 0a rather
            // than a.
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString().toUpperCase();
    }

    private static byte[] hexToBytes(String str) {
        // Reads two characters per byte; an odd trailing character is dropped, and a non-hex pair
        // throws NumberFormatException.
        int iLen = str.length() / 2;
        byte[] buf = new byte[iLen];
        for (int i = 0; i < iLen; i++) {
            String strTmp = str.substring(i * 2, i * 2 + 2);
            // Parses as int then narrows, so FF gives 255 and then byte -1, the inverse of
            // bytesToHex.
            buf[i] = Integer.valueOf(strTmp, 16).byteValue();
        }
        return buf;
    }

    private static String decryptDeviceCode(String strDecrypt) {
        String strTmp = null;

        // A token without a comma returns null without attempting decryption.
        if (strDecrypt.contains(",")) {
            String[] strValues = strDecrypt.split(",");
            String strFirsttoken = strValues[0];
            String strSecondtoken = strValues[1];

            try {
                TagLogger.logInfo(TAG, "key <KEY>, firsttoken " + strFirsttoken
                        + ", secondtoken " + strSecondtoken);

                String strFirst = decryptHexToString(strFirsttoken, "");

                String strSecond = decryptHexToString(strSecondtoken, "");
                TagLogger.logInfo(TAG, "first " + strFirst + ", second " + strSecond);
                // Each decrypted half contributes only its first ten characters; a half shorter
                // than ten is skipped.
                if (strFirst != null && !strFirst.isEmpty() && strFirst.length() >= 10) {
                    strTmp = strFirst.substring(0, 10);
                }

                if (strSecond != null && !strSecond.isEmpty() && strSecond.length() >= 10) {
                    strTmp += strSecond.substring(0, 10);
                }

                // Rejects any result where a half was missing: if the first half was short, strTmp
                // is null and += yields "null" plus ten characters, 14 in all, which fails this
                // check.
                if (strTmp == null || strTmp.length() != 20) {
                    strTmp = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strTmp;
    }

    private static String decryptHexToString(String hexString, String key) {
        String plain = null;
        try {
            // NoPadding decryption needs a length that is a multiple of 16 bytes, i.e. 32 hex
            // characters; other lengths throw and leave plain null. The bytes are decoded with the
            // platform default charset.
            plain = new String(aesDecryptEcb(key.getBytes("ASCII"), hexToBytes(hexString)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;

    }

    /**
     * AES/ECB decryption without padding.
     */
    private static byte[] aesDecryptEcb(byte[] raw, byte[] src) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] plain = cipher.doFinal(src);
        return plain;
    }

    /**
     * AES/ECB encryption with ISO10126 padding.
     */
    private static byte[] aesEncryptIso10126(byte[] bytKey, byte[] bytS) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(bytKey, "AES");
        // ISO10126 padding fills with random bytes, so encrypting the same input twice gives
        // different ciphertext.
        Cipher cipher = Cipher.getInstance("AES/ECB/ISO10126Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] ret = cipher.doFinal(bytS);
        return ret;
    }

    private static String encodeDeviceCode(String deviceCode) {
        String strEncode = null;
        if (deviceCode != null && !deviceCode.isEmpty() && deviceCode.length() == 20) {
            try {
                String strFirst = deviceCode.substring(0, 10);
                String strSecond = deviceCode.substring(10, 20);
                // Each half is encrypted with a trailing comma: ten characters plus the comma is
                // 11 bytes, padded to one 16-byte block, so each part is 32 hex characters.
                strEncode = encryptAesToHex("", strFirst + ",") + "," + encryptAesToHex("", strSecond + ",");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strEncode;
    }
}
