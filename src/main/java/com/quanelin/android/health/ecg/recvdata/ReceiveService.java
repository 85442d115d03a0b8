package com.quanelin.android.health.ecg.recvdata;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.dallatec.protocol.SendCommandThread;
import com.evnevik.ReceiveCallback;
import com.evnevik.ReceiveThread;
import com.evnevik.StreamReader;
import com.evnevik.StreamSender;

import java.io.IOException;
import java.util.UUID;

/**
 * 心电仪（PC-80B）串口连接：连接 intent 中 BluetoothDevice.EXTRA_DEVICE 指定的设备，收到 "disconnect" 广播时断开
 */
public class ReceiveService extends Service {
    private static final String TAG = "ReceiveService";
    /**
     * The standard Serial Port Profile UUID, so the device is opened as an RFCOMM serial link.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private StreamReader reader;
    private StreamSender sender;
    private ReceiveThread receiveThread;
    private SendCommandThread sendThread;
    private EcgFileReceiver fileReceiver;

    /**
     * onReceive runs on the main thread. disconnect() waits for the lock while connect() blocks in
     * socket.connect(), so it runs on its own thread.
     */
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread("ecg disconnect") {
                @Override
                public void run() {
                    disconnect();
                }
            }.start();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays registered for the whole service lifetime and is unregistered only in onDestroy.
        registerReceiver(disconnectReceiver, new IntentFilter("disconnect"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without the device extra starts no connection attempt.
        final BluetoothDevice device = intent == null ? null
                : (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device != null) {
            // socket.connect() blocks until the link is up or fails, so it cannot run on the main
            // thread.
            new Thread("ecg connect") {
                @Override
                public void run() {
                    connect(device);
                }
            }.start();
        }
        // If the process is killed the service is not restarted, and a new start command is needed
        // to reconnect.
        return START_NOT_STICKY;
    }

    /**
     * Synchronized with disconnect(), so connect and disconnect never interleave. Any previous
     * link is torn down first, so at most one link exists at a time.
     */
    private synchronized void connect(BluetoothDevice device) {
        disconnect();
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            reader = new StreamReader(socket.getInputStream());
            sender = new StreamSender(socket.getOutputStream());
        } catch (IOException e) {
            Log.e(TAG, "connect failed: " + e.getMessage());
            // A failed connect reports the same MSG_DISCONNECT as a dropped link. Fields set
            // before the failure are released by the next disconnect().
            EcgFileReceiver.sendMessage(EcgFileReceiver.MSG_DISCONNECT, 0, 0, null, null);
            return;
        }
        receiveThread = new ReceiveThread(reader, new ReceiveCallback() {
            @Override
            public void onEnd() {
                // The end of the receive stream is reported as a disconnect.
                EcgFileReceiver.sendMessage(EcgFileReceiver.MSG_DISCONNECT, 0, 0, null, null);
            }
        });
        fileReceiver = new EcgFileReceiver();
        sendThread = new SendCommandThread(sender);
        receiveThread.start();
        fileReceiver.start();
        sendThread.start();
        // Commands are issued only after all three threads have started, in the order time, query,
        // start.
        SendCommandThread.sendTime();
        SendCommandThread.sendQuery();
        SendCommandThread.sendStart();
    }

    /**
     * The stop command goes out before the send thread is stopped, and the threads are stopped
     * before the streams and socket close. Each field is nulled, so a repeated call does nothing.
     */
    private synchronized void disconnect() {
        if (sendThread != null) {
            SendCommandThread.sendStop();
            sendThread.requestStop();
            sendThread = null;
        }
        if (fileReceiver != null) {
            fileReceiver.requestStop();
            fileReceiver = null;
        }
        if (receiveThread != null) {
            receiveThread.requestStop();
            receiveThread = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (sender != null) {
            sender.close();
            sender = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // A close failure is only printed, and the socket reference is dropped anyway.
                e.printStackTrace();
            }
            socket = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no later broadcast starts another disconnect during teardown.
        // Here disconnect() runs on the calling thread.
        unregisterReceiver(disconnectReceiver);
        disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through start commands.
        return null;
    }
}
