package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.DataSyncingState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * What the data-receive service delivers. The connect state comes with the device's broadcast
 * ID.
 */
public abstract class ReceiveDataCallback {

    public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
    }

    /**
     * Called right after each CONNECTED_SUCCESS state change, with the device as registered.
     */
    public void onReceiveDeviceInfo(LsDeviceInfo deviceInfo) {
    }

    public void onReceiveUserInfo(WeightUserInfo userInfo) {
    }

    public void onReceiveWeightData_A3(WeightData_A3 data) {
    }

    public void onReceiveWeightDta_A2(WeightData_A2 data) {
    }

    /**
     * blood-pressure, height and kitchen-scale measurements
     */
    public void onReceiveMeasureData(Object data, String broadcastId) {
    }

    /**
     * macAddress is the session's address, while the other data callbacks get the broadcast ID.
     */
    public void onReceivePedometerMeasureData(Object data, PacketProfile profile, String macAddress) {
    }

    public void onHistoryDataNotify(String macAddress, DataSyncingState state, int count) {
    }
}
