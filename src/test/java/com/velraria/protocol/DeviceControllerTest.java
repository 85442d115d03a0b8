/*
 * Feeds canned byte streams into a DeviceController through a StreamReader, captures what it
 * writes through a Sender, and collects DataListener callbacks. Together these check status
 * decoding for both frame headers, dropping of a frame with a bad checksum, the outgoing start
 * command, and ending the receiver after a pause. startThreads begins the controller's threads.
 * stopThreads ends them and sits in finally in the first test, so a failed assert still stops the
 * threads.
 */
package com.velraria.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnevik.ChecksumCodec;
import com.evnevik.Sender;
import com.evnevik.StreamReader;
import com.evnevik.WaveHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {

    /**
     * The array is one byte longer than the input, and ChecksumCodec.appendChecksum is given the
     * full length to add the checksum. Each int keeps only its low byte.
     */
    private static byte[] frame(int... bytes) {
        byte[] f = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            f[i] = (byte) bytes[i];
        }
        ChecksumCodec.appendChecksum(f, f.length);
        return f;
    }

    @Test
    public void statusFramesOfBothHeadersAreDecodedAndOneWithABadChecksumDropped() throws Exception {
        byte[] bad = frame(0xAA, 0x55, 0x0F, 0x08, 0x01, 0x02, 0x10, 0x00, 0x11, 0x00, 0x04);
        // Flipping the lowest bit of the last byte spoils the checksum, so the controller must
        // drop this frame without reporting it.
        bad[bad.length - 1] ^= 0x01;
        byte[] good = frame(0xAA, 0x55, 0x0F, 0x08, 0x01, 0x01, 0x2C, 0x01, 0x32, 0xC2, 0x15);
        // Same kind of status frame, with the one-byte A5 header instead of AA 55.
        byte[] shortHeader = frame(0xA5, 0x0F, 0x08, 0x01, 0x02, 0x3C, 0x00, 0x0A, 0x00, 0x05);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(bad);
        stream.write(good);
        stream.write(shortHeader);

        // Callbacks come from the controller's receive thread, so they go into a blocking queue
        // that the test polls with timeouts.
        final LinkedBlockingQueue<String> status = new LinkedBlockingQueue<>();
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        DeviceController controller = new DeviceController(
                new StreamReader(new ByteArrayInputStream(stream.toByteArray())),
                new Sender() {
                    @Override
                    public void write(byte[] buffer) {
                        sent.write(buffer, 0, buffer.length);
                    }

                    @Override
                    public void close() {
                    }
                },
                new DataListener() {
                    @Override
                    public void onEnd() {
                    }

                    @Override
                    public void onStatus(int mode, int seconds, float iBus, boolean bPreCharged, int preCharged, float iPreCharge) {
                        status.add(mode + " " + seconds + " " + iBus + " " + bPreCharged + " " + preCharged + " " + iPreCharge);
                    }

                    @Override
                    public void onSettings(int switchON, int preChargeMode, int vBatUnit, int vBatMin) {
                    }

                    @Override
                    public void onItems(List<WaveHelper.Wave> items) {
                    }
                });
        controller.startThreads();
        try {
            // Statuses arrive in stream order, good frame then short-header frame, and the bad
            // frame yields nothing.
            assertEquals("1 300 5.0 false 3 2.1", status.poll(5, TimeUnit.SECONDS));
            assertEquals("2 60 1.0 true 0 0.5", status.poll(5, TimeUnit.SECONDS));
            // No third status within 300 ms shows the bad frame was dropped, not just delivered
            // late.
            assertNull(status.poll(300, TimeUnit.MILLISECONDS));
            // the start command goes out with its CRC-8 recomputed
            byte[] start = frame(0xAA, 0x55, 0x0F, 0x03, 0x84, 0x01);
            // The command may come amid other writes, so it is searched for anywhere in the sent
            // bytes.
            assertTrue(indexOf(sent.toByteArray(), start) >= 0);
        } finally {
            controller.stopThreads();
        }
    }

    @Test
    public void stoppingPausedThreadsEndsTheReceiver() throws Exception {
        final CountDownLatch ended = new CountDownLatch(1);
        // The empty input stream gives the receiver nothing to read.
        DeviceController controller = new DeviceController(new StreamReader(new ByteArrayInputStream(new byte[0])),
                new Sender() {
                    @Override
                    public void write(byte[] buffer) {
                    }

                    @Override
                    public void close() {
                    }
                },
                new DataListener() {
                    @Override
                    public void onEnd() {
                        ended.countDown();
                    }

                    @Override
                    public void onStatus(int mode, int seconds, float iBus, boolean bPreCharged, int preCharged, float iPreCharge) {
                    }

                    @Override
                    public void onSettings(int switchON, int preChargeMode, int vBatUnit, int vBatMin) {
                    }

                    @Override
                    public void onItems(List<WaveHelper.Wave> items) {
                    }
                });
        controller.startThreads();
        // The controller is paused before it is stopped, so stopThreads must wake a receiver that
        // is waiting in its pause.
        controller.pauseThreads();
        // let the receive thread settle into its pause
        Thread.sleep(200);
        controller.stopThreads();
        // onEnd counting down within 2 s shows the paused receiver ended.
        assertTrue("the paused receiver ends on stop", ended.await(2, TimeUnit.SECONDS));
    }

    /**
     * Plain sliding search returning the first offset where part matches, or -1. An empty part
     * matches at 0.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }
}
