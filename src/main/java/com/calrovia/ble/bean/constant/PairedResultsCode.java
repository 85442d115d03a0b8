package com.calrovia.ble.bean.constant;

public enum PairedResultsCode {
    SUCCESS(0),
    FAILED(1);

    public final int value;

    PairedResultsCode(int value) {
        this.value = value;
    }

    /**
     * Any code other than 0 or 1 counts as FAILED, so the result is never null.
     */
    public static PairedResultsCode getValue(int value) {
        for (PairedResultsCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return FAILED;
    }
}
