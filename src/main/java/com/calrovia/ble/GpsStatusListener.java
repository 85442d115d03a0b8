package com.calrovia.ble;

import com.calrovia.ble.core.log.level.LogLevel;

/**
 * Logs whether a device took the phone's GPS state.
 */
class GpsStatusListener extends OnSettingListener {
    final LSDeviceSettingProfiles profiles;

    GpsStatusListener(LSDeviceSettingProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public void onSuccess(String macAddress) {
        // Only logs; no app listener hears the result.
        profiles.printLogMessage(profiles.getGeneralLogInfo(macAddress, "gps status updated", LogLevel.Operating_Msg, null, true));
    }

    @Override
    public void onFailure(int errorCode) {
        // onFailure gets no address, so the warning names none.
        profiles.printLogMessage(profiles.getGeneralLogInfo(null, "failed to update gps status, error=" + errorCode, LogLevel.Warning_Message, null, true));
    }
}
