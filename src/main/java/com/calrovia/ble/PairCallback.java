package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.OperationCommand;

import java.util.List;

/**
 * Progress of pairing: onPairResults with 0 for success.
 */
public abstract class PairCallback {

    /**
     * Also called with 1 when pairing is refused at the start, and then deviceInfo may be null.
     */
    public void onPairResults(LsDeviceInfo deviceInfo, int resultCode) {
    }

    public void onWifiPasswordConfigResults(LsDeviceInfo deviceInfo, boolean success, int errorCode) {
    }

    public void onDiscoverUserInfo(String macAddress, List userList) {
    }

    /**
     * macAddress receives the broadcast ID here; value is the random number from pedometer
     * sessions, else null.
     */
    public void onDeviceOperationCommandUpdate(String macAddress, OperationCommand command, Object value) {
    }
}
