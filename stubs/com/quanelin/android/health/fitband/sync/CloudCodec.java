// Stand-in for the sleep-analysis server's request/reply codec (its real encoding is outside code): Base64 of UTF-8; the replacement server decodes and answers with it.
package com.quanelin.android.health.fitband.sync;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

class CloudCodec {
    static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
