/*
 * Sends command frames to a device over one connection shared by the whole class. Constructing a
 * thread installs its connection as the target for every static send method, so the most recently
 * constructed thread wins. While running, the thread writes the reset frame once a second until it
 * is stopped. On any exception it calls its listener's onEnd. On exit it clears the connection
 * only if no newer thread has replaced it. Every send goes through sendFrame, which does nothing
 * while no connection is installed.
 */
package com.dallatec.protocol;

import android.util.Log;

import com.evnevik.ChecksumCodec;
import com.evnevik.WorkerThread;
import com.evnevik.Sender;
import com.evnevik.ReceiveCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SendCommandThread extends WorkerThread {

    /**
     * This is static so that the static send methods can reach it without an instance; null means
     * every send is skipped.
     */
    private static Sender connection;
    // The thread that installed the current connection; only it may clear it on exit.
    private static SendCommandThread owner;
    private ReceiveCallback listener;
    private static byte[] timeCommand = new byte[] { (byte) 0xa5, 0x33, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    /**
     * Byte 2 is the length field that FrameParser reads: 0x01 gives 1 + 1 + 3 = 5 bytes, which is
     * this array's length, and timeCommand's 0x08 gives 12 bytes.
     */
    private static byte[] stopCommand = new byte[] { (byte) 0xa5, 0x55, 0x01, 0x00, 0x00 };
    private static byte[] startCommand = new byte[] { (byte) 0xa5, 0x55, 0x01, 0x01, 0x00 };
    private static byte[] modeCommand = new byte[] { (byte) 0xa5, 0x55, 0x01, 0x02, 0x00 };
    private static byte[] parameterCommand = new byte[] { (byte) 0xa5, (byte) 0xaa, 0x02, 0x00, 0x00, 0x00 };
    private static byte[] smoothingCommand = new byte[] { (byte) 0xa5, (byte) 0xaa, 0x02, 0x00, 0x01, 0x00 };
    private static byte[] analysisCommand = new byte[] { (byte) 0xa5, (byte) 0xaa, 0x02, 0x00, 0x02, 0x00 };
    private static byte[] queryCommand = new byte[] { (byte) 0xa5, 0x11, 0x03, 0x01, 0x00, 0x00, 0x00 };
    private static byte[] resetCommand = new byte[] { (byte) 0xa5, (byte) 0xff, 0x01, 0x00, 0x00 };

    /**
     * The listener is set after the shared connection is installed; with the one-argument
     * constructor it stays null, so onEnd is never called.
     */
    public SendCommandThread(Sender connection, ReceiveCallback listener) {
        this(connection);
        this.listener = listener;
    }

    public SendCommandThread(Sender connection) {
        // Lock on the class so that connection and owner change together, as seen by the owner
        // check in run's finally block.
        synchronized (SendCommandThread.class) {
            SendCommandThread.connection = connection;
            owner = this;
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            // Any exception, including interruption during sleep, ends the loop, reports once to
            // the listener and clears the shared connection unless a newer thread installed one.
            while (!super.stopped) {
                // This writes through whichever connection is installed now, which may belong to a
                // newer thread.
                sendFrame(resetCommand);
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("frf", "SendCommandThread:" + e.getMessage());
            if (listener != null) {
                listener.onEnd();
            }
        }finally {
            // After this every static send silently does nothing until a new thread is
            // constructed; a newer thread's connection is left alone.
            synchronized (SendCommandThread.class) {
                if (owner == this) {
                    connection = null;
                }
            }
        }
    }

    public static void sendQuery() {
        try {
            sendFrame(queryCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendStop() {
        try {
            sendFrame(stopCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendParameter(int gain) {
        try {
            // Only the low 8 bits of gain are kept, so 258 is sent as 2; the byte stays in the
            // static array for later sends.
            parameterCommand[3] = (byte) gain;
            sendFrame(parameterCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendStart() {
        try {
            sendFrame(startCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendSmoothing(int mode) {
        try {
            smoothingCommand[3] = (byte) mode;
            sendFrame(smoothingCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendMode() {
        try {
            sendFrame(modeCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendAnalysis(int mode) {
        try {
            analysisCommand[3] = (byte) mode;
            sendFrame(analysisCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendTime() {
        try {
            fillTimestamp();
            sendFrame(timeCommand);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Writes seconds, minutes, hours, day, month, year (low byte first) and day of week into the time command
    private static void fillTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String[] times = sdf.format(date).split(" ");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The same Date feeds both the formatter and the Calendar, so the fields and the day of
        // week agree; the HH pattern gives hours 0 to 23.
        timeCommand[3] = (byte) (0 + Integer.valueOf(times[1].split(":")[2]));
        timeCommand[4] = (byte) (0 + Integer.valueOf(times[1].split(":")[1]));
        timeCommand[5] = (byte) (0 + Integer.valueOf(times[1].split(":")[0]));
        timeCommand[6] = (byte) (0 + Integer.valueOf(times[0].split("/")[2]));
        timeCommand[7] = (byte) (0 + Integer.valueOf(times[0].split("/")[1]));
        // The year is split into a low and a high byte: a year of 0x0123 writes 0x23 here and 0x01
        // at index 9.
        timeCommand[8] = (byte) (0 + (Integer.valueOf(times[0].split("/")[0]) & 0x0000FFFF & 0xFF));
        timeCommand[9] = (byte) (0 + ((Integer.valueOf(times[0].split("/")[0]) & 0x0000FFFF) >>> 8));
        // Calendar numbers the days from Sunday as 1 through Saturday as 7.
        timeCommand[10] = (byte) c.get(Calendar.DAY_OF_WEEK);
    }

    private static void sendFrame(byte[] data) throws IOException {
        // Without a connection the frame is dropped silently and the caller gets no exception.
        if (connection != null) {
            ChecksumCodec.appendChecksum(data, data.length);
            // An IOException from write propagates: the static send wrappers print it, while run's
            // loop ends on it.
            connection.write(data);
        }
    }

}
