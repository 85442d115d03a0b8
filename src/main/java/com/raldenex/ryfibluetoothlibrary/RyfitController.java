/*
 * Drives a Bluetooth LE device through BluetoothService: the send methods write hex command
 * strings, and replies arrive as broadcast intents. onDataAvailable splits each reply into
 * space-separated hex bytes, dispatches it by frame type, and the handle methods parse it and
 * notify every registered RyfitListener. The constructor binds the service and registers the
 * receiver, and unregister undoes both. The service reference is set only after binding completes,
 * so connectDevice either connects at once or leaves the device for onServiceConnected to connect.
 * Multi-frame transfers build shared state: B5 frames fill detailRecords and D1 frames pair into
 * HealthRecord objects collected in records, while D0, D1 and B5 frames are answered with an FA
 * acknowledgement.
 */
package com.raldenex.ryfibluetoothlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.raldenex.ryfibluetoothlibrary.model.DetailRecord;
import com.raldenex.ryfibluetoothlibrary.model.HealthRecord;
import com.raldenex.ryfibluetoothlibrary.listener.RyfitListener;
import com.raldenex.ryfibluetoothlibrary.receiver.RyfitBroadcastReceiver;
import com.raldenex.ryfibluetoothlibrary.service.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RyfitController {
    private static final String LOG_TAG = RyfitController.class.getSimpleName();
    private Context context;
    private BluetoothDevice device;

    private BluetoothService service;
    /**
     * Text of the last D0 or B5 frame handled; a frame identical to it is skipped, so only an
     * immediate repeat is dropped, and D0 and B5 share this one slot.
     */
    private String lastFrame = "";

    private List<RyfitListener> listeners;
    /**
     * Set only after the bound service initializes successfully; connectDevice uses it to decide
     * whether to connect now or wait.
     */
    private boolean serviceBound = false;

    /**
     * Detail records collected from B5 frames; handed to listeners when a B5 frame's second and
     * third bytes match, and emptied by sendA5AndClear or by an FB A5 frame whose third byte is 1.
     */
    private List<DetailRecord> detailRecords = new ArrayList<>();
    /**
     * Record assembled across two D0 or D1 frames: the opening frame creates it and sets the time
     * and first three values, and the following frame fills the rest.
     */
    private HealthRecord currentRecord;
    /**
     * Finished records from D1 frames; sendC1 creates it as a new empty list, so D1 data is
     * collected only after that call.
     */
    private List<HealthRecord> records;

    public RyfitController(Context context) {
        this.context = context;
        listeners = new ArrayList<>();

        // Bind service and register receiver
        Intent gattServiceIntent = new Intent(context, BluetoothService.class);
        // BIND_AUTO_CREATE starts the service if needed; the service field stays null until
        // onServiceConnected runs, so commands can be written only after that callback.
        this.context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        this.context.registerReceiver(receiver, createIntentFilter());
    }

    // A0命令
    public void sendA0(String type) {
        // type is appended as given, so it must already be hex text; for example type "01" gives
        // "A001".
        String command = "A0" + type;
        service.writeCommand(command);
    }

    // A1命令
    public void sendA1Params(String type, String motionBloodPressure, String startTime, String endTime) {
        // The value is sent as steps of 0.5 above 100: "140" gives (140 - 100) / 0.5 = 80, passed
        // on as the decimal string "80"; a value below 100 gives a negative span and a non-integer
        // string throws NumberFormatException. handleB5 and handleA4 read values back with the
        // reverse, 100 + 0.5 * x.
        int minuteSpan = (int) ((Integer.parseInt(motionBloodPressure) - 100) / 0.5);
        service.writeParamCommand("A1", type, String.valueOf(minuteSpan), startTime, endTime);
    }

    // A15A
    public void sendA15A() {
        String command = "A15A";
        service.writeCommand(command);
    }

    // A1A5
    public void sendA1A5Command(String frameType) {
        String command = "A1A5" + frameType;
        service.writeCommand(command);
    }

    // A2
    public void sendA2(String type) {
        String command = "A2" + type;
        service.writeCommand(command);
    }

    // A3 命令
    public void sendA3Params(String type, String bloodPressure, String startTime, String endTime) {
        // Sent as (value - 100) / 0.5
        int minuteSpan = (int) ((Integer.parseInt(bloodPressure) - 100) / 0.5);
        service.writeParamCommand("A3", type, String.valueOf(minuteSpan), startTime, endTime);
    }

    // A4 命令
    public void sendA4(String type) {
        String command = "A4" + type;
        service.writeCommand(command);
    }

    // A5
    public void sendA5AndClear() {
        if (service == null) {
            Log.e(LOG_TAG, "bluetoothLService is null!");
            return;
        }

        String command = "A5";
        service.writeCommand(command);

        // Cleared after the write so the next B5 frames fill an empty list.
        detailRecords.clear();
    }

    // AA01E5
    public void sendAA01E5() {
        String command = "AA01E5";
        service.writeCommand(command);
    }

    // C0 命令
    public void sendC0Params(String type, String motionBloodPressure, String startTime, String endTime) {
        // Same 0.5-step encoding above 100 as sendA1Params.
        int minuteSpan = (int) ((Integer.parseInt(motionBloodPressure) - 100) / 0.5);
        service.writeParamCommand("C0", type, String.valueOf(minuteSpan), startTime, endTime);
    }

    // C1 命令
    public void sendC1(String type) {
        // A new list is made before the request so D1 frames answering it accumulate from empty; a
        // listener still holding the previous list keeps it unchanged.
        records = new ArrayList<>();    // clear
        String command = "C1" + type;
        service.writeCommand(command);
    }

    // C2 命令
    public void sendC2(String type) {
        String command = "C2" + type;
        service.writeCommand(command);
    }

    // E1 命令
    public void sendE1() {
        String command = "E1";
        service.writeCommand(command);
    }

    // E2 命令
    public void sendE2() {
        String command = "E2";
        service.writeCommand(command);
    }

    // E34D4143
    public void sendE34D4143() {
        String command = "E34D4143";
        service.writeCommand(command);
    }

    public void sendE4534554() {
        String command = "E4534554";
        service.writeCommand(command);
    }

    public void addListener(RyfitListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice per event.
        listeners.add(listener);
    }

    public void removeListener(RyfitListener toRemove) {
        // remove drops only the first matching entry, so a listener added twice stays registered
        // once.
        if (listeners.contains(toRemove)) {
            listeners.remove(toRemove);
        }
    }

    public void unregister() {
        // Releases both the receiver and the service binding made in the constructor; the
        // controller cannot receive frames afterwards.
        this.context.unregisterReceiver(receiver);
        context.unbindService(serviceConnection);
    }

    /**
     * Callback object built once per controller; onConnected and onServicesDiscovered do nothing
     * here, so listeners hear of a connection only when an FB F8 frame arrives.
     */
    RyfitBroadcastReceiver receiver = new RyfitBroadcastReceiver(new RyfitBroadcastReceiver.ReceiverCallback() {
        @Override
        public void onConnected(Context context, Intent intent) {

        }

        @Override
        public void onDisconnected(Context context, Intent intent) {
            Log.e(LOG_TAG, "断开蓝牙连接");

            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onDisconnected(context, intent);
            }
        }

        @Override
        public void onServicesDiscovered(Context context, Intent intent) {
        }

        @Override
        public void onDataAvailable(Context context, Intent intent) {
            // The payload is a string of hex bytes split on single spaces below; segments[0]
            // selects most frame types and segments[1] the rest.
            String hexString = intent.getStringExtra("com.raldenex.ryfibluetoothlibrary.le.EXTRA_DATA");
            if (hexString == null) {
                return;
            }

            String[] segments = hexString.split(" ");

            // Time-sync requests are checked first: any frame whose first segment trims to F8 is
            // answered by sendTimeSync and goes no further.
            try {
                // First handle 时间同步 请求
                if (hexString.trim().equals("F8") || (segments.length == 2 && segments[0].equals("F8")) || (segments.length > 0 && segments[0].trim().equals("F8"))) {
                    sendTimeSync();
                    return;
                }

                // Do nothing if length is less than 2
                if (segments.length < 2) {
                    return;
                }

                // Everything from here reads segments[0] and segments[1]. Checks run in order and
                // the first match wins, so a D1 frame whose second byte is A1 or C1 goes to
                // handleA1 or handleC1 instead of handleD1Records.
                if (segments[0].equals("FB") && segments[1].equals("F8")) {
                    Iterator<RyfitListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        RyfitListener item = iterator.next();
                        item.onConnected(context, intent);
                    }
                } else if (segments[0].equals("D2")) {
                    handleD2(segments);
                } else if (segments[0].equals("D0") && !lastFrame.equals(hexString)) {
                    lastFrame = hexString;
                    handleD0(segments);
                } else if (segments[0].equals("FB") && segments[1].equals("A5")) {
                    // A third byte of 1 clears detailRecords and then passes that same list object
                    // to each listener.
                    if ((Integer.parseInt(segments[2], 16)) == 1) {
                        detailRecords.clear();
                        Iterator<RyfitListener> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            RyfitListener item = iterator.next();
                            item.onDetailRecords(context, intent, detailRecords);
                        }
                    }
                } else if (segments[0].equals("B5") && !lastFrame.equals(hexString)) {
                    lastFrame = hexString;
                    handleB5(segments);

                    // The acknowledgement echoes bytes 1 and 2, so "B5 03 05 ..." is answered with
                    // "FAB50305".
                    service.writeCommand("FA" + "B5" + segments[1] + segments[2]);   // 回应指令

                    // Bytes 1 and 2 are compared as text here; for "05" and "05" the whole
                    // collected list is delivered.
                    if (segments[1].equals(segments[2])) {
                        Iterator<RyfitListener> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            RyfitListener item = iterator.next();
                            item.onDetailRecords(context, intent, detailRecords);
                        }
                    }

                } else if (segments[1].equals("A1")) {
                    handleA1(segments);
                } else if (segments[1].equals("C1")) {
                    handleC1(segments);
                } else if (segments[0].equals("D1")) {
                    handleD1Records(segments);

                } else if (segments[1].equals("C2")) {
                    handleC2(segments);

                } else if (segments[1].equals("A2")) {
                    handleA2(segments);
                } else if (segments[1].equals("A3")) {
                    handleA3(segments);
                } else if (segments[1].equals("A0")) {
                    handleA0(segments);
                }

                // This chain runs whatever the first one matched, so every frame with two or more
                // segments is checked again on its second byte.
                if (segments[1].equals("A4")) {
                    handleA4(segments);
                } else if (segments[1].equals("C0")) {
                    handleC0(segments);
                } else if (segments[1].equals("E1")) {
                    handleE1(segments);
                } else if (segments[1].equals("E2")) {
                    handleE2(segments);
                } else if (segments[1].equals("E4")) {
                    handleE4(segments);
                } else if (segments[1].equals("E3")) {
                    handleE3Address(segments);
                } else if (segments[1].equals("E5")) {
                    handleE5(segments);
                }
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                // A short frame or a non-hex byte throws out of any handler; logging here drops
                // the rest of that frame, and any listener calls or acknowledgement already made
                // stay done.
                Log.e(LOG_TAG, "Malformed frame: " + hexString, e);
            }

        }

    });

    private void handleE5(String[] segments) {
        Iterator<RyfitListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            RyfitListener item = iterator.next();
            // segments[2] is read as one hex byte, for example "64" gives 100.
            item.onBatteryPower(Integer.parseInt(segments[2], 16));
        }
    }

    private void handleE3Address(String[] segments) {
        // Bytes 2 to 7 are joined in reverse order, so "xx E3 01 02 03 04 05 06" gives
        // "06:05:04:03:02:01", which is passed to onA4Response.
        String macAddress = segments[7] + ":"
                + segments[6] + ":"
                + segments[5] + ":"
                + segments[4] + ":"
                + segments[3] + ":"
                + segments[2];
        Iterator<RyfitListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            RyfitListener item = iterator.next();
            item.onA4Response(macAddress);
        }
    }

    private void handleE4(String[] segments) {
        Iterator<RyfitListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            RyfitListener item = iterator.next();
            item.onGyroscope(Integer.parseInt(segments[2], 16));
        }
    }

    private void handleE2(String[] segments) {
        Iterator<RyfitListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            RyfitListener item = iterator.next();
            item.onHeartRateMonitoringTemp(Integer.parseInt(segments[2], 16));
        }
    }

    private void handleE1(String[] segments) {
        Iterator<RyfitListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            RyfitListener item = iterator.next();
            item.onRealtimeHeartRate(Integer.parseInt(segments[2], 16));
        }
    }

    private void handleD1Records(String[] segments) {
        // An odd segments[2] opens a new record from this frame; an even one completes the record
        // opened by the previous odd frame, so frames must arrive in odd then even pairs.
        if (Integer.parseInt(segments[2], 16) % 2 != 0) {
            currentRecord = new HealthRecord();

            // Bytes 4 to 7 hold a little-endian seconds count: "10 20 30 40" reads as 0x40302010;
            // parseInt reads into an int, so a count of 0x80000000 or more throws
            // NumberFormatException. 946656000 is added before converting to milliseconds.
            String binaryString = segments[7] + segments[6] + segments[5] + segments[4];
            Integer timeInt = Integer.valueOf(Integer.parseInt(binaryString, 16));
            timeInt = timeInt + 946656000;
            Date date = new Date((long) timeInt * 1000);
            // SimpleDateFormat uses the device's default time zone, so the stored time text
            // depends on it.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = format.format(date);
            Log.i("info", "time:" + dateStr);
            currentRecord.setTime(dateStr);

            // Two-byte values are big-endian tenths: "01 F4" is 0x01F4 = 500, stored as "50.0".
            binaryString = segments[8] + segments[9];
            double d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setFirst(String.valueOf(d));

            binaryString = segments[10] + segments[11];
            d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setSecond(String.valueOf(d));

            binaryString = segments[12] + segments[13];
            d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setThird(String.valueOf(d));
        } else {

            String binaryString = segments[4] + segments[5];
            double d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setFourth(String.valueOf(d));

            binaryString = segments[6] + segments[7];
            d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setFifth(String.valueOf(d));

            binaryString = segments[8] + segments[9];
            // sixth is kept as a whole number, not divided by ten.
            Integer i = Integer.parseInt(binaryString, 16);
            currentRecord.setSixth(String.valueOf(i));

            binaryString = segments[10] + segments[11];
            d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setSeventh(String.valueOf(d));

            // eighth is a single byte shown as a double, so "48" gives "72.0"; ninth stays an
            // integer.
            i = Integer.parseInt(segments[12], 16);
            d = (double) i;
            currentRecord.setEighth(String.valueOf(d));

            i = Integer.parseInt(segments[13], 16);
            currentRecord.setNinth(String.valueOf(i));
            // Only completed records enter the list; an opening frame without its partner never
            // appears in it.
            records.add(currentRecord);
        }

        if (service != null) {
            // Each D1 frame is acknowledged with its bytes 1 and 2; when these are equal as hex
            // numbers, the whole records list goes to each listener.
            service.writeCommand("FA" + "D1" + segments[1] + segments[2]);   // 回应指令
            if (Integer.parseInt(segments[1], 16) == Integer.parseInt(segments[2], 16)) {
                Iterator<RyfitListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    RyfitListener item = iterator.next();
                    item.onHealthRecords(records);
                }
            }
        }
    }

    private void handleC1(String[] segments) {
        // A zero status reports no records by passing null to onHealthRecords; other values are
        // ignored.
        if (Integer.parseInt(segments[2], 16) == 0) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHealthRecords(null);
            }
        }
    }

    private void handleC2(String[] segments) {
        Iterator<RyfitListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            RyfitListener item = iterator.next();
            item.onHeartRate(Integer.parseInt(segments[2], 16));
        }
    }

    private void handleD2(String[] segments) {
        // segments[1] is passed as its own integer, and bytes 2 and 3 form a big-endian value in
        // tenths: "02 BC" is 700, giving 70.0.
        String binaryString = segments[2] + segments[3];
        Iterator<RyfitListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            RyfitListener item = iterator.next();
            item.onWeight(Integer.parseInt(segments[1], 16), (double) Integer.parseInt(binaryString, 16) / 10.0);
        }
    }

    private void handleD0(String[] segments) {
        // Only a segments[2] of exactly 1 opens a record; any other value completes it and
        // delivers that single record through onHealthRecord instead of adding it to records.
        if (Integer.parseInt(segments[2], 16) == 1) {
            currentRecord = new HealthRecord();

            String binaryString = segments[7] + segments[6] + segments[5] + segments[4];
            Integer timeInt = Integer.valueOf(Integer.parseInt(binaryString, 16));
            timeInt = timeInt + 946656000;
            Date date = new Date((long) timeInt * 1000);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = format.format(date);
            Log.i("info", "time:" + dateStr);
            currentRecord.setTime(dateStr);

            binaryString = segments[8] + segments[9];
            double d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setFirst(String.valueOf(d));

            binaryString = segments[10] + segments[11];
            d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setSecond(String.valueOf(d));

            binaryString = segments[12] + segments[13];
            d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setThird(String.valueOf(d));
        } else {

            String binaryString = segments[4] + segments[5];
            double d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setFourth(String.valueOf(d));

            binaryString = segments[6] + segments[7];
            d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setFifth(String.valueOf(d));

            binaryString = segments[8] + segments[9];
            Integer i = Integer.parseInt(binaryString, 16);
            currentRecord.setSixth(String.valueOf(i));

            binaryString = segments[10] + segments[11];
            d = (double) Integer.parseInt(binaryString, 16) / 10.0;
            currentRecord.setSeventh(String.valueOf(d));

            i = Integer.parseInt(segments[12], 16);
            d = (double) i;
            currentRecord.setEighth(String.valueOf(d));

            i = Integer.parseInt(segments[13], 16);
            currentRecord.setNinth(String.valueOf(i));

            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHealthRecord(currentRecord);
            }
        }

        // Acknowledged in the same form as D1 frames, but D0 has no final whole-list delivery.
        if (service != null) {
            service.writeCommand("FA" + "D0" + segments[1] + segments[2]);   // 回应指令
        }

    }

    private void handleC0(String[] segments) {
        // Status 1 and 0 pass through and any other value is reported as -1; handleA0, handleA3
        // and handleA2 map their status the same way.
        if (Integer.parseInt(segments[2], 16) == 1) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateModelStatus(1);
            }
        } else if (Integer.parseInt(segments[2], 16) == 0) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateModelStatus(0);
            }
        } else {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateModelStatus(-1);
            }
        }
    }

    private void handleA4(String[] segments) {
        // Status 1 reports null; otherwise bytes 3 to 5 form a record, with byte 3 decoded as 100
        // + 0.5 * x.
        if (Integer.parseInt(segments[2], 16) == 1) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onDetailRecord(null);
            }
        } else {
            // The int cast truncates: "50" (80) gives 140, and "51" (81) gives 140.5, stored as
            // 140.
            double i = 0.5 * Integer.parseInt(segments[3], 16) + 100;
            int dataLength = (int) i;

            DetailRecord record = new DetailRecord();
            record.setSixth(String.valueOf(Integer.parseInt(segments[4], 16)));
            record.setFifth(String.valueOf(dataLength));
            record.setSeventh(String.valueOf(Integer.parseInt(segments[5], 16)));

            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onDetailRecord(record);
            }
        }
    }

    private void handleA0(String[] segments) {
        if (Integer.parseInt(segments[2], 16) == 1) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onA0Response(1);
            }
        } else if (Integer.parseInt(segments[2], 16) == 0) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onA0Response(0);
            }
        } else {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onA0Response(-1);
            }
        }
    }

    private void handleA3(String[] segments) {
        if (Integer.parseInt(segments[2], 16) == 1) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onSleepWarn(1);
            }
        } else if (Integer.parseInt(segments[2], 16) == 0) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onSleepWarn(0);
            }
        } else {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onSleepWarn(-1);
            }
        }
    }

    private void handleA2(String[] segments) {
        if (Integer.parseInt(segments[2], 16) == 1) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateRealtimeStatus(1);
            }
        } else if (Integer.parseInt(segments[2], 16) == 0) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateRealtimeStatus(0);
            }
        } else {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateRealtimeStatus(-1);
            }
        }
    }

    private void handleA1(String[] segments) {
        // Values 0 to 3 go to onHeartRateMonitoring, 4 goes to onHeartRateMonitoringFail, 5 passes
        // bytes 3 to 5 joined as text, and anything else is ignored.
        if (Integer.parseInt(segments[2], 16) == 0) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateMonitoring(0);
            }

        } else if (Integer.parseInt(segments[2], 16) == 1) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateMonitoring(1);
            }

        } else if (Integer.parseInt(segments[2], 16) == 2) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateMonitoring(2);
            }

        } else if (Integer.parseInt(segments[2], 16) == 3) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateMonitoring(3);
            }

        } else if (Integer.parseInt(segments[2], 16) == 4) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                item.onHeartRateMonitoringFail(4);
            }

        } else if (Integer.parseInt(segments[2], 16) == 5) {
            Iterator<RyfitListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RyfitListener item = iterator.next();
                String raw = segments[3] + segments[4] + segments[5];
                item.onHeartRateWithVersion(raw);
            }

        }
    }

    private void handleB5(String[] segments) {
        // Unlike the other handlers, byte 0 is stored too, so first always holds 181 from "B5";
        // fifth to seventh match handleA4's fields but are read one byte later, from bytes 4 to 6.
        double i = 100 + 0.5 * Integer.parseInt(segments[4], 16);
        int dataLength = (int) i;

        DetailRecord record = new DetailRecord();
        record.setFirst(String.valueOf(Integer.parseInt(segments[0], 16)));
        record.setSecond(String.valueOf(Integer.parseInt(segments[1], 16)));
        record.setThird(String.valueOf(Integer.parseInt(segments[2], 16)));
        record.setFourth(String.valueOf(Integer.parseInt(segments[3], 16)));
        record.setFifth(String.valueOf(dataLength));
        record.setSixth(String.valueOf(Integer.parseInt(segments[5], 16)));
        record.setSeventh(String.valueOf(Integer.parseInt(segments[6], 16)));

        // Appended without a size limit; the list is emptied only by sendA5AndClear or an FB A5
        // frame.
        detailRecords.add(record);
    }

    /**
     * 对时
     */
    private void sendTimeSync() {
        long es = 946656000;   // 2000-1-1 00:00:00 (UTC+8)

        // Current Unix seconds minus es, as uppercase hex; only an 8-digit result is sent, so a
        // difference below 0x10000000 sends nothing.
        String timeStr = Integer.toHexString((int) (System.currentTimeMillis() / 1000) - (int) es).toUpperCase();

        if (timeStr != null && timeStr.length() == 8 && service != null) {
            // The digits are reversed bytewise, so "1A2B3C4D" is sent as "FAF84D3C2B1A".
            service.writeCommand("FAF8" + timeStr.substring(6) + timeStr.substring(4, 6) + timeStr.substring(2, 4) + timeStr.substring(0, 2));
        }
    }

    public void connectDevice(BluetoothDevice device) {
        // The device is stored even when the service is not ready, so onServiceConnected can
        // connect it later.
        this.device = device;
        if (serviceBound) {
            service.connect(device.getAddress());
        }
    }

    public void disconnect() {
        if (service != null) {
            service.disconnect();
        }
    }


    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the methods that check service for null skip their
            // writes.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RyfitController.this.service = ((BluetoothService.ServiceBinder) service)
                    .getService();
            // When initialize fails, serviceBound stays false and a stored device is not
            // connected, though service is already assigned.
            if (!RyfitController.this.service.initialize()) {
                Log.e(LOG_TAG, "Unable to initialize Bluetooth");
            } else {
                serviceBound = true;
                if (device != null) {
                    RyfitController.this.service.connect(device.getAddress());
                }
                Log.e(LOG_TAG, "mBluetoothLeService is okay");
            }
        }
    };

    /**
     * Only intents with these actions reach receiver, so the names must match those the service
     * broadcasts.
     */
    public IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.raldenex.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        return intentFilter;
    }

}
