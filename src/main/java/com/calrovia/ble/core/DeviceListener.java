package com.calrovia.ble.core;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.bmp.BMPErrorData;
import com.calrovia.ble.bean.bmp.MeasurementTimeInterval;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.command.device.BleDevice;

import java.util.List;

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

    /**
     * a pairing connection's results: 0 paired (bound), else why not
     */
    public void onPairedResults(LsDeviceInfo deviceInfo, int result) {
        // The device form goes to the address form, so overriding the address one covers both.
        onPairedResults(deviceInfo.getMacAddress(), result);
    }

    /**
     * Goes to onPairedResults by address, like the method above.
     */
    public void onPairResults(LsDeviceInfo deviceInfo, int result) {
        onPairedResults(deviceInfo.getMacAddress(), result);
    }

    public void onUnbindResults(LsDeviceInfo deviceInfo, int result) {
    }

    /**
     * an A6 scale asks whether the user confirms the binding
     */
    public void onBindStateRequest(String macAddress) {
        // By default this becomes the pairing-confirm command, so an app handling only
        // onDeviceCommand still sees the A6 request.
        onDeviceCommand(macAddress, OperationCommand.CMD_PAIRED_CONFIRM);
    }

    public void onUnbindStateRequest(String macAddress) {
    }

    /**
     * the users an A2/A3 scale holds, for the app to choose the one to bind
     */
    public void onDeviceUserList(String macAddress, List userList) {
    }

    public void onProductUserInfo(LsDeviceInfo deviceInfo, String deviceId, ProductUserInfoType type) {
    }

    public void onDeviceConfigInfo(String macAddress, DeviceConfigInfoType type, int result) {
    }

    public void onConnectStateChange(String macAddress, DeviceConnectState state, BleDevice device) {
        // The device is dropped, and the two-argument form is called.
        onConnectStateChange(macAddress, state);
    }

    public void onConnectionStateChanged(String macAddress, DeviceConnectState state, BleDevice device) {
        // Same fallback as onConnectStateChange with a device.
        onConnectStateChange(macAddress, state);
    }

    public void onMeasurementDataReceived(LsDeviceInfo deviceInfo, BloodPressureData data) {
        // Blood-pressure readings arrive as a plain measurement with profile UNKNOWN.
        onMeasurementDataReceived(deviceInfo.getMacAddress(), data, PacketProfile.UNKNOWN);
    }

    public void onErrorDataReceived(LsDeviceInfo deviceInfo, BMPErrorData data) {
        // Error data takes the same path as a reading, so listeners must check the data's type.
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
        // By default this is reported as a plain disconnect. deviceInfo must not be null.
        onConnectStateChange(deviceInfo.getMacAddress(), DeviceConnectState.DISCONNECTED);
    }
}
