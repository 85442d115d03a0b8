package com.tortavia.clingsdk.model;

/**
 * What a lost device and a sighting of it have in common.
 */
public class SearchingLostedDeviceBaseModel {
    public String mstrClingId;
    public String mstrDeviceMac;
    public String mstrDeviceName;
    public String mstrAddress;
    public long mlLostId;
    public long mlLostTime;
    public int mnUserId;
    public int mnFoundState;
    /**
     * Latitude and longitude in degrees, as SdkUtils.getDistance and getAddressFromLocation take
     * them.
     */
    public double mdLat;
    public double mdLng;
}
