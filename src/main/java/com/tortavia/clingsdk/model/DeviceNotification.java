package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.Map;

/**
 * Which phone events the band is notified of ("devicepush" in the user profile), each 0 or 1.
 */
public class DeviceNotification {
    /**
     * Every notification is on (1) until a map says otherwise.
     */
    public int incomingcall = 1;
    public int missedcall = 1;
    public int social = 1;

    public DeviceNotification() {
    }

    public DeviceNotification(Map<String, Object> map) {
        if (map != null) {
            setContentWithMap(map);
        }
    }

    public void setContentWithMap(Map<String, Object> map) {
        // A key absent from the map reads as 0 and turns that notification off.
        incomingcall = SdkUtils.getInteger(map, "incomingcall");
        missedcall = SdkUtils.getInteger(map, "missedcall");
        social = SdkUtils.getInteger(map, "social");
    }
}
