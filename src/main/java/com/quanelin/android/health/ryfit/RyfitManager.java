/*
 * Wraps a bound BluetoothService and a broadcast receiver to exchange text frames of
 * space-separated hex tokens with a device. The constructor binds the service and registers the
 * receiver, and once the binding completes any device already passed to connectDevice is
 * connected. Each incoming frame is routed by its leading tokens to a handler that parses fields,
 * writes an acknowledgement where the protocol needs one, and passes the results to every
 * registered RyfitCallback. The send methods write commands directly and assume the service is
 * already bound. State shared across frames includes the record being assembled, the record and
 * detail lists, and the last frame seen.
 */
package com.quanelin.android.health.ryfit;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.raldenex.ryfibluetoothlibrary.RyfitController;
import com.quanelin.android.health.ryfit.listener.RyfitCallback;
import com.quanelin.android.health.ryfit.model.DetailRecord;
import com.quanelin.android.health.ryfit.model.HealthRecord;
import com.quanelin.android.health.ryfit.receiver.RyfitBroadcastReceiver;
import com.quanelin.android.health.ryfit.service.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ryfit 数据处理的封装
 */
public class RyfitManager {
    private final static String TAG = RyfitController.class.getSimpleName();
    private Context context;
    private BluetoothDevice device;
    private BluetoothService service;
    /**
     * Set only after the service initializes; connectDevice uses it to decide whether to connect
     * now or leave the connection to onServiceConnected.
     */
    private boolean connected = false;
    /**
     * Holds the last D0 or B5 frame handled and is shared by both, so an identical repeat of
     * either kind is dropped; it starts empty, so the first frame always passes.
     */
    private String lastData = "";
    /**
     * Record being assembled across a start frame and a follow-up frame by handleD0 or handleD1.
     */
    private HealthRecord currentRecord;
    /**
     * Created only by sendC1, so handleD1 expects sendC1 to run before D1 frames arrive; each
     * sendC1 starts a fresh list.
     */
    private List<HealthRecord> recordList;
    /**
     * Detail entries collected from B5 frames until a clearing event.
     */
    private List<DetailRecord> detailList = new ArrayList<DetailRecord>();
    /**
     * Iterated with for-each on every event, so a callback that adds or removes callbacks while
     * being notified makes the iteration throw ConcurrentModificationException.
     */
    private List<RyfitCallback> callbacks;

