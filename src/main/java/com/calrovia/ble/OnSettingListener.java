package com.calrovia.ble;

/**
 * Result of a setting push: onSuccess with the device's address once the device took it, or
 * onFailure with -2 (SDK not initialised), 1 (no device or no data) or the GATT status.
 */
public abstract class OnSettingListener {

    /**
     * Every callback defaults to doing nothing, so subclasses override only what they need.
     */
    public void onSuccess(String macAddress) {
    }

    public void onFailure(int errorCode) {
    }

    public void onConfigInfo(Object info) {
    }
}
