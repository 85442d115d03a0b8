package com.calrovia.ble.bean;

public class DeviceUserInfo {
    private int userNumber;
    private String userName;
    private String deviceId;

    /**
     * Only the constructor writes userNumber and userName; deviceId stays null until setDeviceId
     * is called.
     */
    public DeviceUserInfo(int userNumber, String userName) {
        this.userNumber = userNumber;
        this.userName = userName;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