    RyfitBroadcastReceiver receiver = new RyfitBroadcastReceiver(new RyfitBroadcastReceiver.BroadcastListener() {

        @Override
        public void onGattConnected(Context context, Intent intent) {

        }

        @Override
        public void onGattDisconnected(Context context, Intent intent) {
            Log.e(TAG, "断开蓝牙连接");
            // Only disconnection is forwarded; connect and service-discovery broadcasts are
            // received but ignored.
            for (RyfitCallback callback : callbacks) {
                callback.onDisconnected(context, intent);
            }
        }

        @Override
        public void onServicesDiscovered(Context context, Intent intent) {

        }

        @Override
        public void onDataAvailable(Context context, Intent intent) {
            String data = intent.getStringExtra("com.raldenex.ryfibluetoothlibrary.le.EXTRA_DATA");
            // 数据处理
            if (data != null) {
                // Frames arrive as hex byte tokens separated by single spaces; for example, "D2 01
                // 01 F4" splits into four tokens.
                String[] dataChar = data.split(" ");


                // Any frame whose first token is F8, alone or followed by more tokens, is answered
                // with the current time and handled no further.
                if (data.trim().equals("F8") || (dataChar.length == 2 && dataChar[0].equals("F8")) || (dataChar[0].trim().equals("F8"))) {

                    sendTimeSync();

                } else if (dataChar.length >= 2) {
                    // Frames with at least two tokens go through two independent chains: this one,
                    // keyed mostly on the first token, and a second one below keyed on the second
                    // token, so one frame can be handled by both.
                    if (dataChar[0].equals("FB") && dataChar[1].equals("F8")) {
                        for (RyfitCallback callback : callbacks) {
                            callback.onSyncRequested(context, intent);
                        }
                    } else if (dataChar[0].equals("D2")) {
                        handleD2(dataChar);
                    } else if (dataChar[0].equals("D0") && !lastData.equals(data)) {

                        // The frame is remembered before it is handled, so a retransmission of the
                        // same D0 frame is skipped.
                        lastData = data;
                        handleD0(dataChar);
                    } else if (dataChar[0].equals("FB") && dataChar[1].equals("A5")) {
                        // A status of 1 clears the cached detail list and reports it empty, and
                        // other status values do nothing; this branch needs a third token.
                        if (Integer.parseInt(dataChar[2], 16) == 1) {
                            detailList.clear();
                            for (RyfitCallback callback : callbacks) {
                                callback.onRecordsReady(context, intent, detailList);
                            }
                        }

                    } else if (dataChar[0].equals("B5") && !lastData.equals(data)) {
                        //用于存储设备多组数据的缓存记录
                        lastData = data;
                        // The detail is stored before the acknowledgement, which echoes the index
                        // and total tokens; for example, "B5 02 03 ..." is acknowledged with
                        // FAB50203.
                        addDetail(dataChar);
                        //发送该条数据已经读取的确认包
                        service.writeCommand("FA" + "B5" + dataChar[1] + dataChar[2]);
                        // The whole list accumulated since the last clear goes to every callback,
                        // including entries from earlier transfers if nothing cleared it.
                        if (dataChar[1].equals(dataChar[2])) {// 最后一条了
                            for (RyfitCallback callback : callbacks) {
                                callback.onRecordsReady(context, intent, detailList);
                            }
                        }
                    } else if (dataChar[1].equals("A1")) {
                        handleA1(dataChar);
                    } else if (dataChar[1].equals("C1")) {
                        handleC1(dataChar);
                    } else if (dataChar[0].equals("D1")) {
                        handleD1(dataChar);
                    } else if (dataChar[1].equals("C2")) {
                        handleC2(dataChar);
                    } else if (dataChar[1].equals("A2")) {
                        handleA2(dataChar);
                    } else if (dataChar[1].equals("A3")) {
                        handleA3(dataChar);
                    } else if (dataChar[1].equals("A0")) {
                        handleA0(dataChar);
                    }

                    // Runs whether or not the chain above matched; A4, C0 and E1 to E5 are keyed
                    // on the second token only.
                    if (dataChar[1].equals("A4")) {
                        handleA4(dataChar);

                    } else if (dataChar[1].equals("C0")) {
                        handleC0(dataChar);
                    } else if (dataChar[1].equals("E1")) {
                        handleE1(dataChar);
                    } else if (dataChar[1].equals("E2")) {
                        handleE2(dataChar);
                    } else if (dataChar[1].equals("E4")) {
                        handleE4(dataChar);
                    } else if (dataChar[1].equals("E3")) {
                        handleE3(dataChar);
                    } else if (dataChar[1].equals("E5")) {
                        handleE5(dataChar);
                    }

                }


            }
        }
    });

    /**
     * The service reference is set on connect and nulled on disconnect, and the send methods that
     * skip a null check need it to be set.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ((BluetoothService.LocalBinder) iBinder).getService();
            // If initialize fails, connected stays false and a stored device is never connected
            // through this path.
            if (!service.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            } else {
                connected = true;
                // Connects a device chosen before the binding finished; connectDevice covers the
                // case where the device is chosen afterwards.
                if (device != null) {
                    service.connect(device.getAddress());
                }
                Log.e(TAG, "mBluetoothLeService is okay");
            }
        }
    };


    /**
     * 创建一个RyfitManager实例
     *
     * @param context
     */
    public RyfitManager(Context context) {
        super();
        this.context = context;
        this.callbacks = new ArrayList<RyfitCallback>();
        // 绑定蓝牙连接服务
        this.context.bindService(new Intent(context, BluetoothService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, buildIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, buildIntentFilter());
        }
    }

    /**
     * Writes the argument appended to the command code as given, with no formatting or length
     * check; like most send methods it uses service without a null check, so the binding must have
     * completed.
     */
    public void sendA1A5(String i) {
        service.writeCommand("A1A5" + i);
    }

    public void sendA15A() {
        service.writeCommand("A15A");
    }

    public void sendAA01E5() {
        service.writeCommand("AA01E5");
    }

    public void sendE4534554() {
        service.writeCommand("E4534554");
    }

    public void sendE34D4143() {
        service.writeCommand("E34D4143");
    }

    public void sendE2() {
        service.writeCommand("E2");
    }

    public void sendE1() {
        service.writeCommand("E1");
    }

    public void addCallback(RyfitCallback callback) {
        callbacks.add(callback);
    }

