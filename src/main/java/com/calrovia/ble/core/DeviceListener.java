package com.calrovia.ble.core;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.bmp.BMPErrorData;
import com.calrovia.ble.bean.bmp.MeasurementTimeInterval;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.device.BleDevice;

/**
 * What a device connection tells the manager. The blood-pressure connection's events come to
 * the same two the other connections use.
 */
public abstract class DeviceListener {

    public void onConnectStateChange(String macAddress, DeviceConnectState state) {
    }

    /**
     * a decoded measurement; profile says which kind for the pedometer's packets, else UNKNOWN
     */
    public void onMeasurementDataReceived(String macAddress, Object data, PacketProfile profile) {
    }

    /**
     * a device being paired asks the app for an answer
     */
    public void onDeviceCommand(String macAddress, OperationCommand command) {
    }

    /**
     * pairing ended: 0 paired, else why not
     */
    public void onPairedResults(String macAddress, int result) {
    }

    public void onConnectionStateChanged(String macAddress, DeviceConnectState state, BleDevice device) {
        onConnectStateChange(macAddress, state);
    }

    public void onMeasurementDataReceived(LsDeviceInfo deviceInfo, BloodPressureData data) {
        onMeasurementDataReceived(deviceInfo.getMacAddress(), data, PacketProfile.UNKNOWN);
    }

    public void onErrorDataReceived(LsDeviceInfo deviceInfo, BMPErrorData data) {
        onMeasurementDataReceived(deviceInfo.getMacAddress(), data, PacketProfile.UNKNOWN);
    }

    public void onCustomDataReceived(LsDeviceInfo deviceInfo, String hex) {
    }

    public void onTimeIntervalReceived(LsDeviceInfo deviceInfo, MeasurementTimeInterval interval) {
    }

    public void onDeviceInfoUpdated(LsDeviceInfo deviceInfo) {
    }

    /**
     * the device is gone for good: search for it again
     */
    public void onResumeScanRequired(LsDeviceInfo deviceInfo, BleDevice device) {
        onConnectStateChange(deviceInfo.getMacAddress(), DeviceConnectState.DISCONNECTED);
    }
}
