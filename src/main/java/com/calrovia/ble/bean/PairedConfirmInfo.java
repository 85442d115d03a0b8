package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PairedConfirmState;

public class PairedConfirmInfo {
    private PairedConfirmState confirmState;
    private int userNumber;

    /**
     * Only the state is set here; userNumber stays 0 until setUserNumber is called.
     */
    public PairedConfirmInfo(PairedConfirmState confirmState) {
        this.confirmState = confirmState;
    }

    public PairedConfirmState getConfirmState() {
        return confirmState;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }
}
