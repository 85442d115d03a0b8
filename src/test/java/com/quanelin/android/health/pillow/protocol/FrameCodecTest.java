package com.quanelin.android.health.pillow.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameCodecTest {

    @Test
    public void reservedBytesInsideAFrameAreEscapedAndRestored() {
        byte[] frame = {0x7c, 0x01, 0x7c, 0x7d, 0x7e, 0x02, 0x7e};
        byte[] escaped = FrameCodec.escape(frame);
        assertArrayEquals(new byte[]{0x7c, 0x01, 0x7d, 0x5c, 0x7d, 0x5d, 0x7d, 0x5e, 0x02, 0x7e}, escaped);
        assertArrayEquals(frame, FrameCodec.unescape(escaped));
    }

    @Test
    public void checksumWrapsModulo256() {
        assertEquals((byte) 0x01, FrameCodec.checksum(new byte[]{(byte) 0xff, 0x02}));
    }
}
