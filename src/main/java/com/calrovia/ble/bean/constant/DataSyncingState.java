package com.calrovia.ble.bean.constant;

/**
 * Sync phases with no wire codes; ordinal follows declaration order.
 */
public enum DataSyncingState {
    START,
    SYNCING,
    END;
}
