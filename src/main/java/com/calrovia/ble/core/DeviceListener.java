package com.calrovia.ble.core;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * What a device session tells the manager.
 */
public abstract class DeviceListener {

    public void onConnectStateChange(String macAddress, DeviceConnectState state) {
    }

    /**
     * a decoded measurement; profile says which kind for the pedometer's packets, else UNKNOWN
     */
    public void onMeasurementDataReceived(String macAddress, Object data, PacketProfile profile) {
    }
}
