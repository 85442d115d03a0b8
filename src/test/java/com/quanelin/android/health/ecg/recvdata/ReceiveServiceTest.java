package com.quanelin.android.health.ecg.recvdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;


import com.dallatec.protocol.FrameType;
import com.evnevik.ChecksumCodec;
import com.quanelin.android.health.ecg.storage.IntListFile;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * ReceiveService fed frames over a shadow RFCOMM socket: what it reports to the handler and what
 * it stores.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private HandlerThread handlerThread;
    private ServiceController<ReceiveService> service;
    private DataInputStream fromApp;
    private OutputStream toApp;

    @Before
    public void connect() throws Exception {
        // Recordings go to a temporary folder. The static path is restored in disconnect so other
        // tests see the default.
        EcgFileReceiver.dirPath = tmp.getRoot().getAbsolutePath() + "/kaiyun/ecg";
        // Messages are handled on their own thread, so the test can block on the queue while they
        // arrive.
        handlerThread = new HandlerThread("ui");
        handlerThread.start();
        EcgFileReceiver.setHandler(new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the Looper recycles msg once handleMessage
                // returns.
                messages.add(Message.obtain(msg));
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ReceiveService.SPP_UUID);
        toApp = shadowOf(socket).getInputStreamFeeder();
        // Bytes the service writes to the socket are read back here.
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        service = Robolectric.buildService(ReceiveService.class,
                new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, device)).create().startCommand(0, 1);
    }

    @After
    public void disconnect() {
        service.destroy();
        EcgFileReceiver.setHandler(null);
        EcgFileReceiver.dirPath = EcgDataConfig.ecgFileDir;
        handlerThread.quit();
    }

    /**
     * Same layout as the device's frames: 0xa5, type, one-byte length, payload, checksum byte.
     */
    private static byte[] frame(byte type, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xa5;
        f[1] = type;
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
        }
        ChecksumCodec.appendChecksum(f, f.length);
        return f;
    }

    /**
     * Waits up to 5 s for each next message. Messages that don't match are dropped, so awaits must
     * follow the order the service sends. MSG_DATA also matches on arg1. Null means nothing more
     * arrived.
     */
    private Message awaitData(int what, int arg1) throws InterruptedException {
        Message m;
        while ((m = messages.poll(5, TimeUnit.SECONDS)) != null) {
            if (m.what == what && (what != EcgFileReceiver.MSG_DATA || m.arg1 == arg1)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void recordingReceivedAsFramesIsSavedAndReadBack() throws Exception {
        byte[] timeCommand;
        // The service may send other frames first, so frames are read until one of type 0x33.
        do {
            byte[] head = new byte[3];
            fromApp.readFully(head);
            // head[2] is the payload length. The frame is that plus three header bytes and one
            // checksum byte, e.g. a length of 7 gives 11 bytes.
            timeCommand = Arrays.copyOf(head, head[2] + 4);
            fromApp.readFully(timeCommand, 3, head[2] + 1);
        } while (timeCommand[1] != 0x33);
        byte[] checked = timeCommand.clone();
        ChecksumCodec.appendChecksum(checked, checked.length);
        // Recomputing the checksum over the frame must reproduce the byte the service sent.
        assertArrayEquals(checked, timeCommand);

        toApp.write(frame(FrameType.STATUS, 2));
        toApp.write(frame(FrameType.MODE, 2, 0));
        toApp.write(frame(FrameType.WAVE, 0, 2, 0, 0x08, 0x00, 0x08, 0x10));
        // The PULSE flag in the first byte also raises MSG_PULSE.
        toApp.write(frame(FrameType.WAVE, FrameType.PULSE, 2, 72, 0x0a, 0x20, 0x07, 0xf0));
        toApp.write(frame(FrameType.RESULT, 3, 72, 26, 12, 12, 19, 30, 5));
        toApp.flush();

        assertEquals(2, awaitData(EcgFileReceiver.MSG_BATTERY, 0).arg1);
        // arg1 tells the MSG_DATA kinds apart: 7 for mode, 5 for live wave, 6 for the result.
        Message mode = awaitData(EcgFileReceiver.MSG_DATA, 7);
        assertEquals(2, mode.obj);
        Message live = awaitData(EcgFileReceiver.MSG_DATA, 5);
        assertEquals(72, live.getData().getInt("nHR"));
        assertNotNull(awaitData(EcgFileReceiver.MSG_PULSE, 0));
        Message result = awaitData(EcgFileReceiver.MSG_DATA, 6);
        assertEquals(3, result.getData().getInt("nResult"));
        assertEquals(2, result.getData().getInt("nTransMode"));
        // The time string is built from the last six result bytes.
        assertEquals("2026-12-12 19:30:05", result.getData().getString("time"));

        // Both wave frames' samples are stored in order as big-endian pairs, e.g. 0x0a,0x20 ->
        // 0xa20.
        assertEquals(Arrays.asList(0x800, 0x810, 0xa20, 0x7f0),
                IntListFile.readIntList(EcgFileReceiver.dirPath + "/" + EcgFileReceiver.fileName));
    }

    @Test
    public void frameWithBadChecksumIsDroppedAndTheNextOneStillRead() throws Exception {
        byte[] bad = frame(FrameType.WAVE, 0, 2, 60, 0x01, 0x11);
        // Flipping bits of the last byte breaks only the checksum.
        bad[bad.length - 1] ^= 0x5a;
        toApp.write(bad);
        toApp.write(frame(FrameType.WAVE, 0, 2, 61, 0x02, 0x22));
        toApp.write(frame(FrameType.RESULT, 0, 61, 26, 1, 2, 3, 4, 5));
        toApp.flush();

        Message live = awaitData(EcgFileReceiver.MSG_DATA, 5);
        // The first live report already carries the second frame's rate, so the bad frame raised
        // none.
        assertEquals(61, live.getData().getInt("nHR"));
        assertNotNull(awaitData(EcgFileReceiver.MSG_DATA, 6));
        // Only the good frame's sample is stored: 0x02,0x22 -> 0x222.
        assertEquals(Arrays.asList(0x222),
                IntListFile.readIntList(EcgFileReceiver.dirPath + "/" + EcgFileReceiver.fileName));
    }
}