    /**
     * The contains check makes removing an unregistered callback a no-op; a callback added twice
     * needs two calls, since each call removes one occurrence.
     */
    public void removeCallback(RyfitCallback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    /**
     * Undoes both registrations made by the constructor; Android throws IllegalArgumentException
     * if the receiver is unregistered a second time, so call this once.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
        context.unbindService(serviceConnection);
    }


    public void sendA5AndClear() {
        if (service == null) {
            Log.e(TAG, "bluetoothLService is null!");
        } else {
            // The detail cache is cleared only when the command could be written.
            service.writeCommand("A5");
            //清除本地缓存的多组数据
            detailList.clear();
        }
    }

    public void sendA1Params(String sex, String stride, String height, String weight) {
        // Stride is encoded as half steps above 100; for example, "170" gives (170 - 100) / 0.5 =
        // 140, the inverse of the decoding in handleA4 and addDetail; a non-numeric stride throws
        // NumberFormatException.
        Integer otherStride = (int) ((Integer.parseInt(stride) - 100) / 0.5);
        service.writeCommand("A1", sex, String.valueOf(otherStride), height, weight);
    }

    public void sendA2(String i) {
        service.writeCommand("A2" + i);
    }

    public void sendA3Params(String high, String low, String highStep, String lowStep) {
        // Same encoding as sendA1Params, applied to the low argument; high, highStep and lowStep
        // pass through unchanged.
        Integer stepHigh = (int) ((Integer.parseInt(low) - 100) / 0.5);
        service.writeCommand("A3", high, String.valueOf(stepHigh), highStep, lowStep);
    }

    public void sendA0(String i) {
        service.writeCommand("A0" + i);
    }

    public void sendA4(String i) {
        service.writeCommand("A4" + i);
    }

    public void sendC0Params(String i, String h, String m, String r) {
        // Same half-step encoding, applied to h; for example, "150" becomes 100.
        Integer j = (int) ((Integer.parseInt(h) - 100) / 0.5);
        service.writeCommand("C0", i, String.valueOf(j), m, r);
    }

    public void sendC1(String i) {
        // A new list is started before the records are requested, so the D1 frames that follow
        // fill it and earlier results are replaced in this manager.
        recordList = new ArrayList<HealthRecord>();
        service.writeCommand("C1" + i);
    }

    public void sendC2(String i) {
        service.writeCommand("C2" + i);
    }

    /**
     * Passes the third token decoded from hex, so "0A" becomes 10; a frame with fewer than three
     * tokens throws ArrayIndexOutOfBoundsException.
     */
    private void handleE5(String[] dataChar) {
        for (RyfitCallback callback : callbacks) {
            callback.onE5(Integer.parseInt(dataChar[2], 16));
        }
    }

    private void handleE3(String[] dataChar) {
        // Six tokens are joined in reverse order, so tokens 01 02 03 04 05 06 at positions 2 to 7
        // become "06:05:04:03:02:01".
        String bleID = dataChar[7] + ":" + dataChar[6] + ":" + dataChar[5] + ":" + dataChar[4] + ":" + dataChar[3] + ":" + dataChar[2];

        for (RyfitCallback callback : callbacks) {
            callback.onE3(bleID);
        }
    }

    private void handleE4(String[] dataChar) {
        for (RyfitCallback callback : callbacks) {
            callback.onE4(Integer.parseInt(dataChar[2], 16));
        }
    }

    private void handleE2(String[] dataChar) {
        for (RyfitCallback callback : callbacks) {
            callback.onE2(Integer.parseInt(dataChar[2], 16));
        }
    }

    private void handleE1(String[] dataChar) {
        for (RyfitCallback callback : callbacks) {
            callback.onE1(Integer.parseInt(dataChar[2], 16));
        }
    }

    private void handleD1(String[] dataChar) {
        // An odd sequence number in the third token starts a record with its time and averages; an
        // even one completes it with the measured values and appends it to recordList, so frames
        // must come in odd-even pairs.
        if (Integer.parseInt(dataChar[2], 16) % 2 != 0) {
            currentRecord = new HealthRecord();
            // Tokens 4 to 7 are reversed to read a little-endian 32-bit count, so 78 56 34 12
            // becomes 0x12345678; a count with the top bit set exceeds int range and parseInt
            // throws.
            String time = dataChar[7] + (dataChar[6]) + dataChar[5] + dataChar[4];
            //string 转成10进制
            Integer elapsedTime = Integer.parseInt(time, 16);
            //加上2000-01-01 00:00（东八区）的秒数偏移
            elapsedTime = elapsedTime + 946656000;
            //秒转成毫秒
            Date timedate = new java.util.Date(elapsedTime * 1000L);
            // SimpleDateFormat without an explicit time zone formats in the device's default zone.
            java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String timeString = sdf.format(timedate);
            Log.i("info", "time:" + sdf.format(timedate));

            currentRecord.setTime(timeString);
            // These are two-byte big-endian fields in tenths; for example, 02 EE is 750 and is
            // stored as "75.0".
            double avgBmp = Integer.parseInt(dataChar[8] + dataChar[9], 16) / 10.0;
            currentRecord.setAvgBmp(String.valueOf(avgBmp));
            double avgPressure = Integer.parseInt(dataChar[10] + dataChar[11], 16) / 10.0;
            currentRecord.setAvgPressure(String.valueOf(avgPressure));
            double avgFat = Integer.parseInt(dataChar[12] + dataChar[13], 16) / 10.0;
            currentRecord.setAvgFat(String.valueOf(avgFat));
        } else {
            // Relies on currentRecord from the preceding odd frame; if none has arrived it is
            // null.
            double avgBmp = Integer.parseInt(dataChar[4] + dataChar[5], 16) / 10.0;
            currentRecord.setBmp(String.valueOf(avgBmp));
            double avgPressure = Integer.parseInt(dataChar[6] + dataChar[7], 16) / 10.0;
            currentRecord.setPressure(String.valueOf(avgPressure));
            // Fat is kept as a whole number here, unlike the averaged fat, which is divided by
            // ten.
            Integer avgFat = Integer.parseInt(dataChar[8] + dataChar[9], 16);
            currentRecord.setFat(String.valueOf(avgFat));

            double skin = Integer.parseInt(dataChar[10] + dataChar[11], 16) / 10.0;
            currentRecord.setSkin(String.valueOf(skin));

            // A single byte is read as an integer and shown with one decimal, so 24 gives "36.0".
            double temp = Double.parseDouble(Integer.parseInt(dataChar[12], 16) + "");
            currentRecord.setTemp(String.valueOf(temp));
            Integer level = Integer.parseInt(dataChar[13], 16);
            currentRecord.setLevel(String.valueOf(level));

            recordList.add(currentRecord);

        }

        if (service != null) {
            // Every frame is acknowledged by echoing its first three tokens after FA; for example,
            // "D1 04 03 ..." sends FAD10403.
            service.writeCommand("FA" + dataChar[0] + dataChar[1] + dataChar[2]);
            // When the sequence number reaches the total in the second token, the collected list
            // is reported; this happens only while the service is bound, because it sits inside
            // the null check.
            if (Integer.parseInt(dataChar[1], 16) == Integer.parseInt(dataChar[2], 16)) {

                for (RyfitCallback callback : callbacks) {
                    callback.onRecordList(recordList);
                }
            }
        }
    }

    private void handleC1(String[] dataChar) {
        // Status 0 reports a null list; any other status is ignored here.
        if (Integer.parseInt(dataChar[2], 16) == 0) {
            for (RyfitCallback callback : callbacks) {
                callback.onRecordList(null);
            }
        }
    }

    private void handleC2(String[] dataChar) {
        for (RyfitCallback callback : callbacks) {
            callback.onC2(Integer.parseInt(dataChar[2], 16));
        }
    }

    private void handleD2(String[] dataChar) {
        // Tokens 2 and 3 form a big-endian value in tenths, so 01 F4 gives 500 / 10.0 = 50.0; the
        // second token is passed along as an int.
        String data = dataChar[2] + dataChar[3];
        for (RyfitCallback callback : callbacks) {
            callback.onD2(Integer.parseInt(dataChar[1], 16), Integer.parseInt(data, 16) / 10.0);
        }
    }

    private void handleD0(String[] dataChar) {
        // Unlike handleD1, only the value 1 starts a record; every other sequence number completes
        // the current record and reports it on its own through onRecord instead of collecting a
        // list.
        if (Integer.parseInt(dataChar[2], 16) == 1) {
            currentRecord = new HealthRecord();
            String time = dataChar[7] + (dataChar[6]) + dataChar[5] + dataChar[4];
            //string 转成10进制
            Integer elapsedTime = Integer.parseInt(time, 16);
            //加上2000-01-01 00:00（东八区）的秒数偏移
            elapsedTime = elapsedTime + 946656000;
            //秒转成毫秒
            Date timedate = new java.util.Date(elapsedTime * 1000L);
            java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String timeString = sdf.format(timedate);
            Log.i("info", "time:" + sdf.format(timedate));

            currentRecord.setTime(timeString);
            double avgBmp = Integer.parseInt(dataChar[8] + dataChar[9], 16) / 10.0;
            currentRecord.setAvgBmp(String.valueOf(avgBmp));
            double avgPressure = Integer.parseInt(dataChar[10] + dataChar[11], 16) / 10.0;
            currentRecord.setAvgPressure(String.valueOf(avgPressure));
            double avgFat = Integer.parseInt(dataChar[12] + dataChar[13], 16) / 10.0;
            currentRecord.setAvgFat(String.valueOf(avgFat));
        } else {
            double avgBmp = Integer.parseInt(dataChar[4] + dataChar[5], 16) / 10.0;
            currentRecord.setBmp(String.valueOf(avgBmp));
            double avgPressure = Integer.parseInt(dataChar[6] + dataChar[7], 16) / 10.0;
            currentRecord.setPressure(String.valueOf(avgPressure));
            Integer avgFat = Integer.parseInt(dataChar[8] + dataChar[9], 16);
            currentRecord.setFat(String.valueOf(avgFat));

            double skin = Integer.parseInt(dataChar[10] + dataChar[11], 16) / 10.0;
            currentRecord.setSkin(String.valueOf(skin));

            double temp = Double.parseDouble(Integer.parseInt(dataChar[12], 16) + "");
            currentRecord.setTemp(String.valueOf(temp));
            Integer level = Integer.parseInt(dataChar[13], 16);
            currentRecord.setLevel(String.valueOf(level));

            for (RyfitCallback callback : callbacks) {
                callback.onRecord(currentRecord);
            }
        }

        if (service != null) {
            // Acknowledged the same way as D1 frames, but no end-of-list report follows.
            service.writeCommand("FA" + dataChar[0] + dataChar[1] + dataChar[2]);
        }
    }

    /**
     * Passes status 1 and 0 through and reports any other value as -1; handleA0, handleA2 and
     * handleA3 follow the same pattern.
     */
    private void handleC0(String[] dataChar) {
        if (Integer.parseInt(dataChar[2], 16) == 1) {
            for (RyfitCallback callback : callbacks) {
                callback.onC0(1);
            }

        } else if (Integer.parseInt(dataChar[2], 16) == 0) {
            for (RyfitCallback callback : callbacks) {
                callback.onC0(0);
            }
        } else {
            for (RyfitCallback callback : callbacks) {
                callback.onC0(-1);
            }
        }
    }

    private void handleA4(String[] dataChar) {
        // Status 1 reports a null detail; otherwise tokens 3 to 5 are stride, height and weight,
        // with stride decoded as value * 0.5 + 100, so 8C (140) gives 170.
        if (Integer.parseInt(dataChar[2], 16) == 1) {

            for (RyfitCallback callback : callbacks) {
                callback.onDetail(null);
            }
        } else {
            Integer data = (int) ((double) Integer.parseInt(dataChar[3], 16) * 0.5 + 100.0D);
            DetailRecord detail = new DetailRecord();
            detail.setHeight(String.valueOf(Integer.parseInt(dataChar[4], 16)));
            detail.setStride(String.valueOf(data));
            detail.setWeight(String.valueOf(Integer.parseInt(dataChar[5], 16)));
            for (RyfitCallback callback : callbacks) {
                callback.onDetail(detail);
            }
        }
    }

    private void handleA0(String[] dataChar) {
        if (Integer.parseInt(dataChar[2], 16) == 1) {
            for (RyfitCallback callback : callbacks) {
                callback.onA0(1);
            }
        } else if (Integer.parseInt(dataChar[2], 16) == 0) {
            for (RyfitCallback callback : callbacks) {
                callback.onA0(0);
            }
        } else {
            for (RyfitCallback callback : callbacks) {
                callback.onA0(-1);
            }
        }
    }

    private void handleA3(String[] dataChar) {
        if (Integer.parseInt(dataChar[2], 16) == 1) {
            for (RyfitCallback callback : callbacks) {
                callback.onA3(1);
            }
        } else if (Integer.parseInt(dataChar[2], 16) == 0) {
            for (RyfitCallback callback : callbacks) {
                callback.onA3(0);
            }
        } else {
            for (RyfitCallback callback : callbacks) {
                callback.onA3(-1);
            }
        }
    }

    private void handleA2(String[] dataChar) {
        // A2
        if (Integer.parseInt(dataChar[2], 16) == 1) {
            for (RyfitCallback callback : callbacks) {
                callback.onA2(1);
            }
        } else if (Integer.parseInt(dataChar[2], 16) == 0) {
            for (RyfitCallback callback : callbacks) {
                callback.onA2(0);
            }

        } else {
            for (RyfitCallback callback : callbacks) {
                callback.onA2(-1);
            }
        }
    }

    /**
     * Status 0 to 3 go to onA1 and 4 goes to onA1Extra, while 5 sends the next three tokens
     * concatenated as text to onA1Data; other values are ignored.
     */
    private void handleA1(String[] dataChar) {
        // A1
        if (Integer.parseInt(dataChar[2], 16) == 0) {
            for (RyfitCallback callback : callbacks) {
                callback.onA1(0);
            }
        } else if (Integer.parseInt(dataChar[2], 16) == 1) {
            for (RyfitCallback callback : callbacks) {
                callback.onA1(1);
            }
        } else if (Integer.parseInt(dataChar[2], 16) == 2) {
            for (RyfitCallback callback : callbacks) {
                callback.onA1(2);
            }
        } else if (Integer.parseInt(dataChar[2], 16) == 3) {
            for (RyfitCallback callback : callbacks) {
                callback.onA1(3);
            }
        } else if (Integer.parseInt(dataChar[2], 16) == 4) {
            for (RyfitCallback callback : callbacks) {
                callback.onA1Extra(4);
            }
        } else if (Integer.parseInt(dataChar[2], 16) == 5) {
            for (RyfitCallback callback : callbacks) {
                callback.onA1Data(dataChar[3] + dataChar[4] + dataChar[5]);
            }
        }
    }

    /**
     * Builds one detail from a B5 frame, where tokens 0 to 6 are type, index, total, sex, stride,
     * height and weight, each decoded from hex, so the type is the numeric value of B5.
     */
    private void addDetail(String[] dataChar) {
        Integer data = (int) ((double) Integer.parseInt(dataChar[4], 16) * 0.5 + 100.0D);
        DetailRecord detail = new DetailRecord();
        detail.setType(String.valueOf(Integer.parseInt(dataChar[0], 16)));
        detail.setIndex(String.valueOf(Integer.parseInt(dataChar[1], 16)));
        detail.setTotal(String.valueOf(Integer.parseInt(dataChar[2], 16)));
        detail.setSex(String.valueOf(Integer.parseInt(dataChar[3], 16)));
        detail.setStride(String.valueOf(data));
        detail.setHeight(String.valueOf(Integer.parseInt(dataChar[5], 16)));
        detail.setWeight(String.valueOf(Integer.parseInt(dataChar[6], 16)));

        detailList.add(detail);
    }

    private void sendTimeSync() {
        // Seconds are rebased by the same offset that handleD0 and handleD1 add back, then written
        // in hex.
        int seconds = (int) (System.currentTimeMillis() / 1000);
        seconds = seconds - 946656000;
        String dNow = Integer.toHexString(seconds).toUpperCase();
        // Nothing is sent unless the value has exactly eight hex digits and the service is bound.
        if (dNow != null && dNow.length() == 8 && service != null) {
            // 按小端字节序发送时间
            service.writeCommand("FAF8" + dNow.substring(6) + dNow.substring(4, 6) + dNow.substring(2, 4) + dNow.substring(0, 2));
        }
    }

    /**
     * 连接到蓝牙
     * @param device
     */
    public void connectDevice(BluetoothDevice device) {
        // The device is stored in every case, so onServiceConnected can connect it if the service
        // is not ready yet.
        this.device = device;
        if (this.connected) {
            service.connect(device.getAddress());
        }
    }
    /**
     * 断开蓝牙
     */
    public void disconnect() {

        if (service != null) {
            // Does nothing before the binding completes; connected keeps its value, so later
            // connectDevice calls still connect directly.
            service.disconnect();
        }


    }


    /**
     * Public so that callers can build the same filter; the constructor registers the receiver
     * with it.
     */
    public IntentFilter buildIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        return intentFilter;
    }
}
