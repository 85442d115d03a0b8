package com.quanelin.android.health.fitband.callback;

import android.content.Context;
import android.content.Intent;

/**
 * 手环连接状态及命令返回，按FitbandOperation最后发送的命令分发
 */
public interface BandDataCallback {
    /**
     * The three GATT callbacks receive the broadcast's Context and Intent unchanged.
     */
    void onGattConnected(Context context, Intent intent);

    void onGattDisconnected(Context context, Intent intent);

    void onServicesDiscovered(Context context, Intent intent);

    /** 原始十六进制数据 (readValue) */
    void onRawData(String data);

    /**
     * Result methods get response strings. onRawData and onPaceResult instead get the unparsed hex
     * text.
     */
    void onBondResult(String response);

    void onDestinationResult(String response);

    /** 原始十六进制数据 (queryPace) */
    void onPaceResult(String data);

    void onSimpleValueResult(String response);

    void onVersionResult(String response);

    void onSitResult(String response);

    void onHeartbeatResult(String response);
}
