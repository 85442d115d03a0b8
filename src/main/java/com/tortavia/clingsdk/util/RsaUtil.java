/*
 * Encrypts strings with an RSA public key under PKCS#1 v1.5 padding and returns Base64 text
 * without line breaks. buildPublicKey turns a Base64 modulus and exponent into a key. setPublicKey
 * stores a key in a static field that encrypt reads, so setPublicKey must be called before
 * encrypt. Input longer than the cipher's block size is split into chunks that are encrypted
 * separately and concatenated.
 */
package com.tortavia.clingsdk.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    private static final String tag = RsaUtil.class.getSimpleName();

    private static final String[] PRIVATE_KEY_FIELDS = new String[]{
            "Modulus",
            "Exponent",
            "P",
            "Q",
            "DP",
            "DQ",
            "InverseQ",
            "D",
    };
    private static final String[] PUBLIC_KEY_FIELDS = new String[]{
            "Modulus",
            "Exponent"
    };
    /**
     * With this padding, each doFinal output is as long as the key modulus, so chunked ciphertext
     * is a plain run of equal-length blocks.
     */
    private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static RSAPublicKey publicKey = null;
    private static RSAPrivateKey privateKey = null;

    private RsaUtil() {
        TagLogger.enableTag(tag);
    }

    public static String encrypt(String s) {
        return encryptWith(s, publicKey);
    }

    /**
     * Any exception is printed and turns into a null result.
     */
    public static String encryptWith(String s, PublicKey key) {
        try {
            byte[] bytes = s.getBytes("UTF-8");

            // Ready the cipher
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // If the string will fit in one pass, just run it through
            int blockSize = cipher.getBlockSize();

            if (s.length() <= blockSize) {
                // Run straight through doFinal();
                byte[] cipherData = cipher.doFinal(bytes);
                // Encode the data and return the result
                return Base64.encodeToString(cipherData, Base64.NO_WRAP);
            } else {
                // Run through in blocks
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                // Reads blockSize bytes at a time, and the last chunk keeps only the bytes
                // actually read. For example, 250 bytes with a block size of 100 give chunks of
                // 100, 100 and 50.
                byte[] buffer = new byte[blockSize];
                int bytesRead = bais.read(buffer, 0, blockSize);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (bytesRead > 0) {
                    // If we read fewer bytes than the block size, output only those
                    // bytes
                    byte[] block = new byte[bytesRead];
                    System.arraycopy(buffer, 0, block, 0, bytesRead);

                    // Run through the cipher
                    byte[] cipherData;
                    // Each chunk gets its own doFinal, which also resets the cipher for the next
                    // chunk.
                    cipherData = cipher.doFinal(block);

                    // Add the processed block to the collected output
                    baos.write(cipherData, 0, cipherData.length);

                    bytesRead = bais.read(buffer, 0, blockSize);
                }

                String output = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                bais.close();
                baos.close();

                return output;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setPublicKey(RSAPublicKey key) {
        publicKey = key;
    }

    /**
     * Both strings are Base64-decoded outside the try, so decoding errors reach the caller.
     * BigInteger(1, bytes) reads the bytes as an unsigned big-endian number, so the single byte
     * 0x80 gives 128 rather than -128. Key-factory errors are logged and return null.
     */
    public static RSAPublicKey buildPublicKey(String inputModulusStr, String inputExponentStr) {
        byte[] inputModulus = Base64.decode(inputModulusStr, Base64.NO_WRAP);
        byte[] inputExponent = Base64.decode(inputExponentStr, Base64.NO_WRAP);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(
                    new BigInteger(1, inputModulus),
                    new BigInteger(1, inputExponent));
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            TagLogger.logInfo(tag, e.getMessage());
            return null;
        } catch (InvalidKeySpecException e) {
            TagLogger.logInfo(tag, e.getMessage());
            return null;
        }
    }
}
