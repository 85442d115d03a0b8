package com.calrovia.ble.bean;

/**
 * A device seen by the scan: its advertised name and identity, and what pairing stored for it.
 */
public class LsDeviceInfo {
    private String deviceName;
    private String broadcastID;
    /**
     * macAddress and broadcastID are separate fields; setting one does not fill the other.
     */
    private String macAddress;
    private String deviceType;
    private String protocolType;
    private String deviceId;
    private String deviceSn;
    private String modelNumber;
    private String password;
    private String deviceUnit;
    /**
     * Numeric fields start at 0 and string fields at null until a setter runs, so 0 here cannot be
     * told apart from a stored zero.
     */
    private int heartRate;
    private int maxUserQuantity;
    private int supportedBinding;
    private int deviceUserNumber;
    private WeightUserInfo userInfo;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastID = broadcastID;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceUnit() {
        return deviceUnit;
    }

    public void setDeviceUnit(String deviceUnit) {
        this.deviceUnit = deviceUnit;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getMaxUserQuantity() {
        return maxUserQuantity;
    }

    public void setMaxUserQuantity(int maxUserQuantity) {
        this.maxUserQuantity = maxUserQuantity;
    }

    /**
     * Raw stored value; isSupportedBinding gives the yes/no reading.
     */
    public int getSupportedBinding() {
        return supportedBinding;
    }

    /**
     * Any non-zero value counts as supported, so 2 or -1 both give true; only 0 gives false.
     */
    public boolean isSupportedBinding() {
        return supportedBinding != 0;
    }

    public void setSupportedBinding(int supportedBinding) {
        this.supportedBinding = supportedBinding;
    }

    public int getDeviceUserNumber() {
        return deviceUserNumber;
    }

    public void setDeviceUserNumber(int deviceUserNumber) {
        this.deviceUserNumber = deviceUserNumber;
    }

    /**
     * Returns the stored reference, null until setUserInfo; changes made through it show here.
     */
    public WeightUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(WeightUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
