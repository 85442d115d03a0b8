package com.quanelin.android.health.ecg.recvdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallatec.protocol.FrameParser;
import com.dallatec.protocol.FrameType;
import com.evnevik.ChecksumCodec;
import com.evnevik.ReceiveThread;
import com.quanelin.android.health.ecg.storage.IntListFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 从接收缓冲区取出心电仪上发的完整帧，转成界面消息；测量结束时把采样写入 dirPath/fileName
 */
public class EcgFileReceiver extends Thread {
    public static final int MSG_DATA = 521;
    public static final int MSG_BATTERY = 526;
    public static final int MSG_PULSE = 527;
    public static final int MSG_DISCONNECT = 530;

    /**
     * Both are read when a RESULT frame arrives, so set them before the measurement ends.
     */
    public static String dirPath = EcgDataConfig.ecgFileDir;
    public static String fileName = "1.ECG";
    /** 实时波形，由绘图控件取走 */
    public static final ConcurrentLinkedQueue<Integer> waveQueue = new ConcurrentLinkedQueue<Integer>();

    /**
     * One handler for all receivers; messages are dropped while it is null.
     */
    private static Handler handler;
    private final ChecksumCodec parser = new FrameParser();
    private final List<Integer> samples = new ArrayList<Integer>();
    private int transMode;
    /**
     * volatile so that requestStop from another thread is seen by the loop.
     */
    private volatile boolean stopped = false;

    public static void setHandler(Handler handler) {
        EcgFileReceiver.handler = handler;
    }

    static void sendMessage(int what, int arg1, int arg2, Object obj, Bundle data) {
        // Reading into a local keeps a concurrent setHandler(null) from nulling it between the
        // check and the use.
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(what, arg1, arg2, obj);
            if (data != null) {
                msg.setData(data);
            }
            h.sendMessage(msg);
        }
    }

    public void requestStop() {
        stopped = true;
    }

    @Override
    public void run() {
        setName("ecg receiver");
        try {
            while (!stopped) {
                // The whole parse runs while holding ReceiveThread.bufferLock. The sleep below
                // runs outside it.
                synchronized (ReceiveThread.bufferLock) {
                    if (ReceiveThread.buffer.size() > 0) {
                        execute();
                    }
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void execute() {
        // Each counted frame is removed in order: header, type, length, that many data bytes, then
        // checksum. The loop expects every counted frame to be complete in the buffer.
        int count = parser.frameLength(ReceiveThread.buffer);
        for (int i = 0; i < count; i++) {
            ReceiveThread.buffer.remove(0);//帧头
            byte type = ReceiveThread.buffer.remove(0);
            // & 0xff reads the byte as 0 to 255, so 0xC8 means 200, not -56.
            int length = ReceiveThread.buffer.remove(0) & 0xff;
            int[] data = new int[length];
            for (int j = 0; j < length; j++) {
                data[j] = ReceiveThread.buffer.remove(0) & 0xff;
            }
            ReceiveThread.buffer.remove(0);//校验码
            handleFrame(type, data);
        }
    }

    private void handleFrame(byte type, int[] data) {
        switch (type) {
            case FrameType.STATUS:
                sendMessage(MSG_BATTERY, data[0], 0, null, null);
                break;
            case FrameType.TIME:
                // A zero first byte sends nothing.
                if (data[0] != 0) {
                    sendMessage(MSG_DATA, 3, 0, null, null);
                }
                break;
            case FrameType.MODE:
                transMode = data[0];
                // A MODE frame starts a new recording and drops earlier samples. samples is
                // cleared only here.
                samples.clear();
                // transMode goes in obj as a boxed Integer.
                sendMessage(MSG_DATA, 7, data[1], transMode, null);
                break;
            case FrameType.WAVE: {
                // Bytes 0 to 2 are status, gain and heart rate. Samples are big-endian pairs from
                // index 3, e.g. 0x08, 0x00 gives 2048. An odd trailing byte is ignored.
                for (int j = 3; j + 1 < data.length; j += 2) {
                    int sample = (data[j] << 8) | data[j + 1];
                    samples.add(sample);
                    // Each sample goes to the file list and also to the live queue.
                    waveQueue.offer(sample);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("bLeadoff", (data[0] & FrameType.LEAD_OFF) != 0);
                bundle.putInt("nGain", data[1]);
                bundle.putInt("nHR", data[2]);
                bundle.putInt("nTransMode", transMode);
                // 有心率表示已进入测量
                sendMessage(MSG_DATA, data[2] > 0 ? 5 : 4, 0, null, bundle);
                if ((data[0] & FrameType.PULSE) != 0) {
                    sendMessage(MSG_PULSE, 0, 0, null, null);
                }
                break;
            }
            case FrameType.RESULT: {
                // The mkdirs result is not checked; a failed write is handled in the catch below.
                new File(dirPath).mkdirs();
                try {
                    IntListFile.writeIntList(dirPath, fileName, samples);
                } catch (RuntimeException e) {
                    // 波形文件写入失败, 不上报结果
                    e.printStackTrace();
                    // After a write failure no result message is sent, and samples is kept.
                    sendMessage(MSG_DISCONNECT, 0, 0, null, null);
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("nResult", data[0]);
                bundle.putInt("nHR", data[1]);
                bundle.putInt("nTransMode", transMode);
                // The year byte counts from 2000. Locale.US keeps the digits ASCII on any device
                // locale.
                bundle.putString("time", String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                        2000 + data[2], data[3], data[4], data[5], data[6], data[7]));
                sendMessage(MSG_DATA, 6, 0, null, bundle);
                break;
            }
        }
    }
}
