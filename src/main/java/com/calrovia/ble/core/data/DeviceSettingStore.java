package com.calrovia.ble.core.data;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.core.DeviceStatus;
import com.calrovia.ble.core.session.SessionManager;

/**
 * The settings kept for each device, by its address: the user information written to a scale
 * is the one the device was given. The SDK keeps no pedometer user, vibration or alarm setting.
 */
public class DeviceSettingStore {
    private static DeviceSettingStore instance;

    public static synchronized DeviceSettingStore getInstance() {
        if (instance == null) {
            instance = new DeviceSettingStore();
        }
        return instance;
    }

    public WeightUserInfo getWeightUserInfo(String macAddress) {
        // Looks up the device entry in SessionManager's map. An address not in the map gives null.
        LsDeviceInfo device = SessionManager.getInstance().getDeviceMap().get(macAddress);
        return device == null ? null : device.getUserInfo();
    }

    public PedometerUserInfo getPedometerUserInfo(String macAddress) {
        // This is always null, so callers must cope with having no pedometer user.
        return null;
    }

    public Object getVibrationVoice(String macAddress) {
        return null;
    }

    public PedometerAlarmClock getAlarmClock(LsDeviceInfo deviceInfo, DeviceStatus status) {
        // Always null, whatever the device and status.
        return null;
    }
}
