package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Devices found by a search, one call each.
 */
public abstract class SearchCallback {

    /**
     * Abstract, unlike the other callbacks here, so every search caller must handle results.
     */
    public abstract void onSearchResults(LsDeviceInfo deviceInfo);
}
