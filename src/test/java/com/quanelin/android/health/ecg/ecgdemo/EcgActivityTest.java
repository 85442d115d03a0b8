package com.quanelin.android.health.ecg.ecgdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatec.protocol.FrameType;
import com.evnevik.ChecksumCodec;
import com.quanelin.android.health.R;
import com.quanelin.android.health.activity.history.EcgHisRecordsActivity;
import com.quanelin.android.health.ecg.bluetooth.ConnectActivity;
import com.quanelin.android.health.ecg.recvdata.ReceiveService;
import com.quanelin.android.health.widget.dialog.ConfirmDialog;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import host.Jobs;
import host.Screens;

/** The ECG card of the record tab: connect the PC-80B, record through its frames, upload and see it in the history. */
@RunWith(RobolectricTestRunner.class)
public class EcgActivityTest {
    private Activity ecg;
    private OutputStream recorder;
    private ServiceController<ReceiveService> service;

    @Before
    public void connectRecorder() throws Exception {
        Screens.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // These permissions are granted up front so the Bluetooth calls and the device scan are
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:80");
        shadowOf(device).setName("PC-80B");
        // The recorder is the only bonded device, so it is row 0 of the connect list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ReceiveService.SPP_UUID);
        // Bytes written to recorder arrive on the socket's input stream, playing the device's
        // side.
        recorder = shadowOf(socket).getInputStreamFeeder();

        Activity main = Jobs.main("13800000000", "123456");
        main.findViewById(R.id.btn_main_record).performClick();
        Screens.settle(1.5); // the day's record loads
        main.findViewById(R.id.ky_home_list_item_ecg_layout).performClick();
        ecg = Screens.next(5);
        assertTrue(ecg instanceof EcgActivity);
        // The card asked for ReceiveService to start; the service is created from that request so
        // the app's own intent is used.
        service = Robolectric.buildService(ReceiveService.class, started()).create().startCommand(0, 1);

        ecg.findViewById(R.id.btn_connect).performClick();
        Intent toConnect = Screens.await(3);
        Activity connect = Screens.launch(toConnect);
        assertTrue(connect instanceof ConnectActivity);
        ListView list = connect.findViewById(R.id.lv_connect_devices);
        list.performItemClick(null, 0, 0);
        assertTrue(connect.isFinishing());
        // Robolectric does not route a finished activity's result back, so ConnectActivity's
        // result code is handed to the ECG screen by hand.
        shadowOf(ecg).receiveResult(toConnect, shadowOf(connect).getResultCode(), null);
        // The device choice asks for a second start of the service, which runs with its own intent
        // and a new start id.
        service.withIntent(started()).startCommand(0, 2);
    }

    /** The next start of ReceiveService the app asked for. */
    private static Intent started() {
        Intent i;
        do {
            // Starts of other services are consumed and skipped. If no start of ReceiveService is
            // queued, the loop fails on a null intent.
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!i.getComponent().getClassName().equals(ReceiveService.class.getName()));
        return i;
    }

    @After
    public void leave() {
        // Each test builds its own service in setup, so it is destroyed here.
        service.destroy();
    }

    /**
     * Writes one frame: 0xa5, type, payload length, payload, then one checksum byte that
     * appendChecksum fills in. The length must fit in one byte.
     */
    private void play(byte type, int... payload) throws Exception {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xa5;
        f[1] = type;
        f[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
        }
        ChecksumCodec.appendChecksum(f, f.length);
        recorder.write(f);
        recorder.flush();
    }

    /**
     * One recording: status, mode, one wave frame with heart rate 72 and three samples, then the
     * result whose first byte is the given code.
     */
    private void record(int result) throws Exception {
        play(FrameType.STATUS, 2);
        play(FrameType.MODE, 2, 0);
        // Samples are big-endian byte pairs after the three leading bytes: 0x08,0x00 -> 0x800,
        // 0x08,0x10 -> 0x810, 0x08,0x40 -> 0x840.
        play(FrameType.WAVE, 0, 2, 72, 0x08, 0x00, 0x08, 0x10, 0x08, 0x40);
        play(FrameType.RESULT, result, 72, 26, 12, 12, 21, 40, 0);
        // Gives the service and the screen time to show the result.
        Screens.settle(2);
    }

    private String text(int id) {
        return ((TextView) ecg.findViewById(id)).getText().toString();
    }

    @Test
    public void recordingIsUploadedListedInTheHistoryAndReplayed() throws Exception {
        record(0);
        assertEquals("未见异常", text(R.id.main_pc80B_MSG));
        assertEquals("HR=72", text(R.id.main_pc80B_title_hr));

        // Result code 0 offers the upload as a confirm dialog, and confirming it sends the
        // recording.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Screens.settle(2);
        assertEquals("上传完成！", text(R.id.ky_ecg_bluetooth_device_comment));

        ecg.findViewById(R.id.rl_left_bottom).performClick();
        Activity history = Screens.next(3);
        assertTrue(history instanceof EcgHisRecordsActivity);
        Screens.settle(2);
        assertEquals("72", ((TextView) history.findViewById(R.id.tv_result)).getText().toString());

        ExpandableListView list = history.findViewById(R.id.listview_glycosylated_hemoglobin);
        // The first child of the first group opens its recording for replay through the conclusion
        // field.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.tv_conclusion).performClick();
        Activity replay = Screens.next(10);
        assertTrue(replay instanceof EcgActivity);
        Screens.settle(1);
        assertEquals("未见异常", ((TextView) replay.findViewById(R.id.tv_result_msg)).getText().toString());
        // The replay holds exactly the three samples of the wave frame played in record.
        assertEquals(Arrays.asList(0x800, 0x810, 0x840), EcgActivity.ecgData);
    }

    @Test
    public void resultAskingToMeasureAgainOffersNoUpload() throws Exception {
        // Code 11 asks for a new measurement, so no upload dialog follows.
        record(11);
        assertEquals("波形有漂移，请重新测量", text(R.id.main_pc80B_MSG));
        assertEquals("请重新测量！", text(R.id.ky_ecg_bluetooth_device_comment));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }
}
