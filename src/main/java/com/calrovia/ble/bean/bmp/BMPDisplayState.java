package com.calrovia.ble.bean.bmp;

public enum BMPDisplayState {
    UNKNOWN(0x00),
    DISPLAY_ALL(0x01),
    DISPLAY_LATEST(0x02);

    private final int status;

    BMPDisplayState(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any status with no match, including 0, gives UNKNOWN and never null.
     */
    public static BMPDisplayState getDisplayState(int status) {
        for (BMPDisplayState state : values()) {
            if (state.status == status) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
