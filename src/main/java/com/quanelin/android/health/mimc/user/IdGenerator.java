/*
 * Builds message IDs from a random five-character prefix, fixed when the class loads, plus a dash
 * and a counter, e.g. "aB3x9-0", then "aB3x9-1".
 */
package com.quanelin.android.health.mimc.user;

import java.util.Random;

public class IdGenerator {
    /**
     * 生成消息ID
     */
    private static String prefix = randomString(5) + "-";
    private static long counter = 0;

    /**
     * Synchronized so concurrent callers never receive the same counter value.
     */
    public synchronized static String nextId() {
        return(prefix + Long.toString(counter++));
    }

    public static String randomString(int length) {
        // Lengths below 1 give null rather than an empty string.
        if (length < 1) {
            return null;
        }
        Random randGen = new Random();
        StringBuffer randBuffer = new StringBuffer();
        for (int i = 0; i < length; i++){
            randBuffer.append("0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(randGen.nextInt("0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length())));
        }
        return randBuffer.toString();
    }
}
