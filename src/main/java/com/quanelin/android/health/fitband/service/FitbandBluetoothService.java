package com.quanelin.android.health.fitband.service;

import android.content.Intent;
import android.os.IBinder;

import com.raldenex.ryfibluetoothlibrary.service.GattService;

/**
 * 手环的GATT连接：广播连接状态，把每个通知以空格分隔的大写十六进制字节广播出去 ("41 54 2B")，写入AT命令的字节。
 */
public class FitbandBluetoothService extends GattService<FitbandBluetoothService> {
    /**
     * Passed to both the service and FitbandBroadcastReceiver, which must use the same value.
     */
    public static final String PREFIX = "com.kaiyun.fitband.library.le.";

    public class LocalBinder extends GattBinder {
    }

    public FitbandBluetoothService() {
        super(PREFIX);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
