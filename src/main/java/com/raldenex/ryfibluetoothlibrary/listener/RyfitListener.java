package com.raldenex.ryfibluetoothlibrary.listener;

import android.content.Context;
import android.content.Intent;

import com.raldenex.ryfibluetoothlibrary.model.DetailRecord;
import com.raldenex.ryfibluetoothlibrary.model.HealthRecord;

import java.util.List;

/**
 * 设备返回的数据; results of -1/0/1 are failure/off/on.
 */
public interface RyfitListener {
    /**
     * Same arguments as GattBroadcastReceiver.Callback.onConnected, so a receiver callback can
     * pass them straight through.
     */
    void onConnected(Context context, Intent intent);

    void onDisconnected(Context context, Intent intent);

    // D2: 体重 (type, kg)
    void onWeight(int type, double weight);

    // D0: 一条测量记录
    void onHealthRecord(HealthRecord record);

    // D1/C1: 历史记录, null when there are none
    void onHealthRecords(List<HealthRecord> healthRecords);

    // B5/A5: 详细记录
    void onDetailRecords(Context context, Intent intent, List<DetailRecord> detailRecords);

    // A4
    void onDetailRecord(DetailRecord detailRecord);

    // A0
    void onA0Response(int result);

    // A1: 0..3 监测状态, 4 监测失败, 5 旧版本实时心率
    void onHeartRateMonitoring(int heartRateMonitoring);

    void onHeartRateMonitoringFail(int heartRateMonitoringFail);

    void onHeartRateWithVersion(String heartRateWithVersion);

    // A2
    void onHeartRateRealtimeStatus(int heartRateRealtimeStatus);

    // A3
    void onSleepWarn(int sleepWarn);

    // C0
    void onHeartRateModelStatus(int heartRateModelStatus);

    // C2
    void onHeartRate(int heartRate);

    // E1
    void onRealtimeHeartRate(int realtimeHeartRate);

    // E2
    void onHeartRateMonitoringTemp(int heartRateMonitoringTemp);

    // E3: 设备地址
    void onA4Response(String a4Result);

    // E4
    void onGyroscope(int gyroscope);

    // E5
    void onBatteryPower(int batteryPower);
}
