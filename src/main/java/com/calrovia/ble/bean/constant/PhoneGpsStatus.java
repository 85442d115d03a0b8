package com.calrovia.ble.bean.constant;

/**
 * Codes 0x00 to 0x02 follow declaration order, so ordinal equals code here.
 */
public enum PhoneGpsStatus {
    Unavailable(0x00),
    PositioningFailure(0x01),
    PositioningSuccess(0x02);

    private final int gpsStatus;

    PhoneGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }
}
