package com.quanelin.android.health.ecg.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanelin.android.health.base.YunBaseActivity;
import com.quanelin.android.health.R;
import com.quanelin.android.health.ecg.recvdata.ReceiveService;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电仪连接页：列出已配对和搜索到的蓝牙设备，选中后交给 ReceiveService 连接，并返回心电页
 */
public class ConnectActivity extends YunBaseActivity implements AdapterView.OnItemClickListener {
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> listAdapter;
    private BluetoothAdapter bluetoothAdapter;
    private TextView statusView;
    private boolean discovering;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // The empty check covers paired devices too, so with any paired device the scan
                // never reports none found.
                statusView.setText(devices.isEmpty() ? "没有找到心电仪，请打开心电仪后重试" : "请选择心电仪");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_connect);
        statusView = (TextView) findViewById(R.id.tv_connect_status);
        ListView listView = (ListView) findViewById(R.id.lv_connect_devices);
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no enabled adapter nothing is listed, the receiver is not registered and
        // discovering stays false, so onDestroy skips the cleanup.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            statusView.setText("请先打开手机蓝牙");
            return;
        }
        // Paired devices are listed first; discovery may report them again, and addDevice drops
        // the repeats.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);
        // Set right after registering, so onDestroy unregisters exactly when registration
        // happened.
        discovering = true;
        statusView.setText("正在搜索心电仪...");
        bluetoothAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // Duplicates are found with BluetoothDevice.equals, which compares addresses.
        if (device != null && !devices.contains(device)) {
            devices.add(device);
            // Rows are added in the same order as devices, so a clicked position indexes both.
            // Unnamed devices show their address.
            listAdapter.add(device.getName() == null ? device.getAddress() : device.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The scan is stopped before connecting, because an ongoing scan slows a new connection.
        bluetoothAdapter.cancelDiscovery();
        Intent service = new Intent(this, ReceiveService.class);
        service.putExtra(BluetoothDevice.EXTRA_DEVICE, devices.get(position));
        startService(service);
        // RESULT_OK only means a device was chosen; the connection itself is made by
        // ReceiveService.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (discovering) {
            bluetoothAdapter.cancelDiscovery();
            unregisterReceiver(discoveryReceiver);
        }
        super.onDestroy();
    }
}
