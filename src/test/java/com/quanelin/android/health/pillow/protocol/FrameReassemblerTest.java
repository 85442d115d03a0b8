package com.quanelin.android.health.pillow.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quanelin.android.health.pillow.util.ByteUtils;

import java.util.Arrays;

import org.junit.Test;

public class FrameReassemblerTest {

    private static byte[] historyFrame(int type, long start, long stop) {
        byte[] frame = new byte[25];
        frame[0] = FrameCodec.FRAME_HEADER;
        frame[1] = FrameCodec.FRAME_PREFIX[0];
        frame[2] = FrameCodec.FRAME_PREFIX[1];
        frame[3] = 0x0c;
        frame[4] = 25;
        frame[6] = (byte) type;
        System.arraycopy(ByteUtils.longToBytes(start), 0, frame, 7, 8);
        System.arraycopy(ByteUtils.longToBytes(stop), 0, frame, 15, 8);
        frame[23] = FrameCodec.checksum(Arrays.copyOfRange(frame, 1, 23));
        frame[24] = FrameCodec.FRAME_TAIL;
        return frame;
    }

    @Test
    public void historyFrameSplitOverNotificationsIsRebuiltAndItsTimesRead() {
        long start = 0x5c7e7d7cL; // each reserved byte appears, so the frame is escaped
        long stop = start + 7 * 3600;
        byte[] frame = historyFrame(0x01, start, stop);
        byte[] sent = FrameCodec.escape(frame);

        assertNull(FrameReassembler.reassemble(Arrays.copyOfRange(sent, 0, 20)));
        byte[] data = FrameReassembler.reassemble(Arrays.copyOfRange(sent, 20, sent.length));

        assertArrayEquals(frame, data);
        assertEquals(data[data.length - 2], FrameCodec.checksum(Arrays.copyOfRange(data, 1, data.length - 2)));
        assertEquals(0x01, data[6]);
        assertEquals(start, ByteUtils.bytesToLong(data, 7));
        assertEquals(stop, ByteUtils.bytesToLong(data, 15));
    }

    @Test
    public void bytesBeforeAHeaderAreDroppedAndAWholeLongRoundTrips() {
        byte[] frame = historyFrame(0x02, 1, 2);
        byte[] sent = FrameCodec.escape(frame);
        byte[] withNoise = new byte[2 + sent.length];
        withNoise[0] = 0x01;
        withNoise[1] = 0x02;
        System.arraycopy(sent, 0, withNoise, 2, sent.length);
        assertArrayEquals(frame, FrameReassembler.reassemble(withNoise));

        long big = 0x0102030405060708L;
        assertEquals(big, ByteUtils.bytesToLong(ByteUtils.longToBytes(big), 0));
    }

    @Test
    public void aChunkEndingOneFrameAndStartingTheNextGivesBothFramesApart() {
        byte[] first = historyFrame(0x01, 1, 2);
        byte[] second = historyFrame(0x02, 3, 4);
        byte[] sent1 = FrameCodec.escape(first);
        byte[] sent2 = FrameCodec.escape(second);
        byte[] chunk = new byte[5 + 5];
        System.arraycopy(sent1, sent1.length - 5, chunk, 0, 5);
        System.arraycopy(sent2, 0, chunk, 5, 5);

        assertNull(FrameReassembler.reassemble(Arrays.copyOfRange(sent1, 0, sent1.length - 5)));
        assertArrayEquals(first, FrameReassembler.reassemble(chunk));
        assertArrayEquals(second, FrameReassembler.reassemble(Arrays.copyOfRange(sent2, 5, sent2.length)));
    }

    @Test
    public void senseLightCommandCarriesItsOwnCodeAndLength() {
        byte[] command = FrameCodec.unescape(CommandBuilder.setNightLight((short) 300));
        assertEquals(9, command.length);
        assertEquals(0x0a, command[3]);
        assertEquals(9, command[4]);
        assertEquals(300, ByteUtils.bytesToShort(Arrays.copyOfRange(command, 5, 7)));
        assertEquals(command[7], FrameCodec.checksum(Arrays.copyOfRange(command, 1, 7)));
    }
}
