package com.calrovia.ble.bean.constant;

public enum UnbindResultsStatus {
    SUCCESS(0),
    FAILED(1);

    public final int value;

    UnbindResultsStatus(int value) {
        this.value = value;
    }

    /**
     * Codes other than 0 and 1 fall back to FAILED, so the result is never null.
     */
    public static UnbindResultsStatus getValue(int value) {
        for (UnbindResultsStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return FAILED;
    }
}
